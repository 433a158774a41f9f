/*
 * Adapts a SecurityTokenReference to the XKeyType form so it can be written as a ds:KeyInfo child.
 * Its element comes straight from the reference.
 */
package org.beltavex.soap.soapsec.securitytoken;

import org.beltavex.soap.soapsec.SOAPException;
import org.beltavex.xdsec.syntax.keyinfo.XKeyType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Puts a wsse:SecurityTokenReference into a ds:KeyInfo.
 */
public class SecurityTokenReferenceKeyType implements XKeyType {

	private SecurityTokenReference reference = null;

	public SecurityTokenReferenceKeyType(SecurityTokenReference reference) {
		this.reference = reference;
	}

	public Element toElement(Document doc) {
		try {
			return reference.toElement(doc);
		} catch (SOAPException ex) {
			// This toElement declares no checked exception, so the reference's SOAPException is
			// rethrown unchecked, keeping its message and cause.
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}
}
