/*
 * Adds the SOAP 1.2 relay attribute to header elements and gives the base class the 1.2 role and
 * mustUnderstand attribute names.
 */
package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.Name;

import org.beltavex.soap.message.HeaderElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

final class HeaderElement1_2Impl extends HeaderElementImpl {

    HeaderElement1_2Impl(final SOAPDocumentImpl ownerDoc, final Name name) {
        super(ownerDoc, name);
    }

    public void setRelay(final boolean relay) {
        // Passing false returns early, so any relay attribute already present stays in place.
        if (!relay) {
            return;
        }
        Name name = NameImpl.createAttr_Relay1_2Name(_getSOAPEnvPrefix());
        setAttributeNS(name.getURI(), name.getQualifiedName(), "true");
    }

    public boolean getRelay() {
        String value = getAttributeValue(NameImpl.createAttr_Relay1_2Name(_getSOAPEnvPrefix()));
        // Both lexical true forms, "true" and "1", count as true; an absent attribute or any other
        // value reads as false.
        return "true".equals(value) || "1".equals(value);
    }

    @Override
    protected Name getAttrRoleOrActorName(final String prefix) {
        return NameImpl.createAttr_Role1_2Name(prefix);
    }

    @Override
    protected Name getAttrMustUnderstandName(final String prefix) {
        return NameImpl.createAttr_MustUnderstand1_2Name(prefix);
    }

}
