package org.beltavex.soap.message;

import java.util.Locale;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Document;

/**
 * SOAP body, based on {@link org.beltavex.soap.message.ElementImpl}
 */
public abstract class BodyImpl extends ElementImpl
	implements SOAPBody{
	/**
	 * constructor
	 * @param ownerDoc {@link org.beltavex.soap.message.SOAPDocumentImpl}
	 * @param bodyName {@link javax.xml.soap.Name}
	 */
	protected BodyImpl(SOAPDocumentImpl ownerDoc, Name bodyName) {
		super(ownerDoc, bodyName);
	}

	/**
	 * add a {@link javax.xml.soap.SOAPFault}
	 * @return the SOAPFault
	 * @throws SOAPException if there is an error in creating the SOAPFault
	 */
	public final SOAPFault addFault() throws SOAPException {
		// A body holds at most one fault; both overloads below go through this check.
		if(hasFault())
			throw new SOAPException(Message.getMessage("SAAJ_E_BODY_FAULT_EXIST"));
		return (SOAPFault)appendChild(createFault());
	}

	/**
	 * add a {@link javax.xml.soap.SOAPFault}
	 * @param faultCode {@link javax.xml.soap.Name}
	 * @param faultString {@link String}
	 * @param locale {@link java.util.Locale}
	 * @return the SOAPFault
	 * @throws SOAPException if there is an error in creating the SOAPFault
	 */
	public final SOAPFault addFault(
		Name faultCode,
		String faultString,
		Locale locale)throws SOAPException {
		SOAPFault fault = addFault();
		fault.setFaultCode(faultCode);
		fault.setFaultString(faultString, locale);
		return fault;
	}

	/**
	 * add a {@link javax.xml.soap.SOAPFault}
	 * @param faultCode {@link javax.xml.soap.Name}
	 * @param faultString {@link String}
	 * @return the SOAPFault
	 * @throws SOAPException if there is an error in creating the SOAPFault
	 */
	public final SOAPFault addFault(Name faultCode, String faultString)
		throws SOAPException {
		SOAPFault fault = addFault();
		fault.setFaultCode(faultCode);
		fault.setFaultString(faultString);
		return fault;
	}

	/**
	 *
	 * @return true if the body contains a fault
	 */
	public final boolean hasFault() {
		// Finds a fault only as a direct child named by getFaultName.
		SOAPFault fault = (SOAPFault)_getFirstChildElement(getFaultName());
		return null != fault;
	}

	/**
	 *
	 * @return {@link javax.xml.soap.SOAPFault}
	 */
	public final SOAPFault getFault() {
		return (SOAPFault)_getFirstChildElement(getFaultName());
	}

	/**
	 * add a SOAPBodyElement
	 * @param name {@link javax.xml.soap.Name}
	 * @return the SOAPBodyElement
	 * @throws SOAPException if there is an error in creating the SOAPBodyElement
	 */
	public final SOAPBodyElement addBodyElement(javax.xml.soap.Name name) throws SOAPException {
		SOAPBodyElement bodyEle = createBodyElement(name);
		appendChild(bodyEle);
		return bodyEle;
	}

	/**
	 * add a SOAPBodyElement
	 * @param document {@link org.w3c.dom.Document}
	 * @return the SOAPBodyElement
	 * @throws SOAPException if there is an error in creating the SOAPBodyElement
	 */
	public final SOAPBodyElement addDocument(Document document) throws SOAPException {
		// Deep import into this body's document. The cast fails before appendChild runs, leaving
		// the body unchanged, if the imported node is not a SOAPBodyElement.
		SOAPBodyElement e = (SOAPBodyElement)getOwnerDocument().importNode(document.getDocumentElement(), true);
		appendChild(e);
		return e;
	}

	/**
	 * create a SOAPFault
	 * @return the SOAPFault
	 */
	protected abstract SOAPFault createFault();

	/**
	 * create a SOAPBodyElement
	 * @param name {@link javax.xml.soap.Name}
	 * @return the SOAPBodyElement
	 */
	protected abstract SOAPBodyElement createBodyElement(Name name);

	/**
	 *
	 * @return {@link javax.xml.soap.Name}
	 */
	protected abstract Name getFaultName();
}
