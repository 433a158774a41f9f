/*
 * Builds the SOAP 1.2 fault Detail element under a name made from the given prefix. It overrides
 * the createDetailEntry hook of the detail base so that added entries become 1.2 detail entries.
 */
package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;

import org.beltavex.soap.message.DetailImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

/**
 * SOAP 1.2 fault Detail element; entries are created as 1.2 detail entries.
 */
public final class Detail1_2Impl extends DetailImpl {

    public Detail1_2Impl(final SOAPDocumentImpl ownerDoc, final String prefix) {
        super(ownerDoc, NameImpl.createFaultDetail1_2Name(prefix));
    }

    /**
     * Entries are built on this element's own owner document, which keeps them in the same message
     * document.
     */
    @Override
    protected DetailEntry createDetailEntry(final Name name) {
        return new DetailEntry1_2Impl((SOAPDocumentImpl) getOwnerDocument(), name);
    }

}
