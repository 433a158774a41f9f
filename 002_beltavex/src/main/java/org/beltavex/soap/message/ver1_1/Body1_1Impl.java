/*
 * SOAP 1.1 body that gives BodyImpl its 1.1 element name and builds the 1.1 fault and body-element
 * children. Every child is created in this body's owner document.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPFault;

import org.beltavex.soap.message.BodyImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

public final class Body1_1Impl extends BodyImpl {

    public Body1_1Impl(SOAPDocumentImpl ownerDocument, String prefix) {
        super(ownerDocument, NameImpl.createBody1_1Name(prefix));
    }

    protected SOAPFault createFault() {
        // The fault reuses the body's own prefix, so it is written in the same namespace prefix as
        // the body.
        return new Fault1_1Impl((SOAPDocumentImpl) getOwnerDocument(),
                getPrefix());
    }

    protected SOAPBodyElement createBodyElement(Name name) {
        return new BodyElement1_1Impl((SOAPDocumentImpl) getOwnerDocument(), name);
    }

    protected Name getFaultName() {
        // Passes a null prefix, so the fault name carries no prefix.
        return NameImpl.createFault1_1Name( null);
    }
}
