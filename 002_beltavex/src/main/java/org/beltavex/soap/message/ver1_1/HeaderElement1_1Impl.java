/*
 * SOAP 1.1 header element that supplies HeaderElementImpl with the 1.1 actor and mustUnderstand
 * attribute names for a given prefix.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.Name;

import org.beltavex.soap.message.HeaderElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

final class HeaderElement1_1Impl extends HeaderElementImpl {

    HeaderElement1_1Impl(SOAPDocumentImpl ownerDoc, Name name) {
        super(ownerDoc, name);
    }

    protected Name getAttrRoleOrActorName(String prefix) {
        return NameImpl.createAttr_Actor1_1Name(prefix);
    }

    protected Name getAttrMustUnderstandName(String prefix) {
        return NameImpl.createAttr_MustUnderstand1_1Name(prefix);
    }

}
