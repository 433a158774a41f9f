/*
 * Deploys CalcService once per class on the shared test server and checks it over HTTP.
 * Rpc/encoded calls with ints, a string array and a Point bean must come back with status 200. The
 * WSDL is served and parses, and a throwing method and an unknown URL each give a 500 fault. An
 * exception handler named in the config turns a fault into a Client fault with status 400. That
 * last test changes the ConfigManager's handler map and restarts the SOAPEngine, and its finally
 * block clears the map and restarts the engine again.
 */
package org.beltavex.soap.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

import org.beltavex.soap.sample.Point;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.exception.DefaultExceptionHandler;
import org.beltavex.soap.server.exception.ExceptionHandler;
import org.beltavex.soap.server.exception.SOAPFaultException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * An rpc/encoded service: calls mapped by TypeMappingHandler, its WSDL, and
 * faults, from a method that throws or from the exception handler the config names.
 */
public class CalcServiceTest {
    /**
     * Ties the xsi:type ns:Point used in the mirror request to the Point class, using the bean
     * serializer and deserializer factories under SOAP encoding.
     */
    private static final String POINT_MAPPING = "<TypeMapping xmlns:ns='urn:calc' QName='ns:Point'"
            + " Name='Point' EncodingStyle='http://schemas.xmlsoap.org/soap/encoding/'"
            + " LanguageSpecificType='" + Point.class.getName() + "'"
            + " Serializer='org.beltavex.soap.encoding.ser.BeanSerializerFactory'"
            + " Deserializer='org.beltavex.soap.encoding.ser.BeanDeserializerFactory'/>";

    @BeforeClass
    public static void deploy() throws Exception {
        WSTestSupport.start();
        // The archive holds the WSDD with the Point mapping, CalcService.wsdl and both class
        // files. drop waits up to 10 s for the deployer to report the service before the tests
        // run.
        WSTestSupport.drop("CalcService", WSTestSupport.wsar("CalcService",
                WSTestSupport.wsdd("CalcService", CalcService.class.getName(), POINT_MAPPING),
                "CalcService.wsdl", CalcService.class, Point.class));
    }

    /**
     * Wraps the parameters in an element named after the operation and declares SOAP encoding on
     * it. It posts the element inside an envelope and asserts status 200, using the body as the
     * failure message. It returns the response body.
     */
    private static String call(String operation, String parameters) throws Exception {
        String[] answer = WSTestSupport.soap("/CalcService", "<ns:" + operation
                + " xmlns:ns='urn:calc' soapenv:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"
                + parameters + "</ns:" + operation + ">");
        assertEquals(answer[2], "200", answer[0]);
        return answer[2];
    }

    @Test
    public void answersRpcCallsWithSimpleTypesArraysAndBeans() throws Exception {
        // The (?s) flag lets .* span line breaks in the response; 2 plus 40 must come back as 42
        // inside addReturn.
        assertTrue(call("add", "<a xsi:type='xsd:int'>2</a><b xsi:type='xsd:int'>40</b>")
                .matches("(?s).*<addReturn[^>]*>42</addReturn>.*"));
        // The array a, b must come back with b before a inside reverseReturn.
        assertTrue(call("reverse", "<values xsi:type='soapenc:Array' soapenc:arrayType='xsd:string[2]'>"
                + "<item xsi:type='xsd:string'>a</item><item xsi:type='xsd:string'>b</item></values>")
                .matches("(?s).*<reverseReturn.*>b</.*>a</.*</reverseReturn>.*"));
        // Point x=1, y=2 is mirrored, so the answer must hold x=2 and y=1.
        assertTrue(call("mirror", "<p xsi:type='ns:Point'><x xsi:type='xsd:int'>1</x>"
                + "<y xsi:type='xsd:int'>2</y></p>")
                .matches("(?s).*<mirrorReturn.*<x[^>]*>2</x>.*<y[^>]*>1</y>.*"));
    }

    @Test
    public void servesTheWsdl() throws Exception {
        String[] answer = WSTestSupport.http("/CalcService?wsdl", null, null);
        assertEquals("200", answer[0]);
        Definition wsdl = WSDLFactory.newInstance().newWSDLReader().readWSDL(null,
                new InputSource(new ByteArrayInputStream(answer[2].getBytes("UTF-8"))));
        // The port type urn:calc CalcService must list four operations, as many as CalcService has
        // public methods.
        assertEquals(4, wsdl.getPortType(new QName("urn:calc", "CalcService")).getOperations().size());
    }

    @Test
    public void answersAThrowingMethodWithAFault() throws Exception {
        // Unlike the requests sent through call, this one declares no encodingStyle. The int 7
        // reaches fail, and its exception message must appear in the faultstring.
        String[] answer = WSTestSupport.soap("/CalcService", "<ns:fail xmlns:ns='urn:calc'>"
                + "<code xsi:type='xsd:int'>7</code></ns:fail>");
        assertEquals("500", answer[0]);
        // The pattern allows an optional space after the semicolon and optional quotes around
        // UTF-8.
        assertTrue(answer[1], answer[1].matches("text/xml; ?charset=\"?UTF-8\"?"));
        assertTrue(answer[2], answer[2].matches("(?s).*<faultcode>[\\w-]+:Server</faultcode>.*"
                + "<faultstring>.*failed with 7.*</faultstring>.*"));
        // the detail entries are well-formed: the fault parses back
        assertTrue(javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(answer[2].getBytes("UTF-8")))
                .getElementsByTagName("Exception").getLength() > 0);
    }

    @Test
    public void answersAnUnknownServiceWithAFault() throws Exception {
        // A URL with no deployed service must give a 500 fault whose text names that path.
        String[] answer = WSTestSupport.soap("/NoSuchService", "<ns:add xmlns:ns='urn:calc'/>");
        assertEquals("500", answer[0]);
        assertTrue(answer[2], answer[2].contains("No service is deployed for URL /NoSuchService"));
    }

    /** Answers every exception with a Client fault. */
    public static class ClientFaultHandler implements ExceptionHandler {
        /**
         * Puts the exception's message into a SOAPFaultException coded as a Client fault and lets
         * the default handler write it. The config test below expects this to give status 400.
         */
        public void process(Throwable ex, MessageContext msgContext) {
            SOAPFaultException fault = new SOAPFaultException(ex.getMessage());
            fault.setCode(DefaultExceptionHandler.CODE_11_CLIENT);
            new DefaultExceptionHandler().process(fault, msgContext);
        }
    }

    @Test
    public void answersThroughAnExceptionHandlerOfTheConfig() throws Exception {
        Map handlers = ConfigManager.getInstance().getExceptionHandlerFactory();
        // The handler map goes from exception class name to handler class name. A class that
        // cannot be found must make start throw SOAPEngineException, which the try below checks.
        handlers.put(SOAPEngineException.class.getName(), "no.such.Handler");
        SOAPEngine.getInstance().stop();
        try {
            SOAPEngine.getInstance().start();
            fail();
        } catch (SOAPEngineException e) {
            // a failed start leaves the engine stopped, so it can start again
        }
        // With a loadable handler the start succeeds, and the request to an unknown URL now goes
        // through ClientFaultHandler.
        handlers.put(SOAPEngineException.class.getName(), ClientFaultHandler.class.getName());
        SOAPEngine.getInstance().start();
        try {
            String[] answer = WSTestSupport.soap("/NoSuchService", "<ns:add xmlns:ns='urn:calc'/>");
            assertEquals("400", answer[0]);
            assertTrue(answer[2], answer[2].matches("(?s).*<faultcode>[\\w-]+:Client</faultcode>.*"));
        } finally {
            // Clearing the map and restarting puts the engine back on its default handling for the
            // other tests in this JVM.
            handlers.clear();
            SOAPEngine.getInstance().stop();
            SOAPEngine.getInstance().start();
        }
    }
}
