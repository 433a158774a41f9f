package com.zentenex.smime.activation;

import com.zentenex.asn1.DecodeException;
import com.zentenex.asn1.cms.ContentInfo;
import com.zentenex.asn1.cms.Identifiers;
import com.zentenex.smime.CompressedBodyPart;
import com.zentenex.smime.EnvelopedBodyPart;
import com.zentenex.smime.SignedBodyPart;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

/**
  * This DataContentHandler is for type application/x-pkcs7-mime and
  * application/pkcs7-mime.
  * <P>
  * The input data streams are decoded to a SignedBodyPart, CompressedBodyPart
  * or EnvelopedBodyPart, chosen by the content type or, failing that, by the
  * content type of the decoded ContentInfo.
  * <P>
  * For output, the writeTo() of the body part that getContent returned is called.
  *
  * @see com.zentenex.smime.EnvelopedBodyPart
  */
public class EnvelopedBodyPartDataContentHandler implements DataContentHandler
{
	/**
	 * Both the x- and the non-x- names of the same type. getTransferData accepts either one.
	 */
	private static DataFlavor[] DATA_FLAVORS;
	
	static
	{
		try
		{
			DATA_FLAVORS = new DataFlavor[ 2 ];
			// With no representation class given, DataFlavor defaults to java.io.InputStream, so
			// ClassNotFoundException is not expected here.
			DATA_FLAVORS[0] = new DataFlavor( "application/x-pkcs7-mime" );
			DATA_FLAVORS[1] = new DataFlavor( "application/pkcs7-mime" );
		}
		catch( ClassNotFoundException x )
		{
			throw new RuntimeException( new StringBuffer( "This should never happen, since the " ).append( "default should be java.io.InputStream " ).append( x.getMessage() ).toString() );
		}
	}
	
	/**
	 * Picks the body part class. The content type string is checked first and the decoded
	 * ContentInfo only as a fallback.
	 */
	public Object getContent( DataSource ds ) throws IOException
	{
		try
		{
			// read content
			InputStream input = ds.getInputStream();
			// The whole stream is buffered because the same bytes may be passed to a constructor
			// and also decoded as a ContentInfo.
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			byte[] buffer = new byte[ 2048 ];
			int n = 0;
			while( ( n = input.read( buffer ) ) != -1 ) bOut.write( buffer, 0, n );
			input.close();
			byte[] contents = bOut.toByteArray();
			// These are substring matches on the whole content type. For example,
			// "application/pkcs7-mime; smime-type=signed-data" yields a SignedBodyPart without any
			// decoding.
			if( ds.getContentType().indexOf( "signed-data" ) != -1 ) return new SignedBodyPart( contents, ds.getContentType() );
			if( ds.getContentType().indexOf( "compressed-data" ) != -1 ) return new CompressedBodyPart( contents, ds.getContentType() );
			if( ds.getContentType().indexOf( "enveloped-data" ) != -1 ) return new EnvelopedBodyPart( contents, ds.getContentType() );
			// decode the data as a ContentInfo and look at its content type
			ContentInfo contentInfo = new ContentInfo( "contentInfo" );
			try
			{
				contentInfo.decode( contents );
				if( Identifiers.id_envelopedData.equals( contentInfo.getContentType() ) ) return new EnvelopedBodyPart( contents, ds.getContentType() );
				if( Identifiers.id_signedData.equals( contentInfo.getContentType() ) ) return new SignedBodyPart( contents, ds.getContentType() );
				if( Identifiers.id_ct_compressedData.equals( contentInfo.getContentType() ) ) return new CompressedBodyPart( contents, ds.getContentType() );
			}
			catch( DecodeException x )
			{
				// Undecodable bytes and an unrecognised content type OID both end in IOException,
				// so null is never returned.
				throw new IOException( new StringBuffer( "Unable to create parse content into a body part: " ).append( x ).toString() );
			}
			// if we couldn't determine the type, then throw and exception
			throw new IOException( "Unable to determine type of S/MIME content" );
		}
		catch( MessagingException x )
		{
			throw new IOException( new StringBuffer( "Unable to create parse content into a body part: " ).append( x ).toString() );
		}
	}
	
	/**
	  * Method getTransferData : Returns the Transfer Data object.
	  *
	  * @see DataContentHandler#getTransferData(DataFlavor, DataSource)
	  */
	public Object getTransferData( DataFlavor df, DataSource ds ) throws IOException, UnsupportedFlavorException
	{
		if( df.equals( DATA_FLAVORS[0] ) ) return getContent( ds );
		else if( df.equals( DATA_FLAVORS[1] ) ) return getContent( ds );
		else throw new UnsupportedFlavorException( df );
	}
	
	/**
	  * Method getTransferDataFlavors : Returns the Transfer Data Flavor objects.
	  *
	  * @see DataContentHandler#getTransferDataFlavors()
	  */
	public DataFlavor[] getTransferDataFlavors()
	{
		// Returns the shared static array itself, so a caller changing it affects every instance.
		return DATA_FLAVORS;
	}
	
	public void writeTo( Object object, String mime, OutputStream outputStream ) throws IOException
	{
		try
		{
			// The object must be one of the body parts getContent returns: an EnvelopedBodyPart,
			// SignedBodyPart or CompressedBodyPart. Any other type throws ClassCastException.
			MimeBodyPart ep = (MimeBodyPart)object;
			ep.writeTo( outputStream );
		}
		catch( MessagingException x )
		{
			throw new IOException( new StringBuffer( "Unable to write EnvelopedBodyPart: " ).append( x ).toString() );
		}
	}
}
