package com.zentenex.smime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.activation.DataHandler;
import javax.mail.IllegalWriteException;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
 * 
 * The content of a SignedBodyPart is signed information with the actual data
 * encoded base64 inside the message. Use a SignedMultipart so that other
 * mailers can read cleartext messages. 
 * 
 * @see SignedMultipart
 */
public class SignedBodyPart extends MimeBodyPart implements SignedContent {
	
	/**
	 * Appended text used by this class; kept as a constant set in the static block.
	 */
	private static final String NAG_TEXT;
	
	static {
		NAG_TEXT = "\n\nSigned with a trial version of the Example S/MIME "
		+ "library.\nhttp://smime-vendor.example/";
	}
	
	private SignedDataContentInfo mSignedDataContentInfo;
	
	// True if the current ASN Objects don't represent this MimeMessage
	private boolean mDirty = true;
	
	// True if the signed part of this message is read-only (signed or received)
	private boolean mReadOnly = false;
	
	// True once this SignedContent has a signer or was decoded from signed
	// bytes; it can't be written before that.
	private boolean mAlreadySigned = false;
	
	// True if we've loaded our bodyParts set with the Parts from our content
	// (for verifying signatures)
	private boolean mBodyPartsSet = false;
	
	// Private constructor that is called from our other constructors. Sets up
	// the signed data and our DataHandler.
	private SignedBodyPart(String contentType, boolean setDataHandler) 
			throws MessagingException {
		// Create our DataContentInfo
		mSignedDataContentInfo = new SignedDataContentInfo(contentType, setDataHandler);
		
		// Properly set our DataHandler
		try {
			// A DataHandler over the signed data makes the part's content come from the ASN.1
			// structure. If the part refuses the write, the object is still usable for reading
			// signers and certificates, but all modifiers below then throw.
			setDataHandler(new DataHandler(mSignedDataContentInfo));
		}
		catch (IllegalWriteException e) {
			// Don't do anything except remember that we have a 
			// read only Multipart. The DataContentInfo will still keep track 
			// of the Signers and certs, etc.
			mReadOnly = true;
		}
		catch (IllegalStateException e) {
			// This SignedMultipart was constructed from a 
			// signed and/or encapsulated message. It is now READ ONLY.
			// The DataContentInfo will still manipulate it's signers, etc.
			mReadOnly = true; 
		}
	}

	/**
	 * Constructor for signing a plain text BodyPart. This will encapsulate the
	 * bytes of the BodyPart.
	 * 
	 * @param bodyPart The plain text to encapsulate and sign.
	 * @throws MessagingException 
	 */
	public SignedBodyPart(MimeBodyPart bodyPart) 
			throws MessagingException {
		// Defaults to the older x- content types.
		this(bodyPart, false);
	}

	/**
	 * Constructor for signing a plain text BodyPart. This will encapsulate the
	 * bytes of the BodyPart.
	 * 
	 * @param bodyPart The plain text to encapsulate and sign.
	 * @param useVersion3 Use the version 3 content types.
	 * @throws MessagingException 
	 */
	public SignedBodyPart(MimeBodyPart bodyPart, boolean useVersion3) 
			throws MessagingException {
		// Defaults to encapsulated data, so the content travels inside the signature.
		this(bodyPart, useVersion3, true);
	}

	/**
	 * Constructor for signing a plain text BodyPart.
	 * 
	 * @param bodyPart The plain text to encapsulate (if wanted) and sign.
	 * @param useVersion3 Use the version 3 content types.
	 * @param isEncapsulated If the signed data is encoded base64 within the
	 * message. If this is false, a separate file must be created.
	 * @throws MessagingException
	 */
	SignedBodyPart(MimeBodyPart bodyPart, boolean useVersion3, boolean isEncapsulated)
			throws MessagingException {
		
		this(useVersion3, isEncapsulated);
		
		// The full part, headers included, is the data that gets signed.
		mSignedDataContentInfo.setData(MimeUtils.
				getBytesWithHeaders(bodyPart));
	}

	/**
	 * Constructor for signing a plain text MimeMultiPart. This will encapsulate
	 * the bytes of the MimeMultipart.
	 * 
	 * @param mp The plain text to encapsulate and sign.
	 * @throws MessagingException
	 */
	public SignedBodyPart(MimeMultipart mp) throws MessagingException {
		this(mp, false);
	}

	/**
	 * Constructor for signing a plain text MimeMultiPart. This will encapsulate
	 * the bytes of the MimeMultipart.
	 * 
	 * @param mp The plain text to encapsulate and sign.
	 * @param useVersion3 Use the version 3 content types.
	 * @throws MessagingException
	 */
	public SignedBodyPart(MimeMultipart mp, boolean useVersion3)
			throws MessagingException {
		
		// Defaults to encapsulated data, as for the body part constructors.
		this(mp, useVersion3, true);
	}
	
	/**
	 * Constructor for signing a plain text MimeMultiPart.
	 * 
	 * @param mp The plain text to encapsulate (if wanted) and sign.
	 * @param useVersion3 Use the version 3 content types.
	 * @param isEncapsulated If the signed data is encoded base64 within the
	 * message. If this is false, a separate file must be created.
	 * @throws MessagingException
	 */
	SignedBodyPart(MimeMultipart mp, boolean useVersion3, boolean isEncapsulated) 
			throws MessagingException {

		this(useVersion3, isEncapsulated);
		
		// First create a BodyPart around this MimeMultipart
		MimeBodyPart bodyPart = new MimeBodyPart();
		// The multipart is wrapped in a body part so its Content-Type header, with the boundary,
		// becomes part of the signed bytes.
		bodyPart.setContent(mp, mp.getContentType());

		mSignedDataContentInfo.setData(MimeUtils.
				getBytesWithHeaders(bodyPart));
	}
	
	/**
	 * Sets the proper headers given the info 
	 * 
	 * @param useVersion3
	 * @param setDataHandler
	 * @throws MessagingException
	 */
	private SignedBodyPart(boolean useVersion3, boolean setDataHandler) 
			throws MessagingException {

		// Encapsulated signed data uses the pkcs7-mime type with a .p7m name; a detached signature
		// uses the pkcs7-signature type with a .p7s name. useVersion3 chooses the unprefixed form
		// over the x- prefixed one.
		this(setDataHandler ?
			(useVersion3 ? 
				"application/pkcs7-mime; smime-type=signed-data; name=\"smime.p7m\"" : 
				"application/x-pkcs7-mime; smime-type=signed-data; name=\"smime.p7m\"") :
			(useVersion3 ?
				"application/pkcs7-signature; name=\"smime.p7s\"" : 
				"application/x-pkcs7-signature; name=\"smime.p7s\""), setDataHandler);
		
		// Set needed headers for this message
		setHeader("Content-Disposition", setDataHandler ?
				"attachment; filename=smime.p7m" : "attachment; filename=smime.p7s");
		setHeader("Content-Description", "S/MIME Cryptographic Signature");
		// The DER signature is binary, so base64 is required for mail transport.
		setHeader("Content-Transfer-Encoding", "base64");
		
		// Headers must be current before the content is encoded, or the written part can carry
		// stale header values.
		updateHeaders();
	}

	/**
	 * Construct a SignedBodyPart from the given encoded signature bytes.
	 *  
	 * @param bytes The raw signed data.
	 * @param contentType The content type of the signature.
	 * @throws MessagingException 
	 */
	public SignedBodyPart(byte[] bytes, String contentType) 
			throws MessagingException {
		// Since we're decoding pre-existing bytes, set our datahandler
		this(contentType, true);

		try {
			// A successful decode counts as already signed, which lets writeTo() output a received
			// signature unchanged.
			mSignedDataContentInfo.decode(bytes);
			mAlreadySigned = true;
		} catch (com.zentenex.asn1.DecodeException e) {
			// The cause is not attached to the rethrown exception, so the stack trace is printed
			// here.
			e.printStackTrace();
			throw new MessagingException("Unable to decode ASN.1 signature data - " + 
					e.getMessage());
		}
	}

	/**
	 * Adds a certificate to the Multipart which will be included in the
	 * signature message. This is not mandatory.
	 * 
	 * @param cert The certificate to include.
	 * @throws MessagingException 
	 */
	public void addCertificate(X509Certificate cert) 
			throws MessagingException {
		// First, make sure we're not modifying a read-only Multipart
		if(mReadOnly) {
			// Parts decoded from received data cannot gain certificates.
			throw new IllegalWriteException("Cannot modify a read only SignedMultipart");
		}

		// Don't add this cert if it already exists
		Enumeration certs = this.getCertificates();
		// Each enumeration call runs checkDirty() and so can re-encode the data first.
		X509Certificate existingCert;

		while (certs.hasMoreElements()) {
			existingCert = (X509Certificate)certs.nextElement();

			// Duplicate certificates are skipped, so adding the same certificate twice leaves one
			// copy.
			if(existingCert.equals(cert)) return;
		}

		// Marks the data as needing re-encoding before it is next read or written.
		mSignedDataContentInfo.addCertificate(cert);
		
		mDirty = true;
	}
	
	/**
	 * Add a signer for this message with default Capabilities. 
	 * 
	 * @param key The PrivateKey of the signer.
	 * @param cert The cert of the signer. This will be included in the message.
	 * @param digestAlgorithm The algorithm to use, such as SHA-1.
	 * @throws NoSuchAlgorithmException 
	 * @throws MessagingException The most likely of cause of this Exception
	 * is that you haven't set any BodyParts or content on this message yet.
	 * Signing will encapsulate whatever content the message currently has, so
	 * the message must have content before you can sign it.
	 */
	public void addSigner(PrivateKey key, X509Certificate cert, String digestAlgorithm) 
			throws NoSuchAlgorithmException, MessagingException {
		// A new empty Capabilities object is passed when none is given.
		addSigner(key, cert, digestAlgorithm, new Capabilities());
	}
	
	/**
	 * Add a Signer for this message. Restricts output encryption to the 
	 * algorithms specified in the Capabilities Object.
	 * 
	 * @param key The PrivateKey of the signer.
	 * @param cert The cert of the signer. This will be included in the message.
	 * @param digestAlgorithm The algorithm to use, such as SHA-384.
	 * @param capabilities Capabilities object describing the encryption
	 * algorithms the recipient can handle
	 * @throws NoSuchAlgorithmException If the digestAlgorithm is not valid
	 * @throws MessagingException The most likely of cause of this Exception
	 * is that you haven't set any BodyParts or content on this message yet.
	 * Signing will encapsulate whatever content the message currently has, so
	 * the message must have content before you can sign it.
	 */
	public void addSigner(PrivateKey key, X509Certificate cert, String digestAlgorithm, 
			Capabilities capabilities) 
			throws NoSuchAlgorithmException, MessagingException {
		// The signer's certificate is included by default.
		addSigner(key, cert, digestAlgorithm, capabilities, true);
	}
	
	/**
	 * Add a Signer for this message. Restricts output encryption to the 
	 * algorithms specified in the Capabilities Object.
	 *  
	 * @param key The PrivateKey of the signer.
	 * @param cert The cert of the signer. This will be included in the message
	 * if addCertificate is enabled.
	 * @param digestAlgorithm The algorithm to use, such as SHA-384.
	 * @param capabilities Capabilities object describing the encryption
	 * algorithms the recipient can handle
	 * @param addCertificate Enable to include the signer's certificate in the
	 * message.
	 * @throws NoSuchAlgorithmException If the digestAlgorithm is not valid
	 * @throws MessagingException The most likely of cause of this Exception
	 * is that you haven't set any BodyParts or content on this message yet.
	 * Signing will encapsulate whatever content the message currently has, so
	 * the message must have content before you can sign it.
	 */
	public void addSigner(PrivateKey key, X509Certificate cert, String digestAlgorithm, 
			Capabilities capabilities, boolean addCertificate)
			throws NoSuchAlgorithmException, MessagingException {
		if(mReadOnly) {
			throw new IllegalWriteException("Cannot modify a read-only SignedMultipart");
		}

		try {
			if(addCertificate) {
				// The certificate is added before the signer, so a failure while adding it leaves
				// no signer recorded.
				addCertificate(cert);
			}

			mSignedDataContentInfo.addSigner(cert, key, digestAlgorithm, capabilities);
		}
		catch (com.zentenex.asn1.EncodeException e) {
			throw new MessagingException("Failed to sign message: ", e);
		}
		catch (com.zentenex.asn1.DecodeException e) {
			throw new MessagingException("Failed to sign message: ", e);
		}
		
		// Set only after signing succeeds; a failed signing leaves the part unwritable when it had
		// no signer before.
		mAlreadySigned = true;
		mDirty = true;
	}
	
	/**
	 * Add a Signer for this message with default Capabilities.
	 *  
	 * @param key The PrivateKey of the signer.
	 * @param cert An array of certificates in the chain. The first of which
	 * will be the one that corresponds to the signing PrivateKey.
	 * @param digestAlgorithm The algorithm to use, such as SHA-384.
	 * @throws NoSuchAlgorithmException If the digestAlgorithm is not valid
	 * @throws MessagingException The most likely of cause of this Exception
	 * is that you haven't set any BodyParts or content on this message yet.
	 * Signing will encapsulate whatever content the message currently has, so
	 * the message must have content before you can sign it.
	 */
	public void addSigner(PrivateKey key, X509Certificate[] cert, String digestAlgorithm) 
			throws NoSuchAlgorithmException, MessagingException {
		addSigner(key, cert, digestAlgorithm, new Capabilities());
	}
	
	/**
	 * Add a Signer for this message. Restricts output encryption to the 
	 * algorithms specified in the Capabilities Object.
	 *  
	 * @param key The PrivateKey of the signer.
	 * @param cert An array of certificates in the chain. The first of which
	 * will be the one that corresponds to the signing PrivateKey.
	 * @param digestAlgorithm The algorithm to use, such as SHA-384.
	 * @param capabilities Capabilities object describing the encryption
	 * algorithms the recipient can handle
	 * @throws NoSuchAlgorithmException If the digestAlgorithm is not valid
	 * @throws MessagingException The most likely of cause of this Exception
	 * is that you haven't set any BodyParts or content on this message yet.
	 * Signing will encapsulate whatever content the message currently has, so
	 * the message must have content before you can sign it.
	 */
	public void addSigner(PrivateKey key, X509Certificate[] cert, String digestAlgorithm, 
			Capabilities capabilities)
			throws NoSuchAlgorithmException, MessagingException {
		// cert[0] must be the signing certificate; an empty array throws
		// ArrayIndexOutOfBoundsException. The remaining chain entries go in as plain certificates,
		// with duplicates skipped.
		addSigner(key, cert[0], digestAlgorithm, capabilities);

		for(int i = 1; i < cert.length; i++) {
			addCertificate(cert[i]);
		}
	}
					 
	/**
	 * If the SignedBodyPart is dirty, updates its headers, re-encodes the
	 * signed data and marks it clean.
	 * 
	 * @throws MessagingException
	 */
	public void checkDirty() throws MessagingException {
		// Re-encoding and then decoding again makes the in-memory ASN.1 objects match exactly the
		// bytes that will be written.
		if(mDirty) {
			updateHeaders();

			try {
				byte[] encodedData = mSignedDataContentInfo.encode();

				mSignedDataContentInfo.decode(encodedData);
				
			} catch (com.zentenex.asn1.EncodeException e) {
				throw new MessagingException("Failed to sign message: ",e);
			}
			catch (com.zentenex.asn1.DecodeException e) {
				throw new MessagingException("Failed to sign message: ",e);
			}
			
			// Cleared only after a successful round trip, so a failure leaves the part dirty and
			// the next call tries again.
			mDirty = false;
		}	
	}
	
	/**
	 * Returns the collection of certificates in the signed block.
	 * 
	 * @return An enumeration of X509Certificate Objects.
	 * @throws SMIMEException
	 */
	public Enumeration getCertificates() throws SMIMEException {
		try {
			checkDirty();
		} catch (MessagingException e) {
			throw new SMIMEException(e);
		}
		// Comes after checkDirty() so that newly added certificates are included.
		return mSignedDataContentInfo.getCertificates();
	}
	
	/**
	 * Returns the content decoded from the signed data.
	 */
	public Object getContent() throws IOException, MessagingException {
		// The content is parsed again from the stored signed data, not from this part's own
		// DataHandler.
		return new MimeBodyPart(
				new ByteArrayInputStream(mSignedDataContentInfo.getData())).getContent();
	}

	/**
	 * Gets the first SignerInformation object or null if no Signer.
	 * 
	 * @return The first SignerInformation Object
	 * @throws SMIMEException 
	 */ 
	public SignerInformation getFirstSigner() throws SMIMEException {
		Enumeration signers = getSigners();

		// Returns null, not an exception, when there are no signers.
		if(signers.hasMoreElements()) {
			return (SignerInformation)signers.nextElement();
		} else {
			return null;
		}
	}

	/**
	 * Gets the Provider (if any) that is handling the complex part of the 
	 * cryptography.
	 * 
	 * @return The name of the Java provider handling crypto.
	 */
	public String getProvider() {
		return mSignedDataContentInfo.getProvider();
	}
	
	/**
	 * Returns the encapsulated data. 
	 */
	public Object getSignedContent() throws IOException, MessagingException {
		return getContent();
	}
	
	/**
	 * Gets an Enumeration of the SignerInformation elements of the PKCS#7
	 * object.
	 * 
	 * @return An Enumeration of SignerInformation objects.
	 * @throws SMIMEException 
	 */
	public Enumeration getSigners() throws SMIMEException {
		try {
			checkDirty();
		} catch (MessagingException e) {
			throw new SMIMEException(e);
		}
		// Comes after checkDirty() so that newly added signers are included.
		return mSignedDataContentInfo.getSigners();
	}
	
	/**
	 * Updates the message-digest for multiple signers on the same data with
	 * only one file iteration. The hashBodyPart() and hashBytes() methods 
	 * exist to allow a SignedContent Object to be used without all signers
	 * being added yet. 
	 * 
	 * @param bodyPart The plain text to be signed, usually our actual content.
	 * @throws MessagingException
	 */
	void hashBodyPart(MimeBodyPart bodyPart) throws MessagingException {
		// The part is hashed in the same headers-included CRLF form used by the constructors, so
		// digests match the signed data.
		mSignedDataContentInfo.hashSignedBytes(
				MimeUtils.getBytesWithHeaders(bodyPart));	
	}
	
    /**
	 * Updates the message-digest for multiple signers on the same data with
	 * only one file iteration. The hashBodyPart() and hashBytes() methods 
	 * exist to allow a SignedContent Object to be used without all signers
	 * being added yet. 
	 * 
	 * @param bytes The plain text to be signed, usually our actual content.
	 * @throws MessagingException
	 */
	void hashBytes(byte[] bytes) throws MessagingException {
		mSignedDataContentInfo.hashSignedBytes(bytes);	
	}
	
	/**
	 * @return True if this part can't be modified.
	 */
	public boolean isReadOnly() {
		return mReadOnly;
	}
	
	/**
	 * Sets the Provider to get the crypto working
	 * 
	 * @param provider The Java provider to handle cryptography.
	 */
	public void setProvider(String provider) {
		mSignedDataContentInfo.setProvider(provider);
	}

	/**
	 * Verifies that this message was signed by the signerCert without throwing
	 * an Exception.
	 * 
	 * @return True if this message was signed with signerCert, false if the
	 * signerCert didn't sign this message or verification otherwise failed. 
	 * @throws NoSuchAlgorithmException If the necessary algorithm for 
	 * verification is not available.
	 * @throws CertificateException If an error occurs decoding the certificate.
	 */
	public boolean verify(X509Certificate signerCert) 
			throws NoSuchAlgorithmException, CertificateException {
		try {
			checkDirty();
			// Throwing SignatureVerificationException means a mismatch and gives false; any other
			// MessagingException is reported as a certificate problem.
			mSignedDataContentInfo.verifySignature(signerCert);
			return true;
		} catch (SignatureVerificationException e) {
			return false;
		} catch (MessagingException e) {
			// The original cause is not attached to this exception.
			throw new CertificateException("Unable to decode certificate");
		}
	}

	/**
	 * Writes the MimeBodyPart to an OutputStream.
	 * 
	 * @param out The OutputStream to write to.
	 */
	public void writeTo(OutputStream out) throws MessagingException, IOException {
		// Our DCI can't write itself until it has signers/certs/etc.
		if(this.mAlreadySigned == false) {
			// An unsigned part has no valid encoding, so writing is refused instead of producing
			// an empty signature.
			throw new IllegalStateException(
					"Can't write a SignedBodyPart with no signers.");
		}
		
		// Any pending signer or certificate changes are encoded before the parent class writes the
		// content.
		checkDirty();
		super.writeTo(out);
	}
}
