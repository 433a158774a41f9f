package com.zentenex.smime;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.IllegalWriteException;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
  * The signed multipart version of a SMIME content.
  * Signed contents come in two flavors, multipart/signed or SignedBodyPart.
  *
  */
public class SignedMultipart extends MimeMultipart implements SignedContent
{
	/**
	 * Becomes true only once both parts are in place. From then on every add and remove override
	 * throws IllegalWriteException, so the content and signature parts stay fixed.
	 */
	private boolean mBodyPartsSet = false;
	/**
	 * The signature part, always body part 1. Every public constructor sets it, and the signing,
	 * verifying and certificate methods delegate to it.
	 */
	private SignedBodyPart mSignedBodyPart;
		
	/**
	  * Reads and converts the supplied data into a signed multipart.
	  */
	public SignedMultipart( DataSource ds ) throws MessagingException
	{
		super( ds );
		// multipart setup
		// The boundary parameter, quoted or not. A content type without one is rejected below.
		String boundary = new ContentType( getContentType() ).getParameter( "boundary" );
		if( boundary == null )
			throw new MessagingException( "No boundary found in content-type header" );
		// Delimiter lines in the body carry a "--" prefix. For boundary "abc", both "--abc" and
		// the closing "--abc--" match the startsWith tests below.
		boundary = new StringBuffer( "--" ).append( boundary ).toString();			
		
		// Part 0 is the content and part 1 is the signature, so any other count is rejected before
		// the stream is read again.
		if( super.getCount() != 2 )
			throw new MessagingException( new StringBuffer( "Expected two body parts parts, one for the content, one for the signature. Found " )
				.append( super.getCount() ).append( " body parts" ).toString() );
		
		// setup mSignedBodyPart
		try
		{
			// The data source is read a second time, independently of the parse done by super( ds
			// ).
			InputStream in = ds.getInputStream();
			// ISO-8859-1 maps each byte to one char and back, so 8-bit content keeps its bytes.
			BufferedReader r = new BufferedReader( new InputStreamReader( in, "ISO-8859-1" ) );
			String line = r.readLine();
			while( !line.startsWith( boundary ) ) line = r.readLine();
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			// The first part starts on the line after the delimiter, so its headers are included
			// in the captured bytes.
			line = r.readLine();
			// Lines are rejoined with CRLF. No CRLF is written after the last line, because the
			// line break before a delimiter belongs to the delimiter. For example, lines "A", "B",
			// "--abc" give the bytes "A\r\nB".
			byte[] eol = "\r\n".getBytes( "ASCII" );
			while( true )
			{
				bOut.write( line.getBytes( "ISO-8859-1" ) );
				line = r.readLine();
				if( line.startsWith( boundary ) ) break;
				bOut.write( eol );
			}
			// The second part's content must already be a SignedBodyPart. Any other type fails
			// this cast with ClassCastException.
			mSignedBodyPart = (SignedBodyPart)super.getBodyPart( 1 ).getContent();
			// Hands the raw first-part bytes to the signature part.
			mSignedBodyPart.hashBytes( bOut.toByteArray() );
			// insert mSignedBodyPart
			try
			{
				// mBodyPartsSet is still false here, so the overrides let the parsed part be
				// replaced by the SignedBodyPart instance that later calls and writeTo use.
				removeBodyPart( 1 );
				addBodyPart( mSignedBodyPart );
			}
			catch( IllegalWriteException e ) { }
		}
		catch( IOException x ) { throw new MessagingException( new StringBuffer( "??? " ).append( x ).toString() ); }
			
		// Set last, so the swap above could still modify the parts.
		mBodyPartsSet = true;
	}
	
	/**
	  * Creates a new signed content from the contents of a mime body part. Note,
	  * this does no wrapping or unwrapping, the bodypart being passed in should
	  * be a data part only (e.g. a BodyPart whose content is an
	  * OpaqueBodyPart).
	  *
	  * @param bodyPart The bodypart with the content to sign. Should be a content only, e.g. an Opaque or Compressed bodypart.
	  * @throws MessagingException can occur when reading bodyPart, or writing the body part as a signed part.
	  */
	public SignedMultipart( MimeBodyPart bodyPart ) throws MessagingException
	{
		this( bodyPart, false );
	}
	
	/**
	  * Creates a new signed content from the contents of a mime body part. Note,
	  * this does no wrapping or unwrapping, the bodypart being passed in should
	  * be a data part only (e.g. a BodyPart whose content is an
	  * OpaqueBodyPart).
	  *
	  * @param bodyPart The bodypart with the content to sign. Should be a content only, e.g. an Opaque or Compressed bodypart.
	  * @param version3 If true, the protocol is application/pkcs7-signature instead of application/x-pkcs7-signature
	  * @throws MessagingException can occur when reading bodyPart, or writing the body part as a signed part.
	  */
	public SignedMultipart( MimeBodyPart bodyPart, boolean version3 ) throws MessagingException
	{
		// Sets the multipart/signed subtype and protocol before any part is added.
		this( version3 );
		try
		{
			// Runs while mBodyPartsSet is false, so the two addBodyPart calls inside are allowed.
			setSignedBodyPart( bodyPart, version3 );
		}
		catch( IOException e )
		{
			throw new MessagingException( "Problem converting multipart to MIMEBodyPart", e );
		}
		mBodyPartsSet = true;
	}
	
	/**
	  * Creates a new signed content from the contents of a multipart. Note,
	  * this does no wrapping or unwrapping, the multipart passed in should
	  * be a data part only (e.g. a BodyPart whose content is an
	  * OpaqueBodyPart).
	  *
	  * @param mm The multipart with the content to sign. Must not be a multipart/signed.
	  * @throws MessagingException can occur when reading mm, or writing the body part as a signed part.
	  */
	public SignedMultipart( MimeMultipart mm ) throws MessagingException
	{
		this( mm, false );
	}
	
	/**
	  * Creates a new signed content from the contents of a multipart. Note,
	  * this does no wrapping or unwrapping, the multipart passed in should
	  * be a data part only (e.g. a BodyPart whose content is an
	  * OpaqueBodyPart).
	  *
	  * @param mm The multipart with the content to sign. Must not be a multipart/signed.
	  * @param version3 If true, the protocol is application/pkcs7-signature instead of application/x-pkcs7-signature
	  * @throws MessagingException can occur when reading mm, or writing the body part as a signed part.
	  */
	public SignedMultipart( MimeMultipart mm, boolean version3 ) throws MessagingException
	{
		this( version3 );
		// Input that is already multipart/signed has to be read through the DataSource
		// constructor, not signed again.
		if( mm.getContentType().toLowerCase().startsWith( "multipart/signed" ) )
			throw new MessagingException( new StringBuffer( "Trying to sign a multipart/signed - use SignedMultipart( DataSource ds ) to read this multipart" ).toString() );
		try
		{
			MimeBodyPart bodyPart = new MimeBodyPart();
			// The multipart is wrapped in a body part so it can sit at index 0 as the signed
			// content.
			bodyPart.setContent( mm, mm.getContentType() );
			this.setSignedBodyPart( bodyPart, version3 );
		}
		catch( IOException e )
		{
			throw new MessagingException( "Problem converting multipart to MIMEBodyPart", e );
		}
		mBodyPartsSet = true;
	}
	
	// this only exists to initialize the mime headers for creating a signed mimemultipart
	private SignedMultipart( boolean version3 ) throws MessagingException
	{
		// The resulting content type is, for example, multipart/signed;
		// protocol="application/pkcs7-signature"; micalg=sha1. addSigner sets micalg to the
		// digest algorithm it signs with.
		if( version3 ) super.setSubType( "signed; protocol=\"application/pkcs7-signature\"; micalg=sha1" );
		else super.setSubType( "signed; protocol=\"application/x-pkcs7-signature\"; micalg=sha1" );
	}
	
	/**
	  * This overrides MimeMultipart.  You CAN NOT change the body parts of a
      * SignedMultipart.  If you want to change the content in any way, such as
	  * this, then you'll need to create a new one.
	  */
	public void addBodyPart( BodyPart part ) throws IllegalWriteException, MessagingException
	{
		// Only possible during construction, before mBodyPartsSet is set.
		if( mBodyPartsSet ) throw new IllegalWriteException( "Can't change the content of a SignedMultipart, please construct a new one." );
		super.addBodyPart( part );
	}
	
	/**
	  * This overrides MimeMultipart.  You CAN NOT change the body parts of a
      * SignedMultipart.  If you want to change the content in any way, such as
	  * this, then you'll need to create a new one.
	  */
	public void addBodyPart( BodyPart part, int index ) throws IllegalWriteException, MessagingException
	{
		if( mBodyPartsSet ) throw new IllegalWriteException( "Can't change the content of a SignedMultipart, please construct a new one." );
		super.addBodyPart( part, index );
	}
	
	/**
	  * Adds the certificate to the list of certificates that can verified against
	  * the contents.
	  */
	public void addCertificate( X509Certificate certificate ) throws MessagingException
	{
		// we rely on the signed bodypart for this capability
		this.mSignedBodyPart.addCertificate( certificate );
	}
	
	/**
	  * Signs the content with the supplied PrivateKey and Certificate
	  * @exception NoSuchAlgorithmException the digest algorithm specified is not supported by this implementation
	  */
	public void addSigner( PrivateKey key, X509Certificate certificate, String digestAlgorithm ) throws NoSuchAlgorithmException, MessagingException
	{
		addSigner( key, certificate, digestAlgorithm, new Capabilities() );
	}
	
	/**
	  * Signs the content with the supplied PrivateKey, Certificate, and CapabilitiesExtension
	  * @exception NoSuchAlgorithmException the digest algorithm specified is not supported by this implementation
	  */
	public void addSigner( PrivateKey key, X509Certificate certificate, String digestAlgorithm, Capabilities SMIMECapabilities ) throws NoSuchAlgorithmException, MessagingException
	{
		this.addSigner( key, certificate, digestAlgorithm, SMIMECapabilities, true );
	}
	
	/**
	  * Signs the content with the supplied PrivateKey, Certificate,
	  * CapabilitiesExtension, and record the digest algorithm.
	  *
	  * @param addCertificate overrides the normal functionality of signing and adding the certificate. If true, then the certificate will be added to the internal list of certificates, if false it will not.
	  * @exception NoSuchAlgorithmException the digest algorithm specified is not supported by this implementation
	  */
	public void addSigner( PrivateKey key, X509Certificate certificate, String digestAlgorithm, Capabilities SMIMECapabilities, boolean addCertificate ) throws NoSuchAlgorithmException, MessagingException
	{
		this.mSignedBodyPart.addSigner( key, certificate, digestAlgorithm, SMIMECapabilities, addCertificate );
		// SHA names sign with SHA-1, any other with MD5, as SignedDataContentInfo digests them
		ContentType type = new ContentType( contentType );
		type.setParameter( "micalg", digestAlgorithm.toUpperCase().startsWith( "SHA" ) ? "sha1" : "md5" );
		contentType = type.toString();
	}
	
	/**
	  * Signs the content with the supplied PrivateKey and Certificate Chain
	  * The CertificateChain is supplied simply as an array of X509Certificates.
	  * They are added in order for validation purposes. No attempt to verify
	  * the validity of the proposed certificate chain happens in this code.
	  */
	public void addSigner( PrivateKey key, X509Certificate[] certificateChain, String digestAlgorithm ) throws NoSuchAlgorithmException, MessagingException
	{
		addSigner( key, certificateChain, digestAlgorithm, new Capabilities() );
	}
	
	/**
	  * Signs the content with the supplied PrivateKey, Certificate Chain,
	  * and CapabilitiesExtension
	  * The CertificateChain is supplied simply as an array of X509Certificates.
	  * They are added in order for validation purposes. No attempt to verify
	  * the validity of the proposed certificate chain happens in this code.
	  * @exception NoSuchAlgorithmException the digest algorithm specified is not supported by this implementation
	  */
	public void addSigner( PrivateKey key, X509Certificate[] certificateChain, String digestAlgorithm, Capabilities SMIMECapabilities ) throws NoSuchAlgorithmException, MessagingException
	{
		// The first chain element is the signing certificate. The rest are added as extra
		// certificates in array order. An empty array throws ArrayIndexOutOfBoundsException before
		// anything is signed.
		addSigner( key, certificateChain[ 0 ], digestAlgorithm, SMIMECapabilities );
		for( int i = 1; i < certificateChain.length; ++i ) addCertificate( certificateChain[ i ] );
	}
	
	/**
	  * Checks to see if the content is still valid. If the content no longer
	  * "makes sense," then an appropriate MessagingException is thrown.
	  */
	public void checkDirty() throws MessagingException
	{
		// Refreshes the part headers first, then lets the signature part report content that no
		// longer matches.
		super.updateHeaders();
		mSignedBodyPart.checkDirty();
	}
	
	/**
	  * Returns an enumeration of the X509Certificates of the signed content.
	  */
	public Enumeration getCertificates() throws SMIMEException
	{
		return mSignedBodyPart.getCertificates();
	}
	
	/**
	  * Retrieves the first signer. It is usually best to enumerate though the signers
	  * by calling, getSigners.
	  */
	public SignerInformation getFirstSigner() throws SMIMEException
	{
		return mSignedBodyPart.getFirstSigner();
	}
	
	/**
	  * Gets the provider which is set to handle the PKCS7 operations.
	  */
	public String getProvider()
	{
		return mSignedBodyPart.getProvider();
	}
	
	/**
	  * Returns the content of the first body part, without signatures.
	  */
	public Object getSignedContent() throws IOException, MessagingException
	{
		// Index 0 always holds the content and index 1 the signature.
		return super.getBodyPart( 0 ).getContent();
	}
	
	/**
	  * Returns an enumeration which lists all the signers of this content.
	  */
	public Enumeration getSigners() throws SMIMEException
	{
		return mSignedBodyPart.getSigners();
	}

	private boolean isDebugMode()
	{
		// Only the exact value "true", in any case, turns debug mode on. An unset property means
		// off.
		return System.getProperty( "com.zentenex.smime.debug" ) != null &&
			System.getProperty( "com.zentenex.smime.debug" ).equalsIgnoreCase( "true" );		
	}
	
	/**
	  * Indicates if this content is read only or not.
	  */
	public boolean isReadOnly()
	{
		return mSignedBodyPart.isReadOnly();
	}
	
	/**
	  * This overrides MimeMultipart.  You CAN NOT change the body parts of a
      * SignedMultipart.  If you want to change the content in any way, such as
	  * this, then you'll need to create a new one.
	  */
	public void removeBodyPart( int index ) throws IllegalWriteException, MessagingException
	{
		if( mBodyPartsSet ) throw new IllegalWriteException( "Can't change the content of a SignedMultipart, please construct a new one." );
		super.removeBodyPart( index );
	}
	
	/**
	  * This overrides MimeMultipart.  You CAN NOT change the body parts of a
      * SignedMultipart.  If you want to change the content in any way, such as
	  * this, then you'll need to create a new one.
	  */
	public boolean removeBodyPart( BodyPart part ) throws IllegalWriteException, MessagingException
	{
		if( mBodyPartsSet ) throw new IllegalWriteException( "Can't change the content of a SignedMultipart, please construct a new one." );
		return super.removeBodyPart( part );
		
	}
	
	/**
	  * Sets the provider which is used to do the PKCS7 operations.
	  */
	public void setProvider( String provider )
	{
		mSignedBodyPart.setProvider( provider );
	}

	/**
	  * This method is called when intializing a signed content.  It is like a
	  * constructor for the body part that holds the signed content.
	  *
	  * @param bodyPart The body part that is to form the signed content.
	  * @param isVersion3 If true than version 3 mime headers are prepared.
	  */
	private void setSignedBodyPart( MimeBodyPart bodyPart, boolean isVersion3 ) throws MessagingException, IOException
	{
		// The content part goes at index 0 and the signature part at index 1, the order
		// multipart/signed requires. The signature part is built from the same content body part.
		this.mSignedBodyPart = new SignedBodyPart( bodyPart, isVersion3, false );
		addBodyPart( bodyPart, 0 );
		addBodyPart( mSignedBodyPart, 1 );
	}
	
	/**
	  * Verifies that the content is valid and conforms to the signature supplied
	  * by the passed in certificate.
	  */
	public boolean verify( X509Certificate certificate ) throws NoSuchAlgorithmException, CertificateException
	{
		return mSignedBodyPart.verify( certificate );
	}
	
	/**
	  * Writes this content out to an output stream, good for sending.
	  */
	public void writeTo( OutputStream outputStream ) throws MessagingException, IOException
	{
		// Headers are refreshed and stale content raises MessagingException before any bytes reach
		// the stream.
		this.checkDirty();
		super.writeTo( outputStream );
	}
}
