/*
 * Deploys ClientService twice on the test server behind the headerEcho handler: once plain, and
 * once with a soapsec handler that signs responses. It then drives the service through the JAX-RPC
 * client in several ways: Calls built without WSDL, a Call and a dynamic proxy built from a WSDL,
 * one-way calls, headers and attachments, and client handler chains. The deploy method sets the
 * static endpoint, which every test reads. Recorder.seen is also static, so each Recorder or
 * Failing instance in the JVM appends to the same list.
 */
package org.beltavex.soap.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.encoding.XMLType;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.client.handler.HandlerChain;
import org.beltavex.soap.server.SOAPEngine;
import org.beltavex.soap.server.WSTestSupport;
import org.beltavex.soap.server.handler.BasicHandler;
import org.beltavex.soap.server.handler.SecureServiceTest;
import org.beltavex.soap.util.SOAPUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's calls to ClientService deployed on the standalone server.
 */
public class ClientTest {
    /**
     * This namespace qualifies the service, the operation names and the token header. It is also
     * the prefix of the SOAPAction that the WSDL test expects.
     */
    private static final String NS = "urn:client";
    private static final QName SERVICE = new QName(NS, "ClientService");
    /**
     * The port name is unqualified. It selects the port in the WSDL, and it is the key under which
     * the handler tests register their chains, so Calls created with it pick those chains up.
     */
    private static final QName PORT = new QName("ClientPort");
    /**
     * Set once in deploy. The signed variant is reached by replacing the service name in this URL.
     */
    private static String endpoint;

    @BeforeClass
    public static void deploy() throws Exception {
        // The server must be running before its SOAPEngine singleton is used and before the
        // archives are dropped.
        WSTestSupport.start();
        // The handler is registered under the type name headerEcho, which the Handler elements
        // spliced into both deployment descriptors refer to.
        SOAPEngine.getInstance().getHandlerFactory().registerHandler("headerEcho", HeaderEcho.class.getName());
        // The generated descriptor is patched by plain string replacement to put a Handlers
        // element ahead of Provider. It is then packed with the WSDL resource and the service
        // class into an archive and dropped for deployment.
        WSTestSupport.drop("ClientService", WSTestSupport.wsar("ClientService",
                WSTestSupport.wsdd("ClientService", ClientService.class.getName(), null)
                        .replace("<Provider", "<Handlers><Handler Type='headerEcho'/></Handlers><Provider"),
                "/org/beltavex/soap/client/ClientService.wsdl", ClientService.class));
        // the same service, with its responses signed
        WSTestSupport.drop("SignedClientService", WSTestSupport.wsar("SignedClientService",
                WSTestSupport.wsdd("SignedClientService", ClientService.class.getName(), null).replace("<Provider",
                        "<Handlers><Handler Type='headerEcho'/><Handler Type='soapsec'>"
                        + "<Parameter Name='SignResponse' Value='true'/></Handler></Handlers><Provider"),
                "/org/beltavex/soap/client/ClientService.wsdl", ClientService.class));
        // Uses the port the test server is listening on rather than a fixed one.
        endpoint = "http://localhost:" + WSTestSupport.port + "/ClientService";
    }

    /** A server handler that copies the request's header entries into the response. */
    public static class HeaderEcho extends BasicHandler {
        /**
         * Runs on the response side, with both messages in the context. For each request header
         * entry with a non-null value, it adds an element of the same name and text to the
         * response header.
         */
        public void postProcess(org.beltavex.soap.server.MessageContext context) throws Exception {
            SOAPHeader header = context.getResponseMessage().getSOAPHeader();
            for (Iterator i = context.getRequestMessage().getSOAPHeader().examineAllHeaderElements(); i.hasNext();) {
                SOAPHeaderElement entry = (SOAPHeaderElement) i.next();
                if (entry.getValue() != null) // not a Security header
                    header.addHeaderElement(entry.getElementName()).addTextNode(entry.getValue());
            }
        }
    }

    /** A Call without WSDL to the operation, on a Service made by the registered factory. */
    private static Call call(String operation, String param, QName type) throws Exception {
        // The Service is created without WSDL, so the Call knows no parameters or return type
        // until they are set here or by the caller. The cast gives access to the extra methods the
        // tests use, such as getOutputParams and getResponseMessage.
        Call call = (Call) javax.xml.rpc.ServiceFactory.newInstance().createService(SERVICE).createCall();
        call.setTargetEndpointAddress(endpoint);
        call.setOperationName(new QName(NS, operation));
        // A null param leaves the Call with no declared parameters.
        if (param != null) {
            call.addParameter(param, type, ParameterMode.IN);
        }
        return call;
    }

    @Test
    public void callsWithoutWsdl() throws Exception {
        Call call = call("echo", "text", XMLType.XSD_STRING);
        call.setReturnType(XMLType.XSD_STRING);
        assertEquals("echo hi", call.invoke(new Object[] { "hi" }));
        // The test expects the return value to also be kept under the name echoReturn and as the
        // only entry of getOutputValues.
        assertEquals("echo hi", call.getOutputParams().get("echoReturn"));
        assertEquals(Collections.singletonList("echo hi"), call.getOutputValues());
        // A null argument reaches the service as null, which string concatenation turns into "echo
        // null", so the nil value survives the trip.
        assertEquals("echo null", call.invoke(new Object[] { null }));
        assertEquals(Collections.singletonList("echo null"), call.getOutputValues());
        Call failing = call("fail", "code", XMLType.XSD_INT);
        failing.setReturnType(XMLType.XSD_INT);
        try {
            // fail() in the service throws IllegalStateException. The test expects it back as a
            // SOAPFaultException whose fault string carries the exception message.
            failing.invoke(new Object[] { Integer.valueOf(7) });
            fail();
        } catch (SOAPFaultException e) {
            assertTrue(e.getFaultString(), e.getFaultString().contains("failed with 7"));
        }
    }

    @Test
    public void takesOperationParametersEndpointAndSoapActionFromTheWsdl() throws Exception {
        // The bundled WSDL names a fixed port, so a temporary copy is written with the test
        // server's port in its place.
        File wsdl = File.createTempFile("client", ".wsdl");
        wsdl.deleteOnExit();
        Files.write(wsdl.toPath(), new String(ClientTest.class.getResourceAsStream("ClientService.wsdl")
                .readAllBytes(), "UTF-8").replace("localhost:8084", "localhost:" + WSTestSupport.port).getBytes("UTF-8"));
        javax.xml.rpc.Service service = ServiceFactory.newInstance().createService(wsdl.toURI().toURL(), SERVICE);
        // The operation is given by its local name only. Parameters, return type, endpoint and
        // SOAPAction all come from the WSDL, which is why no addParameter or setReturnType is
        // needed.
        Call call = (Call) service.createCall(PORT, "echo");
        assertEquals("echo wsdl", call.invoke(new Object[] { "wsdl" }));
        assertEquals(endpoint, call.getTargetEndpointAddress());
        // The request message is still available after invoke, and its SOAPAction MIME header must
        // carry the soapAction of the WSDL operation.
        assertEquals("urn:client#echo", call.getRequestMessage().getMimeHeaders().getHeader("SOAPAction")[0]);
    }

    /** The service endpoint interface of ClientPort. */
    public interface Echo extends Remote {
        /**
         * The method name and signature must match the echo operation, because the dynamic proxy
         * maps calls to it.
         */
        String echo(String text) throws RemoteException;
    }

    @Test
    public void callsThroughADynamicProxy() throws Exception {
        // The served WSDL names port 8084, so the call only arrives through the endpoint property.
        javax.xml.rpc.Service service = ServiceFactory.newInstance().createService(new URL(endpoint + "?wsdl"), SERVICE);
        // getPort builds a proxy that also implements javax.xml.rpc.Stub. That is what allows the
        // cast on the next line, which overrides the address taken from the served WSDL.
        Echo port = (Echo) service.getPort(PORT, Echo.class);
        ((javax.xml.rpc.Stub) port)._setProperty(javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY, endpoint);
        assertEquals("echo proxy", port.echo("proxy"));
    }

    @Test
    public void invokesOneWay() throws Exception {
        Call call = call("note", "text", XMLType.XSD_STRING);
        // invokeOneWay does not wait for an answer, so the effect can only be observed by polling
        // below.
        call.invokeOneWay(new Object[] { "one way" });
        // the call may be recycled at once: the request is sent as it was when invoked
        call.recycle();
        // The service stores the text in a system property. This check therefore only works
        // because the server runs in the same JVM as the test; waitFor returns false if the
        // property never appears.
        assertTrue(WSTestSupport.waitFor(() -> "one way".equals(System.getProperty("beltavex.client.note"))));
    }

    @Test
    public void sendsAndReadsHeadersAndAttachmentsOfADocumentService() throws Exception {
        // The same steps run against the plain service and the signed one. Only the client handler
        // and the endpoint differ between the two passes.
        for (String service : new String[] { "ClientService", "SignedClientService" }) {
        javax.xml.rpc.Service client = ServiceFactory.newInstance().createService(SERVICE);
        if (service.startsWith("Signed")) {
            // the client handler signs the request and reads the signed answer
            Map config = new HashMap();
            // These configuration keys are handed to the client SOAPSecHandler through its
            // HandlerInfo.
            config.put("SignRequest", Boolean.TRUE);
            config.put("PrivateKey", SecureServiceTest.keyStore("ws.keystore", "KEYSTORE_PASSWORD")
                    .getKey("mykey", "KEYSTORE_PASSWORD".toCharArray()));
            // The handler is added to the chain returned for a null port name. The test relies on
            // the Call created by createCall() without a port running that chain.
            client.getHandlerRegistry().getHandlerChain(null).add(new HandlerInfo(
                    org.beltavex.soap.client.handler.SOAPSecHandler.class, config, null));
        }
        Call call = (Call) client.createCall();
        call.setTargetEndpointAddress(endpoint.replace("ClientService", service));
        call.setOperationName(new QName(NS, "attach"));
        // A scratch message used only as a factory for the header element and the attachment part.
        // It is never sent.
        SOAPMessage parts = SOAPUtils.MESSAGEFACTORY_INSTANCE.createMessage();
        SOAPHeaderElement header = parts.getSOAPHeader().addHeaderElement(
                parts.getSOAPPart().getEnvelope().createName("token", "c", NS));
        header.addTextNode("abc");
        call.addRequestHeader(header);
        call.addRequestAttachmentPart(parts.createAttachmentPart("sent", "text/plain"));
        // No arguments are passed. attach answers with body elements rather than a return value,
        // so invoke yields null.
        assertEquals(null, call.invoke(new Object[0]));
        // The service appended the token header's value "abc" to the request element and returned
        // it. first skips non-element children such as whitespace text.
        SOAPElement answer = ClientService.first(call.getResponseMessage().getSOAPBody().getChildElements());
        assertEquals("abc", answer.getValue());
        AttachmentPart[] attachments = call.getResponseAttachments();
        // The service replaced the first attachment with a text part built from the content it
        // received.
        assertEquals("got sent", attachments[0].getContent());
        // the echoed header comes last, after the Security header of a signed answer
        SOAPElement[] headers = call.getResponseHeaders();
        assertEquals("abc", headers[headers.length - 1].getValue());
        }
    }

    /** Notes the first body element of each message it sees. */
    public static class Recorder extends org.beltavex.soap.client.handler.BasicHandler {
        /**
         * Static and synchronized (a Vector), so entries from every Recorder instance, and from
         * every test using one, collect in this single list.
         */
        static List<String> seen = new Vector<String>();

        /**
         * Records the message kind and the local name of the first body element. Returning true
         * lets the chain continue.
         */
        private boolean note(String kind, MessageContext context) throws Exception {
            seen.add(kind + " " + ClientService.first(context.getMessage().getSOAPBody().getChildElements())
                    .getElementName().getLocalName());
            return true;
        }

        public boolean handleRequest(MessageContext context) throws Exception {
            return note("request", context);
        }

        public boolean handleResponse(MessageContext context) throws Exception {
            return note("response", context);
        }

        public boolean handleFault(MessageContext context) throws Exception {
            return note("fault", context);
        }

        /**
         * Invoked when the chain is destroyed, as the expected sequence below shows.
         */
        public void cleanup() {
            seen.add("cleanup");
        }
    }

    @Test
    public void runsTheHandlerChainOfThePort() throws Exception {
        javax.xml.rpc.Service service = ServiceFactory.newInstance().createService(SERVICE);
        // The chain is set for PORT, and only Calls created with PORT use it.
        service.getHandlerRegistry().setHandlerChain(PORT,
                Collections.singletonList(new HandlerInfo(Recorder.class, null, null)));
        for (String operation : new String[] { "echo", "fail" }) {
            Call call = (Call) service.createCall(PORT, new QName(NS, operation));
            call.setTargetEndpointAddress(endpoint);
            // fail takes an int while echo takes a string, so the parameter type follows the
            // operation.
            call.addParameter("p", operation.equals("echo") ? XMLType.XSD_STRING : XMLType.XSD_INT, ParameterMode.IN);
            try {
                call.invoke(new Object[] { operation.equals("echo") ? (Object) "x" : Integer.valueOf(1) });
            } catch (SOAPFaultException e) {
                // the fault reaches handleFault first
            }
        }
        ((HandlerChain) service.getHandlerRegistry().getHandlerChain(PORT)).destroy();
        // The trace has one request and one response for echo. For fail it has a request, then the
        // fault, whose first body element is Fault, so handleResponse is not called. It ends with
        // a single cleanup from destroy.
        assertEquals("[request echo, response echoResponse, request fail, fault Fault, cleanup]",
                Recorder.seen.toString());
    }

    /** A request handler that cannot do its work. */
    public static class Failing extends Recorder {
        /**
         * It throws instead of returning false, so no other Recorder method gets to run for the
         * request.
         */
        public boolean handleRequest(MessageContext context) throws Exception {
            throw new IllegalStateException("cannot sign");
        }
    }

    /**
     * The test expects the exception from handleRequest to surface from invoke as a
     * JAXRPCException.
     */
    @Test(expected = JAXRPCException.class)
    public void stopsTheCallWhenARequestHandlerFails() throws Exception {
        javax.xml.rpc.Service service = ServiceFactory.newInstance().createService(SERVICE);
        service.getHandlerRegistry().setHandlerChain(PORT,
                Collections.singletonList(new HandlerInfo(Failing.class, null, null)));
        Call call = (Call) service.createCall(PORT, new QName(NS, "echo"));
        call.setTargetEndpointAddress(endpoint);
        call.addParameter("text", XMLType.XSD_STRING, ParameterMode.IN);
        call.invoke(new Object[] { "x" });
    }
}
