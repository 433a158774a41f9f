/*
 * Converts between raw S/MIME bytes and SignedBodyPart objects for the activation framework.
 * getContent buffers the whole data source in memory and hands the bytes, with the source's
 * content type, to the SignedBodyPart constructor. getTransferData accepts any of the listed
 * flavors and delegates to getContent. writeTo casts the object back and lets the part write
 * itself. In every path a MessagingException becomes an IOException, because the handler interface
 * declares only IOException.
 */
package com.zentenex.smime.activation;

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

public class SignedBodyPartDataContentHandler implements DataContentHandler
{
	private static DataFlavor[] DATA_FLAVORS;
	
	static
	{
		try
		{
			// Both the x- prefixed and the unprefixed names are listed, for the mime and the
			// signature types, so every one of the four maps to a SignedBodyPart.
			DATA_FLAVORS = new DataFlavor[ 4 ];
			DATA_FLAVORS[0] = new DataFlavor( "application/x-pkcs7-mime" );
			DATA_FLAVORS[1] = new DataFlavor( "application/pkcs7-mime" );
			DATA_FLAVORS[2] = new DataFlavor( "application/x-pkcs7-signature" );
			DATA_FLAVORS[3] = new DataFlavor( "application/pkcs7-signature" );
		}
		catch( ClassNotFoundException x )
		{
			throw new RuntimeException( new StringBuffer( "This should never happen, since the " ).append( "default should be java.io.InputStream " ).append( x.getMessage() ).toString() );
		}
	}
	
	public Object getContent( DataSource ds ) throws IOException
	{
		try
		{
			// read content
			InputStream input = ds.getInputStream();
			// SignedBodyPart takes a byte array, so the stream is read 2048 bytes at a time until
			// read returns -1.
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			byte[] buffer = new byte[ 2048 ];
			int n = 0;
			while( ( n = input.read( buffer ) ) != -1 ) bOut.write( buffer, 0, n );
			input.close();
			// try and encode it into a SignedBody part
			return new SignedBodyPart( bOut.toByteArray(), ds.getContentType() );
		}
		catch( MessagingException x )
		{
			throw new IOException( new StringBuffer( "Unable to create new SignedBodyPart: " ).append( x ).toString() );
		}
	}
	
	public Object getTransferData( DataFlavor df, DataSource ds ) throws UnsupportedFlavorException, IOException
	{
		// A linear search over the four flavors; any match gives the same result as getContent.
		for( int i = 0; i < DATA_FLAVORS.length; ++i ) if( df.equals( DATA_FLAVORS[ i ] ) ) return getContent( ds );
		// if we're here we didn't find anything
		throw new UnsupportedFlavorException( df );
	}
	
	public DataFlavor[] getTransferDataFlavors()
	{
		return DATA_FLAVORS;
	}
	
	public void writeTo( Object object, String mime, OutputStream outputStream ) throws IOException
	{
		try
		{
			// An object that is not a SignedBodyPart throws ClassCastException, which this catch
			// does not handle.
			SignedBodyPart sbp = (SignedBodyPart)object;
			sbp.writeTo( outputStream );
		}
		catch( MessagingException x )
		{
			throw new IOException( new StringBuffer( "Unable to write SignedBodyPart: " ).append( x ).toString() );
		}
	}
}
