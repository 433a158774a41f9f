package org.beltavex.soap.message.ver1_2;

import org.beltavex.soap.message.FaultElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

/**
 * Fault Role element; its text content is the role value.
 */
public final class FaultRole1_2Impl extends FaultElementImpl {

    public FaultRole1_2Impl(final SOAPDocumentImpl ownerDoc, final String prefix) {
        // Only the prefix varies; the element name always comes from createFaultRole1_2Name.
        super(ownerDoc, NameImpl.createFaultRole1_2Name(prefix));
    }

}
