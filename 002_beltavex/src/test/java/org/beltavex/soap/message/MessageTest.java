/*
 * Exercises the SOAP message code through the standard SAAJ API, building messages for SOAP 1.1 or
 * 1.2 by setting MessageImpl.SOAP_VERSION, writing them to bytes and parsing them back. The static
 * helpers create, build, write and roundTrip are shared by the tests. roundTrip writes first and
 * only then reads Content-Type, so the header is the one the write produced. The tests cover
 * header and body entries, fault encoding per version, attachments and multipart/related,
 * replacing SOAPPart content, iterator removal, standalone factories, a SOAPConnection call to a
 * local HTTP server, and input that must be refused.
 */
package org.beltavex.soap.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.beltavex.soap.message.ver1_2.SOAPFactory1_2Impl;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class MessageTest {

    /**
     * Envelope namespace for SOAP 1.1; parsed 1.1 envelopes and 1.1 fault codes are compared
     * against it.
     */
    static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * Envelope namespace for SOAP 1.2; the written 1.2 envelope must declare SOAP-ENV with it.
     */
    static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    /**
     * The version ("1.1" or "1.2") is set right after creation, before any caller reaches the SOAP
     * part. A 1.2 message then writes ENV12 and gets application/soap+xml as its Content-Type.
     */
    static SOAPMessage create(String version) throws Exception {
        SOAPMessage msg = MessageFactory.newInstance().createMessage();
        msg.setProperty(MessageImpl.SOAP_VERSION, version);
        return msg;
    }

    /**
     * Decodes as UTF-8, the charset the tests expect saveChanges to put in Content-Type.
     */
    static String write(SOAPMessage msg) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        msg.writeTo(out);
        return out.toString("UTF-8");
    }

    /** Writes the message and parses it back with the Content-Type saveChanges set. */
    static SOAPMessage roundTrip(SOAPMessage msg) throws Exception {
        // writeTo saves pending changes, as SAAJ requires, so the Content-Type read on the next
        // lines is set even when the caller never called saveChanges, as in the version loop.
        byte[] bytes = write(msg).getBytes("UTF-8");
        MimeHeaders headers = new MimeHeaders();
        // Only Content-Type is carried over; for a multipart message it holds the boundary and
        // root type the parser needs.
        headers.addHeader("Content-Type", msg.getMimeHeaders().getHeader("Content-Type")[0]);
        return MessageFactory.newInstance().createMessage(headers, new ByteArrayInputStream(bytes));
    }

    /**
     * Builds header entry t:Trans with actor urn:actor, mustUnderstand true and text "5", and body
     * element m:get with an unqualified child x holding "1". Later tests look for exactly these
     * values.
     */
    static SOAPMessage build(String version) throws Exception {
        SOAPMessage msg = create(version);
        SOAPEnvelope env = msg.getSOAPPart().getEnvelope();
        SOAPHeaderElement entry = msg.getSOAPHeader().addHeaderElement(env.createName("Trans", "t", "urn:t"));
        entry.setActor("urn:actor");
        entry.setMustUnderstand(true);
        entry.addTextNode("5");
        msg.getSOAPBody().addBodyElement(env.createName("get", "m", "urn:m")).addChildElement("x").addTextNode("1");
        return msg;
    }

    @Test
    public void createAndWrite11And12() throws Exception {
        SOAPMessage msg = build("1.1");
        msg.saveChanges();
        // A 1.1 message is sent as text/xml with a quoted charset.
        assertEquals("text/xml; charset=\"utf-8\"", msg.getMimeHeaders().getHeader("Content-Type")[0]);
        String xml = write(msg);
        // In 1.1 setActor comes out as SOAP-ENV:actor; the same call in 1.2 is checked below as
        // SOAP-ENV:role.
        assertTrue(xml, xml.contains("SOAP-ENV:actor=\"urn:actor\""));
        assertTrue(xml, xml.contains("SOAP-ENV:mustUnderstand=\"true\""));
        // The body element declares its own prefix on itself rather than on the envelope.
        assertTrue(xml, xml.contains("<m:get xmlns:m=\"urn:m\">"));

        msg = build("1.2");
        msg.saveChanges();
        assertEquals("application/soap+xml; charset=\"utf-8\"", msg.getMimeHeaders().getHeader("Content-Type")[0]);
        xml = write(msg);
        assertTrue(xml, xml.contains("xmlns:SOAP-ENV=\"" + ENV12 + "\""));
        assertTrue(xml, xml.contains("SOAP-ENV:role=\"urn:actor\""));
    }

    @Test
    public void parseTextXmlSoapXmlAndMultipart() throws Exception {
        String[] versions = {"1.1", "1.2"};
        for (int i = 0; i < versions.length; i++) {
            SOAPMessage msg = build(versions[i]);
            // Only the 1.2 message gets an attachment, so the 1.2 round trip is parsed as
            // multipart and the 1.1 one as plain text/xml; the 1.1 multipart case follows the
            // loop.
            if (i == 1) {
                msg.addAttachmentPart(msg.createAttachmentPart("att", "text/plain"));
            }
            SOAPMessage parsed = roundTrip(msg);
            assertEquals(i == 0 ? ENV11 : ENV12, parsed.getSOAPPart().getEnvelope().getNamespaceURI());
            // Finds the Trans entry because build gave it both the actor urn:actor and
            // mustUnderstand.
            Iterator must = parsed.getSOAPHeader().examineMustUnderstandHeaderElements("urn:actor");
            assertEquals("5", ((SOAPHeaderElement) must.next()).getValue());
            SOAPElement get = (SOAPElement) parsed.getSOAPBody()
                    .getChildElements(new NameImpl("get", "m", "urn:m")).next();
            // x was added without a namespace, so it is looked up with a name that has none.
            assertEquals("1", ((SOAPElement) get.getChildElements(new NameImpl("x")).next()).getValue());
            // Only the header entry comes out, not the whitespace around it.
            Iterator all = parsed.getSOAPHeader().extractAllHeaderElements();
            assertTrue(all.next() instanceof SOAPHeaderElement);
            assertFalse(all.hasNext());
        }
        SOAPMessage related = build("1.1");
        related.addAttachmentPart(related.createAttachmentPart("att", "text/plain"));
        related.saveChanges();
        String ct = related.getMimeHeaders().getHeader("Content-Type")[0];
        // A 1.1 multipart message must name text/xml as its root type parameter.
        assertTrue(ct, ct.startsWith("multipart/related") && ct.contains("type=\"text/xml\""));
        assertEquals(1, roundTrip(related).countAttachments());
    }

    /**
     * Local name of the first body child, through the DOM Node that SAAJ nodes extend.
     */
    static String firstInBody(SOAPPart part) throws Exception {
        return ((org.w3c.dom.Node) part.getEnvelope().getBody().getChildElements().next()).getLocalName();
    }

    @Test
    public void setContentReplacesTheEnvelope() throws Exception {
        // The part starts with build's envelope, whose body holds m:get; after setContent the body
        // must hold n instead.
        SOAPPart part = build("1.1").getSOAPPart();
        String xml = "<e:Envelope xmlns:e='" + ENV11 + "'><e:Body><n/></e:Body></e:Envelope>";
        part.setContent(new StreamSource(new StringReader(xml)));
        assertEquals("n", firstInBody(part));
        // the part's own DOM content, and the DOM of another document
        part.setContent(part.getContent());
        assertEquals("n", firstInBody(part));
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness the parsed e:Envelope would have no namespace URI and could
        // not be read as an ENV11 envelope.
        factory.setNamespaceAware(true);
        part.setContent(new DOMSource(factory.newDocumentBuilder().parse(
                new ByteArrayInputStream(xml.replace("<n/>", "<m/>").getBytes("UTF-8")))));
        assertEquals("m", firstInBody(part));
    }

    @Test
    public void iteratorsRemoveTheReturnedChildAfterLookingAhead() throws Exception {
        // Three h header entries and three x children, so the element after the one removed is
        // known to be "2".
        String xml = "<e:Envelope xmlns:e='" + ENV11 + "'><e:Header><h>1</h><h>2</h><h>3</h></e:Header>"
                + "<e:Body><p><x>1</x><x>2</x><x>3</x></p></e:Body></e:Envelope>";
        MimeHeaders headers = new MimeHeaders();
        headers.addHeader("Content-Type", "text/xml");
        SOAPMessage msg = MessageFactory.newInstance().createMessage(headers, new ByteArrayInputStream(xml.getBytes("UTF-8")));
        SOAPElement p = (SOAPElement) msg.getSOAPBody().getChildElements().next();
        // The header iterator and the child iterator are checked in the same way.
        Iterator[] its = {msg.getSOAPHeader().examineAllHeaderElements(), p.getChildElements(new NameImpl("x"))};
        for (int i = 0; i < its.length; i++) {
            // next returns the first child, hasNext looks ahead at the second, and remove must
            // still delete the first; the asserts below then see "2" as the new first.
            its[i].next();
            its[i].hasNext();
            its[i].remove();
        }
        assertEquals("2", ((SOAPElement) msg.getSOAPHeader().examineAllHeaderElements().next()).getValue());
        assertEquals("2", ((SOAPElement) p.getChildElements(new NameImpl("x")).next()).getValue());
    }

    @Test
    public void faults11And12() throws Exception {
        SOAPMessage msg = create("1.1");
        SOAPEnvelope env = msg.getSOAPPart().getEnvelope();
        SOAPFault fault = msg.getSOAPBody().addFault();
        // A fault code in the 1.1 envelope namespace under its SOAP-ENV prefix, read back below as
        // the prefixed string "SOAP-ENV:Server".
        fault.setFaultCode(env.createName("Server", "SOAP-ENV", ENV11));
        fault.setFaultString("boom", Locale.US);
        fault.setFaultActor("urn:actor");
        fault.addDetail().addDetailEntry(env.createName("why", "d", "urn:d")).addTextNode("because");
        SOAPFault back = roundTrip(msg).getSOAPBody().getFault();
        assertEquals("SOAP-ENV:Server", back.getFaultCode());
        assertEquals(ENV11, back.getFaultCodeAsName().getURI());
        assertEquals("boom", back.getFaultString());
        // The fault string's locale survives the round trip.
        assertEquals(Locale.US, back.getFaultStringLocale());
        assertEquals("urn:actor", back.getFaultActor());
        assertEquals("because", ((SOAPElement) back.getDetail().getDetailEntries().next()).getValue());
        // a code whose prefix is declared nowhere yet
        fault.setFaultCode(env.createName("Client", "app", "urn:app"));
        assertEquals("urn:app", roundTrip(msg).getSOAPBody().getFault().getFaultCodeAsName().getURI());

        msg = create("1.2");
        env = msg.getSOAPPart().getEnvelope();
        fault = msg.getSOAPBody().addFault();
        fault.setFaultCode(env.createName("Receiver", "SOAP-ENV", ENV12));
        fault.setFaultString("panne", Locale.FRANCE);
        fault.setFaultActor("urn:node");
        // In 1.2 the Role child is added to the fault by hand and is later looked up by local name
        // and namespace.
        fault.addChildElement(env.createName("Role", "SOAP-ENV", ENV12)).addTextNode("urn:role");
        fault.addDetail().addDetailEntry(env.createName("why", "d", "urn:d")).addTextNode("because");
        String xml = write(msg);
        // A 1.2 fault code is written as the text of a Value child.
        assertTrue(xml, xml.contains("<SOAP-ENV:Value>SOAP-ENV:Receiver</SOAP-ENV:Value>"));
        // Locale.FRANCE is written as the xml:lang value fr-FR on the Text element.
        assertTrue(xml, xml.contains("<SOAP-ENV:Text xml:lang=\"fr-FR\">panne</SOAP-ENV:Text>"));
        back = roundTrip(msg).getSOAPBody().getFault();
        assertEquals(ENV12, back.getFaultCodeAsName().getURI());
        assertEquals("Receiver", back.getFaultCodeAsName().getLocalName());
        assertEquals("panne", back.getFaultString());
        assertEquals(Locale.FRANCE, back.getFaultStringLocale());
        assertEquals("urn:node", back.getFaultActor());
        // The lookup uses the prefix x, not SOAP-ENV, so the match goes by local name and URI
        // only.
        assertEquals("urn:role", ((SOAPElement) back.getChildElements(new NameImpl("Role", "x", ENV12)).next()).getValue());
        assertEquals("because", ((SOAPElement) back.getDetail().getDetailEntries().next()).getValue());
        // The same undeclared-prefix case as for 1.1, now in a 1.2 fault.
        fault.setFaultCode(env.createName("Busy", "app", "urn:app"));
        assertEquals("urn:app", roundTrip(msg).getSOAPBody().getFault().getFaultCodeAsName().getURI());
    }

    @Test
    public void attachments() throws Exception {
        SOAPMessage msg = create("1.1");
        AttachmentPart text = msg.createAttachmentPart("hello text", "text/plain");
        // The angle brackets are part of the id and come back unchanged.
        text.setContentId("<t1>");
        msg.addAttachmentPart(text);
        // An XML attachment given as a Source; its content is read back below as a StreamSource.
        msg.addAttachmentPart(msg.createAttachmentPart(new StreamSource(new StringReader("<a>1</a>")), "text/xml"));
        assertEquals("text/plain", text.getContentType());

        SOAPMessage back = roundTrip(msg);
        assertEquals(2, back.countAttachments());
        Iterator it = back.getAttachments();
        AttachmentPart first = (AttachmentPart) it.next();
        // Parsing must not duplicate the attachment's Content-Type header.
        assertEquals(1, first.getMimeHeader("Content-Type").length);
        assertEquals("text/plain", first.getContentType());
        assertEquals("<t1>", first.getContentId());
        assertEquals("hello text", first.getContent());
        AttachmentPart second = (AttachmentPart) it.next();
        assertEquals("text/xml", second.getContentType());
        assertTrue(second.getContent() instanceof Source);
        String xml = new String(((StreamSource) second.getContent()).getInputStream().readAllBytes(), "UTF-8");
        // endsWith leaves room for an XML declaration in front of the element.
        assertTrue(xml, xml.endsWith("<a>1</a>"));
    }

    @Test
    public void soapFactories() throws Exception {
        // The default factory makes 1.1 objects, so its Detail lies in ENV11; the 1.2 factory
        // class is created directly below.
        SOAPFactory f11 = SOAPFactory.newInstance();
        Name name = f11.createName("e", "p", "urn:p");
        SOAPElement element = f11.createElement(name).addTextNode("v");
        assertEquals("p:e", element.getElementName().getQualifiedName());
        assertEquals("urn:p", element.getNamespaceURI());
        // A name made without prefix or namespace has just its local name as its qualified name.
        assertEquals("loc", f11.createElement("loc").getElementName().getQualifiedName());
        Detail detail = f11.createDetail();
        assertEquals(ENV11, detail.getNamespaceURI());
        assertTrue(detail.addDetailEntry(name) instanceof DetailEntry);

        Detail detail12 = new SOAPFactory1_2Impl().createDetail();
        assertEquals("Detail", detail12.getLocalName());
        assertEquals(ENV12, detail12.getNamespaceURI());

        // An element made outside a message can be put into one.
        SOAPMessage msg = create("1.1");
        // The element was made outside any message; once written in the body it must declare its
        // prefix p itself.
        msg.getSOAPBody().addChildElement(element);
        assertTrue(write(msg), write(msg).contains("<p:e xmlns:p=\"urn:p\">v</p:e>"));
    }

    @Test
    public void connectionCall() throws Exception {
        // Port 0 lets the system pick a free port, which the call below reads back from the
        // server.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A one-element array, so the handler lambda can hand the request's Content-Type back to
        // the test.
        final String[] requestType = new String[1];
        server.createContext("/ws", exchange -> {
            requestType[0] = exchange.getRequestHeaders().getFirst("Content-Type");
            // Echoes the request with m:get renamed to m:got, so a got element in the reply proves
            // the sent body arrived.
            byte[] reply = new String(exchange.getRequestBody().readAllBytes(), "UTF-8")
                    .replace("m:get", "m:got").getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            SOAPConnection con = SOAPConnectionFactory.newInstance().createConnection();
            SOAPMessage reply = con.call(build("1.1"), "http://localhost:" + server.getAddress().getPort() + "/ws");
            con.close();
            // The connection sends the 1.1 Content-Type with its charset quoted.
            assertEquals("text/xml; charset=\"utf-8\"", requestType[0]);
            assertTrue(reply.getSOAPBody().getChildElements(new NameImpl("got", "m", "urn:m")).hasNext());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void rejectedInput() throws Exception {
        // A message with no Content-Type and one declared text/html are both refused with
        // SOAPException; the empty body is never reached as valid input.
        MimeHeaders none = new MimeHeaders();
        MimeHeaders html = new MimeHeaders();
        html.addHeader("Content-Type", "text/html");
        MimeHeaders[] bad = {none, html};
        for (int i = 0; i < bad.length; i++) {
            try {
                MessageFactory.newInstance().createMessage(bad[i], new ByteArrayInputStream(new byte[0]));
                fail();
            } catch (SOAPException expected) {
            }
        }
        SOAPMessage msg = create("1.1");
        try {
            // An unknown property name is refused rather than ignored.
            msg.setProperty("no.such.property", "x");
            fail();
        } catch (SOAPException expected) {
        }
        try {
            // A header entry must be namespace-qualified.
            msg.getSOAPHeader().addHeaderElement(new NameImpl("unqualified"));
            fail();
        } catch (SOAPException expected) {
        }
        msg.getSOAPBody().addFault();
        try {
            // A body may hold only one fault, so a second addFault is refused.
            msg.getSOAPBody().addFault();
            fail();
        } catch (SOAPException expected) {
        }
    }
}
