package org.beltavex.soap.server;

import javax.activation.DataHandler;
import javax.xml.soap.SOAPElement;

/**
 * A document-style test service (WSDL: DocService.wsdl).
 */
public class DocService {
    /** Answers with the elements of the request. */
    public SOAPElement[] echo(SOAPElement[] elements) {
        return elements;
    }

    /** Answers with the request elements and an attachment that tells the first one's text. */
    public SOAPElement[] attach(DataHandler[] attachments, SOAPElement[] elements)
            throws java.io.IOException {
        // Replaces only the first attachment; the rest go back unchanged. An empty array throws
        // ArrayIndexOutOfBoundsException.
        attachments[0] = new DataHandler("got " + attachments[0].getContent(), "text/plain");
        return elements;
    }
}
