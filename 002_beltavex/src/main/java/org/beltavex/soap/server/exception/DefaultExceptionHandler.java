/*
 * Turns a Throwable raised while serving a request into a SOAP 1.1 fault response and stores it as
 * the context's response message. process builds a new message from the shared factory and keeps
 * its part, envelope and body in fields. One of the two fault builders then fills in the fault
 * code, the fault string and one detail entry per link of the exception chain. The builders read
 * the envelope field, so they only work after process has set it, and two threads sharing one
 * instance would overwrite each other's fields.
 */
package org.beltavex.soap.server.exception;

import java.io.IOException;

import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.util.SOAPUtils;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

public class DefaultExceptionHandler implements ExceptionHandler {

	/**
	 * The four SOAP 1.1 fault code local names accepted as given; setSOAPFault_11 replaces any
	 * other code from a SOAPFaultException with Server.
	 */
	public static final String CODE_11_SERVER = "Server";

	public static final String CODE_11_CLIENT = "Client";

	public static final String CODE_11_MUSTUNDERSTAND = "MustUnderstand";

	public static final String CODE_11_VERSIONMISMATCH = "VersionMismatch";

	public static final String NAME_PREFIX = "";

	public static final String NAME_SPACE_URI = "";

	private static Log log = LogFactory.getLog(DefaultExceptionHandler.class
			.getName());

	/**
	 * Together with the next three fields, this is reassigned on every call to process and holds
	 * the message last built.
	 */
	private MessageFactory messageFactory;

	private SOAPMessage message;

	private SOAPPart soapPart;

	private SOAPEnvelope envelope;

	private SOAPBody body;

	private void setSOAPFault_11(SOAPFaultException ex, SOAPFault fault)
			throws SOAPException {

		if (null == ex)
			return;

		// 故障代码
		String faultCode = ex.getCode();

		// A code outside the four constants falls back to Server, e.g. "Timeout" becomes "Server";
		// getCode must not return null, since equals is called on it.
		if (!faultCode.equals(CODE_11_SERVER)
				&& !faultCode.equals(CODE_11_CLIENT)
				&& !faultCode.equals(CODE_11_MUSTUNDERSTAND)
				&& !faultCode.equals(CODE_11_VERSIONMISMATCH)
				) {

			faultCode = CODE_11_SERVER;
		}

		// The code is qualified with the envelope's own prefix, e.g. if the prefix is env, Client
		// becomes env:Client.
		fault.setFaultCode(envelope.getElementName().getPrefix() + ":"
				+ faultCode);

		// 故障消息
		fault.setFaultString(null == ex.getMessage() ? "Unknown Error" : ex
				.getMessage());

		// 故障详细信息
		Detail detail = fault.addDetail();
		detail.addNamespaceDeclaration(NAME_PREFIX, NAME_SPACE_URI);

		// Entries are numbered from 1 in chain order and written as the ExpNo attribute.
		int i = 1;
		DetailEntry detailEntry;
		// add detail entry
		for (Throwable cause = ex; null != cause;) {
			Name name = envelope.createName("Exception", NAME_PREFIX,
					NAME_SPACE_URI);
			detailEntry = detail.addDetailEntry(name);
			detailEntry.addAttribute(envelope.createName("ExpNo"), Integer
					.toString(i));
			detailEntry.addAttribute(envelope.createName("ExpName"), cause
					.getClass().getName());
			detailEntry.addAttribute(envelope.createName("Message"), null == cause.getMessage() ? "Unknown Error" : cause
					.getMessage());

			// The walk follows getCause only through ServerInternalException and stops at the
			// first other type, e.g. a ServerInternalException wrapping an IOException gives ExpNo
			// 1 and 2 and ends there, whatever the IOException's own cause is.
			cause = (cause instanceof ServerInternalException) ? ((ServerInternalException) cause)
					.getCause()
					: null;
			i++;
		}

	}

	/**
	 * Same layout as setSOAPFault_11, for exceptions that carry no fault code of their own, so the
	 * code is always Server.
	 */
	private void setSOAPFault_11_1(Throwable ex, SOAPFault fault)
			throws SOAPException {

		if (null == ex)
			return;

		// 故障代码
		fault.setFaultCode(
				envelope.getElementName().getPrefix() + ":" + CODE_11_SERVER);

		// 故障消息
		fault.setFaultString(null == ex.getMessage() ? "Unknown Error" : ex
				.getMessage());

		// 故障详细信息
		Detail detail = fault.addDetail();
		detail.addNamespaceDeclaration(NAME_PREFIX, NAME_SPACE_URI);

		int i = 1;
		DetailEntry detailEntry;
		// add detail entry
		for (Throwable cause = ex; null != cause;) {
			Name name = envelope.createName("Exception", NAME_PREFIX,
					NAME_SPACE_URI);
			detailEntry = detail.addDetailEntry(name);
			detailEntry.addAttribute(envelope.createName("ExpNo"), Integer
					.toString(i));
			detailEntry.addAttribute(envelope.createName("ExpName"), cause
					.getClass().getName());
			detailEntry.addAttribute(envelope.createName("Message"), null == cause.getMessage() ? "Unknown Error" : cause
					.getMessage());

			cause = (cause instanceof ServerInternalException) ? ((ServerInternalException) cause)
					.getCause()
					: null;
			i++;
		}

	}

	private void setSOAPFault_12(Throwable ex, SOAPFault fault) {

	}

	private void recordLog(Throwable ex) {
		log.error(ex.getMessage(), ex);
	}

	public void process(Throwable ex, MessageContext msgContext) {

		try {

			if ((null == ex) || (null == msgContext))
				return;

			messageFactory = SOAPUtils.MESSAGEFACTORY_INSTANCE;

			message = messageFactory.createMessage();

			// These properties make writeTo emit UTF-8 with an XML declaration.
			message.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "UTF-8");
			message.setProperty(SOAPMessage.WRITE_XML_DECLARATION, "true");

			soapPart = message.getSOAPPart();

			envelope = soapPart.getEnvelope();

			body = envelope.getBody();

			// Setting up the Fault
			SOAPFault fault;
			// A fault already in the body is reused, so the body never ends up with two.
			if (null != body.getFault())
				fault = body.getFault();
			else
				fault = body.addFault();

			// Only a SOAPFaultException supplies its own code; any other Exception becomes a
			// Server fault, and a Throwable that is not an Exception leaves the fault empty while
			// the message is still returned.
			if (ex instanceof SOAPFaultException) {
				setSOAPFault_11((SOAPFaultException) ex, fault);
			} else if (ex instanceof Exception) {
				setSOAPFault_11_1(ex, fault);
			}

			// saveChanges must follow all edits so that the written and stored message reflect
			// them.
			message.saveChanges();

			try {
				message.writeTo(System.out);
			} catch (IOException ioError) {
			} catch (SOAPException ex2) {
			}

			msgContext.setResponseMessage(message);

			recordLog(ex);

		} catch (SOAPException ex2) {
			// When building the fault fails, both the original error and the SOAP error are logged
			// and this call sets no response message.
			recordLog(ex);
			recordLog(ex2);
		}
	}

}
