package com.zentenex.smime;

import com.zentenex.asn1.DecodeException;
import com.zentenex.asn1.EncodeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.activation.DataHandler;
import javax.mail.IllegalWriteException;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
 * Holds the ASN1 for an enveloped thing. Has convenience methods for
 * adding recipients, and getting out the content.
 */
public class EnvelopedBodyPart extends MimeBodyPart {

	private static final String NAG_TEXT =
		"\n\nEncrypted with a trial version of the Example Vendor S/MIME library.\n" +
		"http://vendor.example/smime/";
	private EnvelopedDataContentInfo mEnvelopedDataContentInfo;
	private boolean mDirty;
	// Set only when the enveloped body part is built here from content to
	// be encrypted, not decoded from received bytes. Recipients can only be
	// added in that case.
	private boolean mNewEnvelopedBodyPart;

	/**
	 * Constructor to create an empty enveloped body part of the given
	 * content type
	 */
	private EnvelopedBodyPart( final String contentType ) 
		throws MessagingException {

		mEnvelopedDataContentInfo = new EnvelopedDataContentInfo( contentType );
		try { 
			// The handler is bound to the same content info object that later setData,
			// addRecipient and encrypt calls change. Those changes reach the part without
			// replacing the handler.
			this.setDataHandler( new DataHandler( mEnvelopedDataContentInfo ) );
		} 
		catch ( IllegalWriteException e ) 
		{ 
			// ignore
		}
		catch ( IllegalStateException e ) 
		{ 
			// ignore
		}
		// The encoded EnvelopedData is binary, so it is sent base64 encoded.
		setHeader( "Content-Transfer-Encoding", "base64" );
		setHeader( "Content-Disposition", "attachment; filename=smime.p7m" );
	}

	/**
	 * Construct a new EnvelopedBodyPart from a MimeBodyPart
	 * 
	 * @param part the body part to encrypt
	 */
	public EnvelopedBodyPart( MimeBodyPart part ) 
		throws MessagingException {

		this( part, false );
	}

	/**
	 * Construct a new EnvelopedBodyPart from a MimeBodyPart
	 * 
	 * @param part  the body part to encrypt
	 * @param uv3   use version 3 content type
	 */
	public EnvelopedBodyPart( MimeBodyPart part, boolean uv3 )
		throws MessagingException {

		this( uv3 );
		try {
			mEnvelopedDataContentInfo.setData( MimeUtils.getBytesWithHeaders( part ) );
			mDirty = true;
			mNewEnvelopedBodyPart = true;
		}
		catch( SMIMEException e ) {
			throw new MessagingException(
					"Problem getting bytes from body part", e
					);
		}
	}

	/**
	 * Construct a new EnvelopedBodyPart from a MimeMultipart
	 * 
	 * @param multipartToSign the multipart to encrypt
	 */
	public EnvelopedBodyPart( MimeMultipart multipartToSign ) 
		throws MessagingException {

		this( multipartToSign, false );
	}

	/**
	 * Construct a new EnvelopedBodyPart from a MimeMultipart
	 * 
	 * @param multipartToSign the multipart to encrypt
	 * @param uv3 use version 3 content type
	 */
	public EnvelopedBodyPart( MimeMultipart multipartToSign, boolean uv3 ) 
		throws MessagingException {

		this( uv3 );
		// Wrapping the multipart in a body part puts its Content-Type header, with the boundary,
		// inside the encrypted bytes.
		MimeBodyPart b = new MimeBodyPart();
		b.setContent( multipartToSign, multipartToSign.getContentType() );
		mEnvelopedDataContentInfo.setData( MimeUtils.getBytesWithHeaders( b ) );
		mDirty = true;
		mNewEnvelopedBodyPart = true;
	}

	/**
	 * Construct an empty EnvelopedBodyPart with the content type chosen
	 * by version
	 * 
	 * @param uv3 use version 3 content type
	 */
	private EnvelopedBodyPart( boolean uv3 ) throws MessagingException {

		// uv3 selects the application/pkcs7-mime type; otherwise the x-pkcs7-mime form is used.
		this( uv3 ? "application/pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"" :
			"application/x-pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"" );
	}

	/**
	 * Construct an EnvelopedBodyPart based on the bytes passed in.
	 * 
	 * @param envelopedBytes the encoded EnvelopedData
	 * @param contentType the content type of the body part
	 */
	public EnvelopedBodyPart(
			final byte[] envelopedBytes,
			final String contentType ) throws MessagingException {

		this( contentType );
		this.setEnvelopedBytes( envelopedBytes );
	}

	/**
	 * Add a new recipient with default capabilities
	 * 
	 * @param r X509Certificate representing the recipient
	 */
	public void addRecipient( X509Certificate r ) {

		addRecipient( r, new Capabilities() );
	}
	
	/**
	 * Add a new recipient 
	 * 
	 * @param r X509Certificate representing the recipient
	 * @param c the capabilities to use when sending to the recipient
	 */
	public void addRecipient( X509Certificate r, Capabilities c ) {
		// Only parts built from content to encrypt accept recipients. A part decoded from received
		// bytes throws IllegalStateException here.
		if ( mNewEnvelopedBodyPart ) {
			this.mEnvelopedDataContentInfo.addRecipient( r, c );
			mDirty = true;
		} else {
			throw new IllegalStateException( 
					"Can't add a recipient to an EnvelopedBodyPart " +
					"you've gotten from somewhere else"
					);
		}
	}
	
	/**
	 * Encryption runs lazily here, on the first read or write after a change, so recipients added
	 * after construction are still covered. The flag is cleared before encrypt() runs, so if
	 * encrypt() throws, later calls do not retry until something marks the part dirty again.
	 */
	public void checkDirty() throws SMIMEException {
		if ( !mDirty ) return;
		mDirty = false;
		this.mEnvelopedDataContentInfo.encrypt();
	}

	/**
	 * JavaMail reads the content through the data handler, so the envelope must be encrypted
	 * before the handler is returned.
	 */
	@Override
	public DataHandler getDataHandler() throws MessagingException {

		checkDirty();
		return super.getDataHandler();
	}

	/** 
	 * Returns the encryption algorithm that is to be used for the message
	 * contents.
	 * 
	 * @return the encryption algorithm
	 * @throws NoSuchAlgorithmException
	 */
	public Algorithm getEncryptionAlgorithm() throws NoSuchAlgorithmException {
		return this.mEnvelopedDataContentInfo.getEncryptionAlgorithm();
	}

	/**
	 * Return the enumeration of originator certificates
	 * 
	 * @return enumeration of originator certificates
	 * @throws SMIMEException
	 */
	public Enumeration getOriginatorCertificates() throws SMIMEException {
		return mEnvelopedDataContentInfo.getOriginatorCertificates();
	}

	/**
	 * Return the Java crypto provider we use to do stuff
	 * 
	 * @return provider unique ID
	 */
	public String getProvider() {
		return mEnvelopedDataContentInfo.getProvider();
	}

	/**
	 * Return an Enumeration of the recipients
	 * 
	 * @return Enumeration of recipients
	 * @throws SMIMEException
	 */
	public Enumeration getRecipients() throws SMIMEException {
		// Encrypts any pending changes first, so the enumeration includes recipients added since
		// the last encryption.
		checkDirty();
		return this.mEnvelopedDataContentInfo.getRecipients();
	}

	/**
	 * Return a MimeBodyPart inited from bytes found in the EnvelopedData
	 * that results from decrypting our cipher encoded bytes using the given
	 * certificate and key
	 * 
	 * @return a MimeBodyPart containing the contents of the envelope
	 */
	public MimeBodyPart getUnencryptedBodyPart(
			X509Certificate cert,
			PrivateKey privateKey )
		throws MessagingException, NoSuchAlgorithmException, CertificateNotPresentException
	{
		// A part built here and not yet encrypted is encrypted first, so it can be decrypted in
		// the same object.
		checkDirty();
		try {
			// The decrypted bytes hold a whole MIME part with headers, matching what
			// getBytesWithHeaders produced on the encrypting side.
			byte[] bytes = mEnvelopedDataContentInfo.decrypt( cert, privateKey );
			return new MimeBodyPart( new ByteArrayInputStream( bytes ) );
		} catch ( MessagingException e ) {
			throw new SMIMEException( "Unable to create BodyPart from bytes", e );
		}
	}

	/**
	 * Return the content of the decrypted body part
	 */
	public Object getUnencryptedContent(
			X509Certificate originatorCert,
			PrivateKey privateKey )
		throws MessagingException, NoSuchAlgorithmException, CertificateNotPresentException
	{
		try {
			return getUnencryptedBodyPart( originatorCert, privateKey ).getContent();
		} catch ( IOException e ) {
			throw new SMIMEException( "Problem parsing MIME content", e );
		}
	}

	/**
	 * Set explicit bytes
	 * 
	 * @param bytes
	 * @throws MessagingException
	 */
	private void setEnvelopedBytes( final byte[] bytes ) throws MessagingException {

		try {
			mEnvelopedDataContentInfo.decode( bytes );
			// Decoded bytes are already encrypted. Clearing the flag keeps checkDirty from
			// encrypting them again.
			mDirty = false;
		} catch ( DecodeException x ) { 
			throw new MessagingException(
					"Unable to ASN decode EnvelopedData", x
					);
		}
	}
	
	public void setOriginator( X509Certificate certificate )
		throws SMIMEException {
		// By default the originator's certificate is also added as a recipient. On a decoded part
		// this throws IllegalStateException from addRecipient.
		setOriginator( certificate, true );
	}

	/**
	 * Set the sending message's originator certificate and optionally insert
	 * the same certificate as a recipient
	 * 
	 * @param certificate
	 * @param addRecipient whether to add the certificate as a recipient
	 * @throws SMIMEException
	 */
	public void setOriginator( X509Certificate certificate, boolean addRecipient ) 
		throws SMIMEException {
		try {
			mEnvelopedDataContentInfo.setOriginator( certificate );
			if ( addRecipient )
				addRecipient( certificate );
		}
		catch( EncodeException e ) {
			throw new SMIMEException(
					"Unable to set originator certificate", e
			);
		}
		catch( DecodeException e ) {
			throw new SMIMEException(
					"Unable to set originator certificate", e
					);
		}
	}


	/**
	 * Set the Java crypto provider used for any encryption
	 * 
	 * @param provider unique provider ID
	 */
	public void setProvider( String provider ) {
		mEnvelopedDataContentInfo.setProvider( provider );
	}

	/**
	 * Encrypts any pending changes first so the serialized part holds the current envelope,
	 * and brings the headers (Content-Type) up to date.
	 */
	@Override
	public void writeTo( OutputStream os )
		throws IOException, MessagingException {
		
		checkDirty();
		updateHeaders();
		super.writeTo( os );
	}
}
