/*
 * Holds a SOAP message as MIME headers, one SOAP part and a list of attachment parts, and writes
 * it either as a bare envelope or as a multipart/related body. Parsing happens once, in the stream
 * constructor, which picks the SOAP 1.1 or 1.2 part from the Content-Type. A saveRequired flag
 * links changes to output: property and attachment changes set it, saveChanges recomputes the
 * Content-Type and SOAPAction headers and clears it, and writeTo always calls saveChanges first.
 * The multipart object is created by saveChanges, then filled and emptied around each write.
 */
package org.beltavex.soap.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParseException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.stream.StreamSource;

import org.beltavex.soap.message.ver1_1.SOAPPart1_1Impl;
import org.beltavex.soap.message.ver1_2.SOAPPart1_2Impl;
import org.beltavex.soap.util.i18n.Message;

public final class MessageImpl extends SOAPMessage {

	/**
	 * Property name that selects the version of a lazily created SOAP part; only "1.2" selects
	 * SOAP 1.2.
	 */
	public static final String SOAP_VERSION = 
			"org.beltavex.soap.soap-version";
	
	/**
	 * Property name; the value "true", in any case, makes saveChanges turn on indented envelope
	 * output.
	 */
	public static final String OUTPUT_INDENT = 
			"org.beltavex.soap.output-indent";
	
	private MimeHeaders headers;

	private SOAPPart soapPart;

	private List attachments;

	private MimeMultipart mpMsg;

	/**
	 * Names accepted by getProperty and setProperty; any other name throws.
	 */
	private Set properties;

	/**
	 * Current property values, seeded with defaults in initProperties.
	 */
	private Map propsUsed;

	/**
	 * Starts true, so the first writeTo always computes the headers.
	 */
	private boolean saveRequired = true;

	public MessageImpl() {
		headers = new MimeHeaders();
		soapPart = null;
		attachments = null;
		mpMsg = null;

		initProperties();
	}

	MessageImpl(MimeHeaders hds, InputStream input) throws SOAPException {
		// The given MimeHeaders object becomes the message's own headers and is not copied.
		headers = hds;
		initProperties();
		// Content-Type is required, and only its first value is parsed.
		String[] values = headers.getHeader("Content-Type");
		if (null == values || 0 == values.length)
			throw new SOAPException(
					Message.getMessage("SAAJ_E_MSG_ABSENT_CTYPE"));
		final String ctStr = values[0];
		ContentType ct = null;
		try {
			ct = new ContentType(ctStr);
		} catch (ParseException pe) {
			throw new SOAPException(
					Message.getMessage("SAAJ_E_MSG_UNABLE_PARSE_CTYPE"), pe);
		}
		String primaryType = ct.getPrimaryType();
		String subType = ct.getSubType();
		// text/xml means SOAP 1.1 and application/soap+xml means SOAP 1.2, matched
		// case-insensitively; in both cases the whole stream is the envelope.
		if ("text".equalsIgnoreCase(primaryType)
				&& "xml".equalsIgnoreCase(subType)) {
			soapPart = new SOAPPart1_1Impl();
			soapPart.setContent(new StreamSource(input));
		} else if ("application".equalsIgnoreCase(primaryType)
				&& "soap+xml".equalsIgnoreCase(subType)) {
			soapPart = new SOAPPart1_2Impl();
			soapPart.setContent(new StreamSource(input));
		} else if ("multipart".equalsIgnoreCase(primaryType)
				&& "related".equalsIgnoreCase(subType)) {
			String typeParam = ct.getParameter("type");
			// A multipart/related header without a type parameter is rejected as an invalid
			// message type.
			if (null == typeParam)
				throw new SOAPException(Message.getMessage(
						"SAAJ_E_MSG_INVALID_MSG_TYPE", ctStr));
			// The type parameter is lowercased and matched by prefix, so text may follow the media
			// type.
			if (typeParam.toLowerCase().startsWith("text/xml")) {
				soapPart = new SOAPPart1_1Impl();
			} else if (typeParam.toLowerCase().startsWith(
					"application/soap+xml")) {
				soapPart = new SOAPPart1_2Impl();
			} else {
				throw new SOAPException(Message.getMessage(
						"SAAJ_E_MSG_INVALID_SOAP_MIME_TYPE", typeParam));
			}
			try {
				// Wraps the open input stream and the original header value so MimeMultipart can
				// read the body and take its boundary from the content type.
				DataSource ds = new DataSource() {

					public InputStream getInputStream() {
						return input;
					}

					public OutputStream getOutputStream() {
						return null;
					}

					public String getContentType() {
						return ctStr;
					}

					public String getName() {
						return "";
					}

				};
				MimeMultipart msg = new MimeMultipart(ds);
				// Body part 0 is taken as the SOAP envelope, and every later part becomes an
				// attachment in order.
				MimeBodyPart soapMsg = (MimeBodyPart) msg.getBodyPart(0);
				soapPart.setContent(new StreamSource(soapMsg.getInputStream()));
				int partCount = msg.getCount();
				for (int i = 1; i < partCount; i++) {
					MimeBodyPart bp = (MimeBodyPart) msg.getBodyPart(i);
					AttachmentPartImpl attach = new AttachmentPartImpl();
					// A plain DataHandler over the part's data: javax.mail writes its own part handler only
					// from the part it came from, so the attachment could not be written into another message.
					DataHandler dh = new DataHandler(bp.getDataHandler().getDataSource());
					// Headers first: setDataHandler then replaces the copied Content-Type.
					Utils.copyMimeHeaders(bp, attach);
					attach.setDataHandler(dh);
					addAttachmentPart(attach);
				}
			} catch (MessagingException me) {
				throw new SOAPException(
						Message.getMessage("SAAJ_E_MSG_UNABLE_PARSE_MSG"), me);
			} catch (IOException ioe) {
				throw new SOAPException(
						Message.getMessage("SAAJ_E_MSG_UNABLE_PARSE_MSG"), ioe);
			}
		} else
			throw new SOAPException(Message.getMessage(
					"SAAJ_E_MSG_INVALID_MSG_TYPE", ctStr));
	}
	

	public final SOAPPart getSOAPPart() {
		if (null != soapPart)
			return soapPart;
		// The part is created only once, so a later SOAP_VERSION change has no effect after the
		// first call; any value other than "1.2", including the default "1.1", gives SOAP 1.1.
		String version = (String) propsUsed.get(SOAP_VERSION);
		if ("1.2".equals(version)) 
			soapPart = new SOAPPart1_2Impl();
		else 
		//default version
			soapPart = new SOAPPart1_1Impl();
		return soapPart;
	}

	public final Iterator getAttachments() {
		return null == attachments ? Utils.NULL_ITERATOR
				: attachments.iterator();
	}

	/**
	 * Filters lazily, keeping attachments whose hasHeaders accepts the given headers; remove acts
	 * on the underlying attachment list.
	 */
	public Iterator getAttachments(final MimeHeaders hds) {
		if (null == attachments)
			return Utils.NULL_ITERATOR;
		return new Iterator() {
			private Iterator iter = attachments.iterator();

			private MimeHeaders mheaders = hds;

			private Object nextAttach;

			public void remove() {
				iter.remove();
			}

			public boolean hasNext() {
				// A match found by hasNext is cached in nextAttach, so repeated hasNext calls do
				// not skip attachments.
				if (null == nextAttach)
					nextAttach = nextMatch();
				return null != nextAttach;
			}

			public Object next() {
				if (hasNext()) {
					Object ret = nextAttach;
					nextAttach = null;
					return ret;
				} else
					throw new NoSuchElementException();
			}

			Object nextMatch() {
				while (iter.hasNext()) {
					AttachmentPartImpl ap = (AttachmentPartImpl) iter.next();
					if (ap.hasHeaders(mheaders))
						return ap;
				}
				return null;
			}

		};
	}

	public final void setContentDescription(String description) {
		headers.setHeader("Content-Description", description);
	}

	public final boolean saveRequired() {
		return saveRequired;
	}

	public final SOAPHeader getSOAPHeader() throws SOAPException {
		return getSOAPPart().getEnvelope().getHeader();
	}

	public final void saveChanges() throws SOAPException {
		// Skipped entirely when nothing has flagged a change, so the headers from the last save
		// are reused.
		if (!saveRequired())
			return;

		String charset = (String) getProperty(
				SOAPMessage.CHARACTER_SET_ENCODING);
		String write = (String) getProperty(SOAPMessage.WRITE_XML_DECLARATION);
		String indent = (String) getProperty(OUTPUT_INDENT);
		
		EnvelopeImpl env = (EnvelopeImpl) getSOAPPart().getEnvelope();
		env.setCharsetEncoding(charset);
		// WRITE_XML_DECLARATION "true" means the declaration is written, so the omit setting is
		// its inverse.
		if ("true".equalsIgnoreCase(write))
			env.setOmitXmlDecl("no");
		else env.setOmitXmlDecl("yes");
		if ("true".equalsIgnoreCase(indent))
			env.setOutputIndent("yes");
		else env.setOutputIndent("no");


		// Without attachments, the Content-Type is the SOAP part's type plus a charset, so utf-8
		// gives `<type>; charset="utf-8"`; with attachments, it is the multipart type followed by
		// type="<SOAP part type>".
		StringBuffer buf = new StringBuffer(50);
		if (0 == countAttachments()) {
			buf.append(((SOAPPartImpl) getSOAPPart())._getContentType())
					.append("; charset=\"").append(charset).append('"');
		} else {
			// writeTo can rely on mpMsg existing, because adding an attachment sets saveRequired,
			// so the save inside writeTo reaches this line.
			initMPMsg();
			buf.append(mpMsg.getContentType()).append(';').append(
					"type=\"").append(
					((SOAPPartImpl) getSOAPPart())._getContentType()).append(
					'"');
		}
		headers.setHeader("Content-Type", buf.toString());
		
		// An absent SOAPAction header is set to a pair of double quotes, and an existing one is
		// left alone.
		String[] soapAction = headers.getHeader("SOAPAction");
		if (null == soapAction || 0 == soapAction.length)
			headers.setHeader("SOAPAction", "\"\"");

		saveRequired = false;
	}

	public final void setProperty(String property, Object value)
			throws SOAPException {
		if (!properties.contains(property))
			throw new SOAPException(Message.getMessage(
					"SAAJ_E_MSG_ILLEGAL_PROPERTY", property));
		propsUsed.put(property, value);
		saveRequired = true;
	}

	public final SOAPBody getSOAPBody() throws SOAPException {
		return getSOAPPart().getEnvelope().getBody();
	}

	public final MimeHeaders getMimeHeaders() {
		return headers;
	}

	public final void writeTo(OutputStream out) throws SOAPException,
			IOException {
		// saveChanges runs first so the headers and envelope output settings match the current
		// properties.
		saveChanges();
		if (0 == countAttachments()) {
			((EnvelopeImpl) getSOAPPart().getEnvelope()).writeTo(out);
		} else {
			try {
				// The multipart is filled for this write only and emptied afterwards, so a later
				// write does not add the parts twice.
				loadMPMsg();
				mpMsg.writeTo(out);
				unloadMPMsg();
			} catch (MessagingException me) {
				throw new SOAPException(Message
						.getMessage("SAAJ_E_MSG_UNABLE_OUTPUT"), me);
			} catch (IOException ioe) {
				throw new SOAPException(Message
						.getMessage("SAAJ_E_MSG_UNABLE_OUTPUT"), ioe);
			}
		}
	}

	public final int countAttachments() {
		return null == attachments ? 0 : attachments.size();
	}

	public final void removeAllAttachments() {
		if (null != attachments) {
			attachments.clear();
			saveRequired = true;
		}
	}

	public final Object getProperty(String property) throws SOAPException {
		if (!properties.contains(property))
			throw new SOAPException(Message
					.getMessage("SAAJ_E_MSG_ILLEGAL_PROPERTY"));
		return propsUsed.get(property);
	}

	public final AttachmentPart createAttachmentPart() {
		return new AttachmentPartImpl();
	}

	public final String getContentDescription() {
		return Utils.getFirstMimeHeader(headers, "Content-Description");
	}

	public final void addAttachmentPart(AttachmentPart attachmentPart) {
		if (null == attachmentPart)
			throw new IllegalArgumentException(Message
					.getMessage("SAAJ_E_NULL_ARG"));
		if (null == attachments)
			attachments = new ArrayList();
		attachments.add(attachmentPart);
		saveRequired = true;
	}

	/**
	 * Defaults are no XML declaration, utf-8, SOAP 1.1 and indented output.
	 */
	private void initProperties() {
		properties = new HashSet();
		properties.add(WRITE_XML_DECLARATION);
		properties.add(CHARACTER_SET_ENCODING);
		//an extension
		properties.add(SOAP_VERSION);
		//another extension
		properties.add(OUTPUT_INDENT);
		
		propsUsed = new HashMap(properties.size());
		propsUsed.put(WRITE_XML_DECLARATION, "false");
		propsUsed.put(CHARACTER_SET_ENCODING, "utf-8");
		propsUsed.put(SOAP_VERSION, "1.1");
		propsUsed.put(OUTPUT_INDENT, "true");
	}

	private MimeMultipart loadMPMsg() throws SOAPException {
		try {
			// The SOAP part always becomes body part 0, followed by the attachments in list order,
			// which is the layout the stream constructor reads.
			mpMsg.addBodyPart(((SOAPPartImpl) getSOAPPart()).getMimePart());
			Iterator iter = getAttachments();
			while (iter.hasNext())
				mpMsg.addBodyPart(((AttachmentPartImpl) iter.next())
						.getMimePart());
		} catch (MessagingException me) {
			throw new SOAPException(Message.getMessage(
					"SAAJ_E_MSG_UNABLE_TO_MULTIPART"), me);
		}
		return mpMsg;
	}

	private void unloadMPMsg() throws SOAPException {
		try {
			int partCount = mpMsg.getCount();
			// Removes index 0 partCount times, because each removal shifts the remaining parts
			// down.
			for (int i = 0; i < partCount; i++)
				mpMsg.removeBodyPart(0);
		} catch (MessagingException me) {
			throw new SOAPException(me);
		}
	}

	private void initMPMsg() {
		if (null == mpMsg) {
			mpMsg = new MimeMultipart("related");
		}
	}

}
