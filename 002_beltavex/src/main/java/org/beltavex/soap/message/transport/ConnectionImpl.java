/*
 * Sends a SOAP request to an endpoint given as a String or URL and returns the parsed reply.
 * call() resolves the endpoint to a URL and picks a transport by protocol; only http reaches
 * sendByHttp, which POSTs the message and builds the reply from the response body and selected
 * headers. The https and mailto paths, and any other protocol, end in a SOAPException. No state is
 * kept between calls.
 */
package org.beltavex.soap.message.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.message.MessageFactoryImpl;
import org.beltavex.soap.util.i18n.Message;

/**
 * A <code>ConnectionImpl</code> object may be used to
 * send a request to a server.  
 */
final class ConnectionImpl extends SOAPConnection {

	/**
	 * Sends the message and blocks while it waits for a response.
	 *  
	 * @return                    the SOAPMessage that is the response to
	 *                                 the message.
	 * 
	 * @exception SOAPException    if there is a SOAP error 
	 */
	public SOAPMessage call( SOAPMessage request, Object to ) throws SOAPException {
		// Null arguments raise IllegalArgumentException, unlike the other failures, which are
		// reported as SOAPException.
		if ( request == null || to == null )
			throw new IllegalArgumentException( Message.getMessage( "SAAJ_E_NULL_ARG" ) );

		URL url = null;

		// A String endpoint must parse as a URL, and the parse failure is kept as the cause; any
		// other endpoint type is rejected by class name.
		if ( to instanceof String ) {
			try {
				url = new URL( (String)to );
			} catch (MalformedURLException e) {
				throw new SOAPException(Message.getMessage( "SAAJ_E_CON_MAL_URL", (String)to ), e );
			}
		} else if ( to instanceof URL ) {
			url = (URL)to;
		} else {
			throw new SOAPException(
					Message.getMessage( "SAAJ_E_CON_UNK_EP_TYPE", to.getClass().getName() ) );
		}

		String protocol = url.getProtocol();
		// Protocol names are compared exactly, so a differently cased scheme such as "HTTP" falls
		// through to the unsupported-protocol error.
		if ( "http".equals( protocol ) )
			return sendByHttp( request, url );
		else if ( "https".equals( protocol ) )
			return sendByHttps( request, url );
		else if ( "mailto".equals( protocol ) )
			return sendBySmtp( request, url );
		else
			throw new SOAPException( Message.getMessage( "SAAJ_E_CON_UNSUP_PRO", protocol ) );
	}

	/**
	 * Closes this <code>ConnectionImpl</code> object. 
	 * No resources are held, so this does nothing.
	 */
	public void close() throws SOAPException {
	}
	
	private static SOAPMessage sendByHttp( SOAPMessage reqMsg, URL to ) throws SOAPException {
		// Saving first lets the message bring its MIME headers up to date before they are copied
		// onto the request.
		reqMsg.saveChanges();
		
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection)to.openConnection();
			con.setRequestMethod("POST");
		} catch ( IOException ioe ) {
			throw new SOAPException( Message.getMessage("SAAJ_E_IOE"), ioe );
		}
		// Output is enabled so the body can be written; input is enabled so the reply can be read.
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setRequestProperty("User-Agent", "ACTSOAP 1.0");
		con.setRequestProperty("Accept", "application/soap+xml, multipart/related, text/xml");
		
		// These are applied after the defaults above, so a message header with the same name
		// replaces them. For repeated names, the last value wins.
		MimeHeaders headers = reqMsg.getMimeHeaders();
		Iterator iter = headers.getAllHeaders();
		while( iter.hasNext() ) {
			MimeHeader header = (MimeHeader)iter.next();
			con.setRequestProperty( header.getName(), header.getValue() );
		}
		
		try {
			con.connect();
		} catch ( IOException ioe ) {
			throw new SOAPException( Message.getMessage("SAAJ_E_CON_UNABLE_EST_CON"), ioe );
		}
		
		InputStream resStream = null;
		try {
			// The whole message is written and closed before the response code is read, as the
			// reply is only read after the request is complete.
			OutputStream out = con.getOutputStream();
			reqMsg.writeTo( out );
			out.flush();
			out.close();
		} catch ( IOException ioe ) {
			throw new SOAPException( Message.getMessage("SAAJ_E_IOE"), ioe );
		}
		
		try {
			// According to SOAP 1.1 specification, server replies <code>500</code>
			// if it encounters an identifiable fault. otherwise it must return 
			// a <code>2XX</code> code 
			int resCode = con.getResponseCode();
			// The division keeps the whole 2xx range: 204 / 100 == 2 reads the normal stream,
			// while 404 gives 4 and throws with the code in the message.
			if ( resCode == 500 ) 
				resStream = con.getErrorStream();
			else if ( resCode / 100 == 2 )
				resStream = con.getInputStream(); 
			else 
				throw new SOAPException( Message.getMessage("SAAJ_E_CON_SEND_FAIL", Integer.toString(resCode)) );
		} catch ( IOException ioe ) {
			throw new SOAPException( Message.getMessage("SAAJ_E_IOE"), ioe );
		}
		
		
		// Collect Headers
		MimeHeaders resHeaders = new MimeHeaders();
		// Content-Type is required to build the reply message, so its absence is an error; the
		// other two headers are copied only when present.
		String ct = con.getHeaderField("Content-Type");
		if ( ct != null ) 
			resHeaders.addHeader("Content-Type", ct);
		else 
			throw new SOAPException( Message.getMessage("SAAJ_E_MSG_ABSENT_CTYPE") );
		
		String cd = con.getHeaderField("Content-Description"); 
		if ( cd != null ) 
			resHeaders.addHeader("Content-Description", cd);
		String cl = con.getHeaderField("Content-Location"); 
		if ( cl != null )
			resHeaders.addHeader("Content-Location", cl);
		
		SOAPMessage resMsg = null;
		try {
			MessageFactory mf = new MessageFactoryImpl();
			resMsg = mf.createMessage( resHeaders, resStream );
			// Asking for the body here surfaces a reply without a usable SOAP body as an exception
			// from this call.
			resMsg.getSOAPBody();
		} catch ( IOException ioe ) {
			throw new SOAPException( Message.getMessage("SAAJ_E_IOE"), ioe );
		}
		// Reached only on success; the exception paths above return without this call.
		con.disconnect();
		return resMsg;
	}

	// https is not supported
	private static SOAPMessage sendByHttps( SOAPMessage reqMsg, URL to ) throws SOAPException {
		// The URL has already passed protocol dispatch, so the message names the rejected scheme.
		throw new SOAPException( Message.getMessage( "SAAJ_E_CON_UNSUP_PRO", to.getProtocol() ) );
	}

	// mail transport is not supported
	private static SOAPMessage sendBySmtp( SOAPMessage reqMsg, URL to ) throws SOAPException {
		throw new SOAPException( Message.getMessage( "SAAJ_E_CON_UNSUP_PRO", to.getProtocol() ) );
	}
}
