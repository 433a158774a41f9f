/*
 * Contract between the SOAP server and a wire protocol. As HTTPTransport shows, process fills a
 * MessageContext from the request held in a TransportContext, and postProcess writes the context's
 * response back. Both report failure as TransportException.
 */
package org.beltavex.soap.server.transport;

import org.beltavex.soap.server.MessageContext;

public interface Transport {
    /**
     * process the SoapMessage Receive
     */
    public void process(TransportContext transportContext, MessageContext messageContext)
            throws TransportException;
    public void postProcess(TransportContext transportContext, MessageContext messageContext)
            throws TransportException;
}
