/*
 * Handles multipart/signed content for the activation framework by delegating to SignedMultipart.
 * getContent passes the data source straight to the SignedMultipart constructor, which parses the
 * boundary and both body parts itself. writeTo casts the object back and calls its writeTo, which
 * runs checkDirty before writing.
 */
package com.zentenex.smime.activation;

import com.zentenex.smime.SignedMultipart;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;

public class SignedMultipartDataContentHandler implements DataContentHandler
{
	private static DataFlavor[] DATA_FLAVORS;
	
	static
	{
		try
		{
			DATA_FLAVORS = new DataFlavor[1];
			DATA_FLAVORS[0] = new DataFlavor( "multipart/signed" );
		}
		catch( ClassNotFoundException x )
		{
			throw new RuntimeException( new StringBuffer( "This should never happen, since the default is InputStream " ).append( x ).toString() );
		}
	}
	
	public Object getContent( DataSource ds ) throws IOException
	{
		try
		{
			// try and read it into a SignedMultipart
			return new SignedMultipart( ds );
		}
		catch( MessagingException x )
		{
			throw new IOException( new StringBuffer( "Unable to create new SignedMultipart: " ).append( x ).toString() );
		}
	}
	
	public Object getTransferData( DataFlavor df, DataSource ds ) throws IOException
	{
		// An unknown flavor gives null here rather than an UnsupportedFlavorException.
		if( df.equals( DATA_FLAVORS[0] ) ) return getContent( ds );
		else return null;
	}
	
	public DataFlavor[] getTransferDataFlavors()
	{
		return DATA_FLAVORS;
	}
	
	public void writeTo( Object object, String mime, OutputStream outputStream ) throws IOException
	{
		try
		{
			// Any other object type throws ClassCastException, which is not caught.
			SignedMultipart smp = (SignedMultipart)object;
			smp.writeTo( outputStream );
		}
		catch( MessagingException x )
		{
			throw new IOException( new StringBuffer( "Unable to write SignedMultipart: " ).append( x ).toString() );
		}
	}
}
