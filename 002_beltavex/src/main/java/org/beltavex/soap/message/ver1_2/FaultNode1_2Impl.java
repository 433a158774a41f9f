/*
 * Wraps the SOAP 1.2 Node element, whose text is its only state; the package-private accessors let
 * Fault1_2Impl store and read the actor string there.
 */
package org.beltavex.soap.message.ver1_2;

import org.beltavex.soap.message.FaultElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

public final class FaultNode1_2Impl extends FaultElementImpl {

    public FaultNode1_2Impl(final SOAPDocumentImpl ownerDoc, final String prefix) {
        super(ownerDoc, NameImpl.createFaultNode1_2Name(prefix));
    }

    final void setFaultNodeValue(final String node) {
        setValue(node);
    }

    final String getFaultNodeValue() {
        return getValue();
    }

}
