package org.beltavex.soap.message;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBodyElement;

/**
 * Base of the entries a SOAP body holds, faults included.
 */
public class BodyElementImpl extends ElementImpl implements SOAPBodyElement {

	/**
	 * The owner document and name are passed to ElementImpl unchanged; this class adds no state.
	 */
	public BodyElementImpl(SOAPDocumentImpl ownerDoc, Name name) {
		super(ownerDoc, name);
	}
}
