package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.SOAPEnvelope;

import org.beltavex.soap.message.SOAPPartImpl;

/**
 * SOAP 1.2 part: content type application/soap+xml; a new envelope holds a header and a body.
 */
public final class SOAPPart1_2Impl extends SOAPPartImpl {

    @Override
    protected String _getContentType() {
        // Called from the super constructor, so only a constant may be returned.
        return "application/soap+xml";
    }

    @Override
    protected SOAPEnvelope createEmptyEnvelope() {
        // A new Envelope1_2Impl is built on the inherited document at each call; nothing is
        // cached.
        return new Envelope1_2Impl(document, null, true, true);
    }

}
