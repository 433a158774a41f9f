/*
 * Constructs SOAP 1.1 body entries. The package-private constructor passes the owner document and
 * name on to the shared body element base.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.Name;

import org.beltavex.soap.message.BodyElementImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

/**
 * An entry of a SOAP 1.1 body.
 */
final class BodyElement1_1Impl extends BodyElementImpl {

    BodyElement1_1Impl(SOAPDocumentImpl ownerDoc, Name name) {
        super(ownerDoc, name);
    }
}
