/*
 * Constructs SOAP 1.2 body entries. The package-private constructor passes the owner document and
 * name on to the shared body element base.
 */
package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.Name;

import org.beltavex.soap.message.BodyElementImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

/**
 * An entry of a SOAP 1.2 body.
 */
final class BodyElement1_2Impl extends BodyElementImpl {

    BodyElement1_2Impl(final SOAPDocumentImpl ownerDoc, final Name name) {
        super(ownerDoc, name);
    }

}
