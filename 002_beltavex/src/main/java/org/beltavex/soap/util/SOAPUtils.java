package org.beltavex.soap.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.Text;

import org.beltavex.soap.message.MessageImpl;

public class SOAPUtils {
	public static MessageFactory MESSAGEFACTORY_INSTANCE = null;
	static {
		// The factory property is set before newInstance so this class's own implementation is
		// chosen; it also changes the setting for the whole JVM.
		try {
			System.setProperty(
				"javax.xml.soap.MessageFactory",
				"org.beltavex.soap.message.MessageFactoryImpl");
			MESSAGEFACTORY_INSTANCE = MessageFactory.newInstance();
		} catch (Exception ex) {
		}
	}

	/**
	 * Changes a SOAP message in String format to
	 * SOAPMessage format
	 */
	public static SOAPMessage stringToSOAPMessage(String messageString) {
		// Uses the platform default encoding to turn the text into bytes.
		InputStream input = new ByteArrayInputStream(messageString.getBytes());
		return stringToSOAPMessage(input);
	}

	/**
	 * Changes a SOAP message in stream format to
	 * SOAPMessage format
	 */
	public static SOAPMessage stringToSOAPMessage(InputStream input) {
		MimeHeaders headers = new MimeHeaders();
		// The content type is always text/xml, so the input is read as a plain SOAP envelope and
		// not as a multipart message.
		headers.addHeader("content-type", "text/xml");

		try {
			SOAPMessage message = MESSAGEFACTORY_INSTANCE.createMessage(headers, input);
			// Written as read: indenting would change signed content.
			message.setProperty(MessageImpl.OUTPUT_INDENT, "false");
			return message;
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Provides a method for seeing what a SOAPElement looks like
	 * WARNING!  This is totally INCORRECT because it does not take into
	 * account things like encodings and such.
	 */
	private static String serializeStartTag(SOAPElement element) {
		String s = "";
		// Attribute and namespace values are written as they are, without escaping quotes or
		// ampersands.
		s += (element.getElementName()).getQualifiedName();

		Iterator namespaces = element.getNamespacePrefixes();
		while (namespaces.hasNext()) {
			String namespace = (String)namespaces.next();
			// A null or empty prefix is written as the default namespace declaration.
			if ((namespace == null) || (namespace.equals(""))) {
				s += " xmlns=\"";
			} else {
				s += " xmlns:" + namespace + "=\"";
			}
			s += element.getNamespaceURI(namespace);
			s += "\"";
		}

		Iterator attributes = element.getAllAttributes();
		while (attributes.hasNext()) {
			Name attribute = (Name)attributes.next();
			s += " " + attribute.getQualifiedName() + "=\"" + element.getAttributeValue(attribute) + "\"";
		}
		return s;
	}

	private static String serializeTree(SOAPElement element) {
		String s = "";
		Iterator childElements = element.getChildElements();
		if (!childElements.hasNext()) {
			s += "<" + serializeStartTag(element);
			s += "/>";
		} else {
			s += "<" + serializeStartTag(element);
			s += ">";
			while (childElements.hasNext()) {
				Object o = childElements.next();
				if (o instanceof Text) {
					s += ((Text)o).getData();
				} else {
					s += serializeTree((SOAPElement)o);
				}
			}
			s += "</" + element.getElementName().getQualifiedName() + ">";
		}
		return s;
	}

	private static String serializePackedTree(SOAPElement element) {
		String s = "";
		Iterator childElements = element.getChildElements();
		if (!childElements.hasNext()) {
			s += "<" + serializeStartTag(element);
			s += "/>";
		} else {
			s += "<" + serializeStartTag(element);
			s += ">";
			while (childElements.hasNext()) {
				Object o = childElements.next();
				if (o instanceof Text) {
					// Only this element's direct text is trimmed; child elements go through
					// serializeTree and keep their whitespace.
					s += ((Text)o).getData().trim();
				} else {
					s += serializeTree((SOAPElement)o);
				}
			}
			s += "</" + element.getElementName().getQualifiedName() + ">";
		}
		return s;
	}


	/**
	 * Changes a SOAPMessage to a String.
	 */
	public static String soapMessageToString(SOAPMessage message) {
		OutputStream output = new ByteArrayOutputStream();
		try {
			// Written as read: indenting would change signed content.
			message.setProperty(MessageImpl.OUTPUT_INDENT, "false");
			message.writeTo(output);
			// The bytes are decoded with the platform default encoding.
			return (output.toString());
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Changes a SOAPElement to a String, trimming its direct text content.
	 */
	public static String soapElementToPackedString(SOAPElement soapElement){
		return serializePackedTree(soapElement);
	}


}
