/*
 * Builds the SOAP 1.2 header element under a name made from the given prefix. Through the base's
 * createHeaderElement hook, each entry added to it becomes a 1.2 header element.
 */
package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPHeaderElement;

import org.beltavex.soap.message.HeaderImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

/**
 * SOAP 1.2 header; its entries are 1.2 header elements (role and relay attributes).
 */
public final class Header1_2Impl extends HeaderImpl {

    public Header1_2Impl(final SOAPDocumentImpl ownerDoc, final String prefix) {
        super(ownerDoc, NameImpl.createHeader1_2Name(prefix));
    }

    /**
     * A new entry is built on this header's own owner document, so it belongs to the same message
     * document as the header.
     */
    @Override
    protected SOAPHeaderElement createHeaderElement(final Name name) {
        return new HeaderElement1_2Impl((SOAPDocumentImpl) getOwnerDocument(), name);
    }

}
