package com.zentenex.smime;

import com.sun.mail.util.CRLFOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 *  Collection of utils that are used by this SMIME library. 
 *
 */
class MimeUtils {
	
	/**
	 * Performs an updateHeaders() on the MimeBodyPart and then returns the 
	 * byte data that makes up the complete message, including headers.
	 * 
	 * @param bodyPart The complete message
	 */
	protected static byte[] getBytesWithHeaders(MimeBodyPart bodyPart)
			throws MessagingException {
		// The headers must be brought up to date first, otherwise the written bytes can miss
		// Content-Type and Content-Transfer-Encoding values that a signature is then computed
		// over.
		MimeUtils.updateHeaders(bodyPart);
		
		try {
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			// Line endings are converted to CRLF so the bytes hashed here match the canonical form
			// another mailer will hash when verifying.
			CRLFOutputStream crlfOut = new CRLFOutputStream(bOut);
			
			bodyPart.writeTo(crlfOut);
			// Closing the CRLF stream flushes any pending output before the buffer is read.
			crlfOut.close();
			bOut.close();
			
			byte[] result = bOut.toByteArray();
			return result;
		} catch (java.io.IOException e) {
			throw new MessagingException("Problem getting content of the message as bytes", e);
		}
	}
	
	/**
	 * Gets only the bytes that make up the content part.
	 */
	protected static byte[] getBytesWithoutHeaders(MimeBodyPart bodyPart)
			throws MessagingException {
		try {
			// Reads the decoded content through the DataHandler, so the transfer encoding is
			// removed and no headers are included.
			InputStream binaryIn = bodyPart.getDataHandler().getInputStream();
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			
			int b = 0;
			// Copies one byte at a time until end of stream; an empty part gives an empty array.
			while((b = binaryIn.read()) != -1) {
				bOut.write((byte)b);
			}
			
			binaryIn.close();
			
			byte[] encodedSignedData = bOut.toByteArray();
			bOut.close();
			return encodedSignedData;
		} catch (IOException e) {
			throw new MessagingException("Unable to get bytes from MimeBodyPart with headers", e);
		}
	}
	
	/**
	 * Does the system property com.zentenex.smime.debug exist and is it true?
	 */
	protected static boolean isDebugMode() {
		// Any value other than "true" (case ignored) means debug is off, as does a missing
		// property.
		return System.getProperty("com.zentenex.smime.debug") != null && 
				System.getProperty("com.zentenex.smime.debug").equalsIgnoreCase("true");
	}
	
	/**
	 * Creates a temp MimeMessage, attaches the given MimeBodyPart and then 
	 * saves changes. This method is needed because updateHeaders() doesn't
	 * work on a standalone MimeBodyPart. 
	 */
	protected static void updateHeaders(MimeBodyPart bodyPart)
			throws MessagingException {
		// Apparently updateHeaders() doesn't work on a stand-alone BodyPart,
		// so we create a dummy MimeMessage that contains only the body
		// we just created.
		MimeMessage message = new MimeMessage((Session)null);
		// The part is moved into this throwaway multipart only so saveChanges() reaches it; the
		// message itself is discarded.
		MimeMultipart multipart = new MimeMultipart();
		multipart.addBodyPart(bodyPart);
		message.setContent(multipart);
		message.saveChanges();
	}
}
