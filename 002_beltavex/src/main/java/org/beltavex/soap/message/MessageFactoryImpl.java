/*
 * Creates MessageImpl instances: with MIME headers and an input stream the message is parsed at
 * once; with no arguments it is empty, and its SOAP part is built on first use.
 */
package org.beltavex.soap.message;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class MessageFactoryImpl extends MessageFactory {

	public SOAPMessage createMessage(MimeHeaders headers, InputStream in)
			throws IOException, SOAPException {
		return new MessageImpl(headers, in);
	}

	public SOAPMessage createMessage() throws SOAPException {
		return new MessageImpl();
	}

}
