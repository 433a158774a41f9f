/*
 * Gives the generic envelope its SOAP 1.2 names and child classes. The constructor passes the 1.2
 * envelope name and the header and body flags to the base class, and the four hooks below supply
 * the names and instances. Each instance is bound to this envelope's owner document.
 */
package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPHeader;

import org.beltavex.soap.message.EnvelopeImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

public final class Envelope1_2Impl extends EnvelopeImpl {

    /**
     * The public entry point creates the envelope without a header or a body.
     */
    public Envelope1_2Impl(final SOAPDocumentImpl ownerDoc, final String prefix) {
        this(ownerDoc, prefix, false, false);
    }

    /**
     * Both flags are handed unchanged to the base constructor.
     */
    Envelope1_2Impl(final SOAPDocumentImpl ownerDoc, final String prefix, final boolean createHeader, final boolean createBody) {
        super(ownerDoc, NameImpl.createEnvelope1_2Name(prefix), createHeader, createBody);
    }

    @Override
    protected Name getBodyName(final String prefix) {
        return NameImpl.createBody1_2Name(prefix);
    }

    @Override
    protected Name getHeaderName(final String prefix) {
        return NameImpl.createHeader1_2Name(prefix);
    }

    @Override
    protected SOAPHeader createHeader(final String prefix) {
        return new Header1_2Impl((SOAPDocumentImpl) getOwnerDocument(), prefix);
    }

    @Override
    protected SOAPBody createBody(final String prefix) {
        return new Body1_2Impl((SOAPDocumentImpl) getOwnerDocument(), prefix);
    }

}
