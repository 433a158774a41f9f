package org.beltavex.soap.message;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPFaultElement;

/**
 * Base of the elements a SOAP fault holds (code, string/reason, actor/node/role, detail).
 */
public class FaultElementImpl extends ElementImpl implements SOAPFaultElement {

	/**
	 * Subclasses such as FaultRole1_2Impl pass a name already built for their SOAP version.
	 */
	public FaultElementImpl(SOAPDocumentImpl ownerDoc, Name name) {
		super(ownerDoc, name);
	}
}
