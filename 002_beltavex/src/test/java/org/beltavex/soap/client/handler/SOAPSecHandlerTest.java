/*
 * Deploys CalcService as SealedCalc behind a server soapsec handler that signs and encrypts
 * responses. It then calls add(2, 40) through a client SOAPSecHandler twice: once signing before
 * encrypting, once encrypting first. Each pass checks the sum, that the sent request is sealed,
 * and what the client handler found on the response.
 */
package org.beltavex.soap.client.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.encoding.XMLType;
import javax.xml.rpc.handler.HandlerInfo;

import org.beltavex.soap.client.Call;
import org.beltavex.soap.server.CalcService;
import org.beltavex.soap.server.WSTestSupport;
import org.beltavex.soap.server.handler.SecureServiceTest;
import org.beltavex.soap.soapsec.SOAPSecurity;
import org.beltavex.soap.util.SOAPUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client SOAPSecHandler signs and encrypts a request with the keys
 * of conf/ws.keystore; the server SOAPSecHandler decrypts and verifies it with the keys of the
 * config's KeyInfo and key store, and signs and encrypts the response, which the client handler
 * decrypts and verifies.
 */
public class SOAPSecHandlerTest {
    @BeforeClass
    public static void deploy() throws Exception {
        WSTestSupport.start();
        // Here the Handlers element is spliced in just before the closing Deployment tag, not
        // before Provider.
        WSTestSupport.drop("SealedCalc", WSTestSupport.wsar("SealedCalc",
                WSTestSupport.wsdd("SealedCalc", CalcService.class.getName(), null).replace("</Deployment>",
                        "<Handlers><Handler Type='soapsec'><Parameter Name='SignResponse' Value='true'/>"
                                + "<Parameter Name='EncryptResponse' Value='true'/></Handler></Handlers></Deployment>"),
                "CalcService.wsdl", CalcService.class));
    }

    @Test
    public void signsAndEncryptsRequestsAndResponses() throws Exception {
        // SignFirst selects the order of the two operations. Both orders must be accepted by the
        // server handler.
        for (boolean signFirst : new boolean[] { true, false }) {
            Map config = new HashMap();
            config.put("SignRequest", Boolean.TRUE);
            config.put("EncryptRequest", Boolean.TRUE);
            config.put("SignFirst", Boolean.valueOf(signFirst));
            config.put("PrivateKey", SecureServiceTest.keyStore("ws.keystore", "KEYSTORE_PASSWORD")
                    .getKey("mykey", "KEYSTORE_PASSWORD".toCharArray()));
            // A fresh Service per pass has a fresh handler registry, so the chain holds only this
            // pass's handler and the two configurations never stack.
            javax.xml.rpc.Service service = ServiceFactory.newInstance()
                    .createService(new QName("urn:calc", "CalcService"));
            service.getHandlerRegistry().getHandlerChain(null).add(new HandlerInfo(SOAPSecHandler.class, config, null));
            Call call = (Call) service.createCall();
            call.setTargetEndpointAddress("http://localhost:" + WSTestSupport.port + "/SealedCalc");
            call.setOperationName(new QName("urn:calc", "add"));
            call.addParameter("a", XMLType.XSD_INT, ParameterMode.IN);
            call.addParameter("b", XMLType.XSD_INT, ParameterMode.IN);
            call.setReturnType(XMLType.XSD_INT);
            // The correct sum, 2 + 40 = 42, is only returned if the server could decrypt and
            // verify the request and the client could do the same with the response.
            assertEquals(Integer.valueOf(42), call.invoke(new Object[] { Integer.valueOf(2), Integer.valueOf(40) }));

            String request = SOAPUtils.soapMessageToString(call.getRequestMessage());
            assertTrue(request, request.contains("EncryptedData") && request.contains("SignatureValue"));
            // The request as sent must carry the encryption and signature elements. The second
            // argument must not appear as clear element text.
            assertFalse(request, request.contains(">40<"));
            // The client handler leaves its result for the response in the message context under
            // the SOAPSecurity class name. Exactly one signature and one encryption are expected
            // there.
            SOAPSecurity response = (SOAPSecurity) call.getMessageContext().getProperty(SOAPSecurity.class.getName());
            assertEquals(1, response.getSignatures().length);
            assertEquals(1, response.getEncryptions().length);
        }
    }
}
