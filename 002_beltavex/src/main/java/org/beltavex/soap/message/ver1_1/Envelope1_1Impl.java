/*
 * SOAP 1.1 envelope that supplies EnvelopeImpl with 1.1 names and builds 1.1 header and body
 * children in its own owner document. The public constructor passes false for both creation flags;
 * the package-private one lets callers in this package choose whether a header and a body are
 * created at construction.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPHeader;

import org.beltavex.soap.message.EnvelopeImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

public final class Envelope1_1Impl extends EnvelopeImpl {

    public Envelope1_1Impl(SOAPDocumentImpl ownerDoc, String prefix){
        this(ownerDoc, prefix, false, false);
    }
    
    Envelope1_1Impl(SOAPDocumentImpl ownerDoc, String prefix, 
                    boolean createHeader, boolean createBody) {
        super(ownerDoc, NameImpl.createEnvelope1_1Name(prefix), 
                createHeader, createBody);
    }
    
    /**
     * Each name and child factory takes the prefix as an argument, so the envelope, header and
     * body can share one prefix.
     */
    protected Name getBodyName(String prefix) {
        return NameImpl.createBody1_1Name(prefix);
    }

    protected Name getHeaderName(String prefix) {
        return NameImpl.createHeader1_1Name(prefix);
    }

    protected SOAPHeader createHeader(String prefix) {
        return new Header1_1Impl((SOAPDocumentImpl) getOwnerDocument(), prefix);
    }

    protected SOAPBody createBody(String prefix) {
        return new Body1_1Impl((SOAPDocumentImpl) getOwnerDocument(), prefix);
    }

}
