/*
 * Deploys DocService without type mappings and checks two document-style calls. An echo must
 * return its body element unchanged with status 200. A multipart request built with SAAJ must get
 * a reply that, parsed back into a SOAPMessage, has the attach element in its body and two
 * attachments in order: the replaced one first, the untouched one second.
 */
package org.beltavex.soap.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.util.SOAPUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Document-style calls, SOAPElement[] m(SOAPElement[]) and the form with DataHandler[]
 * that takes and gives MIME attachments.
 */
public class DocServiceTest {
    @BeforeClass
    public static void deploy() throws Exception {
        WSTestSupport.start();
        // Passing null for type mappings leaves the TypeMappings element out of the WSDD.
        WSTestSupport.drop("DocService", WSTestSupport.wsar("DocService", WSTestSupport.wsdd(
                "DocService", DocService.class.getName(), null), "DocService.wsdl", DocService.class));
    }

    @Test
    public void echoesTheBodyElements() throws Exception {
        String[] answer = WSTestSupport.soap("/DocService",
                "<d:echo xmlns:d='urn:doc'><d:text>hello</d:text></d:echo>");
        assertEquals(answer[2], "200", answer[0]);
        // The \s* parts allow whitespace the server may put around the echoed child element.
        assertTrue(answer[2], answer[2].matches("(?s).*<d:echo[^>]*>\\s*<d:text>hello</d:text>\\s*</d:echo>.*"));
    }

    @Test
    public void takesAndGivesAttachments() throws Exception {
        SOAPMessage request = SOAPUtils.MESSAGEFACTORY_INSTANCE.createMessage();
        request.getSOAPBody().addChildElement("attach", "d", "urn:doc").addTextNode("x");
        // Two text attachments in this order. The service's attach method replaces the first with
        // a DataHandler reading "got " plus its content and leaves the second as it is.
        request.addAttachmentPart(request.createAttachmentPart("sent", "text/plain"));
        request.addAttachmentPart(request.createAttachmentPart("kept", "text/plain"));
        // saveChanges fills in the multipart Content-Type header with its boundary, which is read
        // below and sent along with the written body.
        request.saveChanges();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        request.writeTo(body);
        String[] answer = WSTestSupport.http("/DocService",
                request.getMimeHeaders().getHeader("Content-Type")[0], body.toByteArray());
        assertEquals(answer[2], "200", answer[0]);

        // The reply's Content-Type, boundary included, is what lets SAAJ split the multipart body
        // into the envelope and its attachments.
        MimeHeaders headers = new MimeHeaders();
        headers.addHeader("Content-Type", answer[1]);
        SOAPMessage response = SOAPUtils.MESSAGEFACTORY_INSTANCE.createMessage(headers,
                new ByteArrayInputStream(answer[2].getBytes("UTF-8")));
        assertEquals(1, response.getSOAPBody().getElementsByTagNameNS("urn:doc", "attach").getLength());
        Iterator attachments = response.getAttachments();
        // The first attachment is the one the service replaced: "sent" becomes "got sent".
        assertEquals("got sent", ((AttachmentPart) attachments.next()).getContent());
        // a received attachment goes back out as it came
        assertEquals("kept", ((AttachmentPart) attachments.next()).getContent());
        assertFalse(attachments.hasNext());
    }
}
