package org.beltavex.soap.util;

import java.util.Enumeration;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;

import org.beltavex.soap.util.i18n.Message;

/**
 * MIME header helper functions.
 */
public class MimeUtils {

    /**
     * getFirstMimeHeader
     *
     * @param headers
     * @param header
     * @return the first value of the header, or null if there is none
     */
    public static String getFirstMimeHeader(MimeHeaders headers,
					    String header)
    {
        // Both arguments are required; a null one raises IllegalArgumentException with a message
        // naming it.
        if (null == headers) {
            throw new IllegalArgumentException(
					       Message.getMessage("nullArguments01", "getFirstMimeHeader",
								  "headers"));
        }
        if (null == header) {
            throw new IllegalArgumentException(
					       Message.getMessage("nullArguments01", "getFirstMimeHeader",
								  "header"));

        }
        String[] values = headers.getHeader(header);
        // A header that is missing or has no values both give null.
        if (values != null && values.length > 0) {
            return values[0];
        }
        return null;
    }
    /**
     * Copies all MIME headers from one MIME BodyPart to another.
     *
     * @param mbp - Source Message BodyPart -- from JavaMail.
     * @param ap - Destination AttachmentPart -- for SAAJ.
     */
    public static void copyMimeHeaders(MimeBodyPart mbp, AttachmentPart ap)
	throws SOAPException {

	// A JavaMail failure is wrapped in a SOAPException, so callers deal only with SAAJ exceptions.
	Enumeration headers;
	try {
	    headers = mbp.getAllHeaders();  // JavaMail
	} catch(MessagingException me) {
	    throw new SOAPException(me);
	}
	while (headers.hasMoreElements()) {
	    Header hdr = (Header)headers.nextElement();
	    // Headers are added, not set, so repeated names keep all their values, in source order.
	    ap.addMimeHeader(hdr.getName(), hdr.getValue());
	}
    }
}
