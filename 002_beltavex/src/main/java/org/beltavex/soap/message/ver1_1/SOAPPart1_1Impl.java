package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.SOAPEnvelope;

import org.beltavex.soap.message.SOAPPartImpl;

/**
 * SOAP 1.1 part: content type text/xml; a new envelope holds a header and a body.
 */
public final class SOAPPart1_1Impl extends SOAPPartImpl {

    protected String _getContentType() {
        // Called from the super constructor, so only a constant may be returned.
        return "text/xml";
    }

    protected SOAPEnvelope createEmptyEnvelope() {
        // Builds a new 1.1 envelope on the inherited document each time; nothing is cached.
        return new Envelope1_1Impl(document, null, true, true);
    }
}
