package org.beltavex.soap.message;

import java.io.OutputStream;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.beltavex.soap.util.i18n.Message;

/**
 * <p>
 * The implementation of the JAXM SOAPEnvelope interface. Subclasses provide
 * the header and body for the concrete SOAP version.
 */
public abstract class EnvelopeImpl extends ElementImpl implements
		SOAPEnvelope {

	/**
	 * Defaults for writeTo: no XML declaration, utf-8, no indentation; the package setters below
	 * override them.
	 */
	private String omitXmlDecl = "yes";
	private String charset = "utf-8";
	private String outputIndent = "no";

	/**
	 * create a SOAP envelope with the specified qualified name and init header
	 * and body through the createHeader and createBody.
	 * 
	 */
	protected EnvelopeImpl(SOAPDocumentImpl ownerDoc, Name name,
			boolean createHeader, boolean createBody) {
		this(ownerDoc, name);
		if (createHeader) {
			// The header is appended before the body, giving the order Header, Body; both reuse
			// the envelope's own prefix.
			appendChild(createHeader(getPrefix()));
		}
		if (createBody) {
			appendChild(createBody(getPrefix()));
		}
	}

	/**
	 * create a SOAP envelope with the specified qualified name
	 * 
	 */
	protected EnvelopeImpl(SOAPDocumentImpl ownerDoc, Name name) {
		super(ownerDoc, name);
	}

	/**
	 * Creates a <CODE>Name</CODE> object associated with the specified
	 * localName, prefix, and uri.
	 * 
	 * @param localName
	 *            a <CODE>String</CODE> giving the local name
	 * @param prefix
	 *            a <CODE>String</CODE> giving the prefix of the namespace
	 * @param uri
	 *            a <CODE>String</CODE> giving the URI of the namespace
	 * @return a <CODE>Name</CODE> object initialized with the given local
	 *         name, namespace prefix, and namespace URI
	 * @exception SOAPException
	 *                if a SOAP error occurs
	 * 
	 * @see Name
	 * @see NameImpl
	 * 
	 */
	public final Name createName(String localName, String prefix, String uri)
			throws SOAPException {

		return new NameImpl(localName, prefix, uri);

	}

	/**
	 * Creates a <CODE>Name</CODE> object initialized with the given local
	 * name. The namespace prefix and namespace URI are not set.
	 * 
	 * @param localName
	 *            a <CODE>String</CODE> giving the local name
	 * @return a <CODE>Name</CODE> object initialized with the given local
	 *         name
	 * @exception SOAPException
	 *                if a SOAP error occurs
	 * 
	 */
	public final Name createName(String localName) throws SOAPException {
		return new NameImpl(localName);
	}

	/**
	 * Returns the <CODE>SOAPHeader</CODE> object for this
	 * <CODE>SOAPEnvelope</CODE> object.
	 * 
	 * @return the header element or null if there is none
	 * @throws SOAPException
	 *             if there is a SOAP error
	 */
	public final SOAPHeader getHeader() throws SOAPException {

		// The first child with the header name is returned; any later duplicates are ignored.
		return (SOAPHeader) _getFirstChildElement(getHeaderName(null));
	}

	/**
	 * Returns the <CODE>SOAPBody</CODE> object for this
	 * <CODE>SOAPEnvelope</CODE> object.
	 * 
	 * @return the SOAPBody element or null if there is none
	 * @throws SOAPException
	 *             if there is a SOAP error
	 */
	public final SOAPBody getBody() throws SOAPException {
		return (SOAPBody) _getFirstChildElement(getBodyName(null));
	}

	/*
	 * Creates a <CODE>SOAPHeader</CODE> object and adds it as the first child
	 * of this <CODE>SOAPEnvelope</CODE> object. If this <CODE>SOAPEnvelope</CODE>
	 * object already contains a <CODE>SOAPHeader</CODE> object, this method
	 * throws a <CODE>SOAPException</CODE>.
	 */
	public final SOAPHeader addHeader() throws SOAPException {

		SOAPHeader header = getHeader();
		// An envelope may hold only one header.
		if (null != header) {
			throw new SOAPException(Message
					.getMessage("SAAJ_E_ENV_HEADER_EXIST"));
		}
		String prefix = getPrefix();
		header = createHeader(prefix);
		// The header goes before every existing child, even an existing body; with no children,
		// insertBefore(null) appends it.
		insertBefore(header, getFirstChild());
		return header;
	}

	/**
	 * Creates a <CODE>SOAPBody</CODE> object and adds it to this <CODE>SOAPEnvelope</CODE>
	 * object. If this <CODE>SOAPEnvelope</CODE> object already contains a
	 * <CODE>SOAPBody</CODE> object, this method throws a <CODE>SOAPException</CODE>.
	 */
	public final SOAPBody addBody() throws SOAPException {

		SOAPBody body = getBody();
		if (null != body) {
			throw new SOAPException(Message.getMessage("SAAJ_E_ENV_BODY_EXIST"));
		}
		String prefix = getPrefix();
		body = createBody(prefix);
		// The body goes after every existing child, so it follows any header.
		appendChild(body);
		return body;
	}

	/**
	 * generate a qualified name for SOAPHeader according to the different
	 * SOAP version.
	 * 
	 * @parm prefix the defined prefix for SOAPHeader
	 * @return the generated name for SOAP header element
	 */
	protected abstract Name getHeaderName(String prefix);

	/**
	 * generate a qulified name for SOAPBody according to the different SOAP
	 * version, body of the SOAP message.
	 * 
	 * @parm prefix the defined prefix for SOAPBody
	 * @return the generated name for SOAP body element
	 */
	protected abstract Name getBodyName(String prefix);

	/**
	 * generate a SOAPHeader according to the SOAP version
	 * 
	 * @parm prefix the defined prefix for SOAPHeader
	 * @return the generated SOAP header element
	 */
	protected abstract SOAPHeader createHeader(String prefix);

	/**
	 * generate a SOAPBoy according to the body of the SOAP message
	 * 
	 * @parm prefix the defined prefix for SOAPBody
	 * @return the generated SOAP body element
	 */
	protected abstract SOAPBody createBody(String prefix);

	final void setCharsetEncoding(String value) {
		charset = value;
	}

	final void setOmitXmlDecl(String value) {
		omitXmlDecl = value;
	}

	final void setOutputIndent(String value) {
		outputIndent = value;
	}

	final void writeTo(OutputStream out) throws SOAPException {
		try {
			// The output properties are applied on every call from the current fields.
			Transformer transformer = Utils.getTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
					omitXmlDecl);
			transformer.setOutputProperty(OutputKeys.ENCODING, charset);
			transformer.setOutputProperty(OutputKeys.INDENT, outputIndent);
			// Serializes the whole owner document, not just this element.
			transformer.transform(new DOMSource(getOwnerDocument()),
					new StreamResult(out));
		} catch (TransformerConfigurationException tce) {
			// Transformer failures are rethrown as SOAPException with the original cause kept.
			throw new SOAPException(Message.getMessage("SAAJ_E_TRANS_CONFIG"),
					tce);
		} catch (TransformerException te) {
			throw new SOAPException(Message.getMessage("SAAJ_E_TRANSFORM"), te);
		}
	}

}
