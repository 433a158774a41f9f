package org.beltavex.soap.client;

import java.util.Iterator;

import javax.activation.DataHandler;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;

/**
 * The service the client tests call (WSDL: ClientService.wsdl); attach is document-style.
 */
public class ClientService {
    public String echo(String text) {
        return "echo " + text;
    }

    public int fail(int code) {
        throw new IllegalStateException("failed with " + code);
    }

    /** Leaves the text where the one-way test can see it. */
    public void note(String text) {
        System.setProperty("beltavex.client.note", text);
    }

    /** Answers with the request element holding the value of the first header entry, and the first attachment replaced by one about it. */
    public SOAPElement[] attach(DataHandler[] attachments, SOAPElement[] elements) throws Exception {
        // elements[0] is a child of the Body, so two steps up reach the envelope.
        SOAPEnvelope envelope = (SOAPEnvelope) elements[0].getParentElement().getParentElement();
        SOAPElement header = first(envelope.getHeader().getChildElements());
        // The array slot is replaced rather than the content changed; the response carries the new
        // attachment.
        attachments[0] = new DataHandler("got " + attachments[0].getContent(), "text/plain");
        elements[0].addTextNode(header.getValue());
        return elements;
    }

    /** The first element among the nodes. */
    public static SOAPElement first(Iterator nodes) {
        Object node = nodes.next();
        // Non-element nodes such as whitespace text are skipped. If no element follows, next()
        // throws NoSuchElementException.
        return node instanceof SOAPElement ? (SOAPElement) node : first(nodes);
    }
}
