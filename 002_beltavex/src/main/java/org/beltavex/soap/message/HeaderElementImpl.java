/*
 * Base for SOAP header entries that reads and writes the actor (or role) and mustUnderstand
 * attributes; subclasses supply each attribute's qualified name from the envelope namespace
 * prefix.
 */
package org.beltavex.soap.message;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeaderElement;

public abstract class HeaderElementImpl extends ElementImpl
		implements
			SOAPHeaderElement {

	protected HeaderElementImpl(SOAPDocumentImpl ownerDoc, Name name) {
		super(ownerDoc, name);
	}

	public final void setActor(String actorURI) {
		// A SOAPException from building the name or adding the attribute is caught and discarded,
		// so callers never see an error here.
		try {
			Name name = getAttrRoleOrActorName(_getSOAPEnvPrefix());
			addAttribute(name, actorURI);
		} catch (SOAPException soape) {
			// never throw SOAPException.
		}
	}

	public final String getActor() {
		return getAttributeValue(
				getAttrRoleOrActorName(_getSOAPEnvPrefix()));
	}

	public final void setMustUnderstand(boolean mustUnderstand) {
		try {
			Name name = getAttrMustUnderstandName(_getSOAPEnvPrefix());
			if (mustUnderstand)
				addAttribute(name, "true");
			else addAttribute(name, "false");
		} catch (SOAPException soape) {
			// never throw SOAPException.
		}
	}

	public final boolean getMustUnderstand() {
		String value = getAttributeValue(
				getAttrMustUnderstandName(_getSOAPEnvPrefix()));
		// Both "true" and "1" count as set; an absent attribute or any other value reads as false.
		return "true".equals(value) || "1".equals(value);
	}

	protected abstract Name getAttrRoleOrActorName(String prefix);

	protected abstract Name getAttrMustUnderstandName(String prefix);
}
