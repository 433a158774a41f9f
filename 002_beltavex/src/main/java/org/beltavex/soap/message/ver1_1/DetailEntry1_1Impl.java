/*
 * Constructs SOAP 1.1 fault detail entries. They extend the plain element base, not the fault
 * element base, and the constructor only forwards the owner document and name.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;

import org.beltavex.soap.message.ElementImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

/**
 * An entry of a SOAP 1.1 fault detail.
 */
final class DetailEntry1_1Impl extends ElementImpl implements DetailEntry {

    DetailEntry1_1Impl(SOAPDocumentImpl ownerDoc, Name name) {
        super(ownerDoc, name);
    }
}
