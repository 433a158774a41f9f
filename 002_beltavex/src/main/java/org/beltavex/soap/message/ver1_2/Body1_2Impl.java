/*
 * Supplies the SOAP 1.2 body: the base body class calls these hooks, and each one builds a 1.2
 * fault or body element in the same owner document, with the fault taking the body's own prefix.
 */
package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPFault;

import org.beltavex.soap.message.BodyImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

public final class Body1_2Impl extends BodyImpl {

    public Body1_2Impl(final SOAPDocumentImpl ownerDocument, final String prefix) {
        super(ownerDocument, NameImpl.createBody1_2Name(prefix));
    }

    protected SOAPFault createFault() {
        return new Fault1_2Impl((SOAPDocumentImpl) getOwnerDocument(), getPrefix());
    }

    @Override
    protected SOAPBodyElement createBodyElement(final Name name) {
        return new BodyElement1_2Impl((SOAPDocumentImpl) getOwnerDocument(), name);
    }

    /**
     * This name is built with a null prefix, unlike createFault, which passes the body's prefix.
     */
    protected Name getFaultName() {
        return NameImpl.createFault1_2Name(null);
    }

}
