/*
 * Builds the SOAP 1.1 header element under a name made from the given prefix. Through the base's
 * createHeaderElement hook, each entry added to it becomes a 1.1 header element.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPHeaderElement;

import org.beltavex.soap.message.HeaderImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

/**
 * SOAP 1.1 header; its entries are 1.1 header elements (actor attribute).
 */
public final class Header1_1Impl extends HeaderImpl {

    public Header1_1Impl(SOAPDocumentImpl ownerDoc, String prefix) {
        super(ownerDoc, NameImpl.createHeader1_1Name(prefix));
    }

    /**
     * A new entry is built on this header's own owner document, so it belongs to the same message
     * document as the header.
     */
    protected SOAPHeaderElement createHeaderElement(Name name) {
        return new HeaderElement1_1Impl((SOAPDocumentImpl) getOwnerDocument(), name);
    }
}
