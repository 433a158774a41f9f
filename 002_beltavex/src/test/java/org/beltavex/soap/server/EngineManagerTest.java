/*
 * Reaches the engine's management bean, named ACT:service=ACTSOAPEngine, through the first MBean
 * server found in the JVM once the shared test server is running. Operations go through
 * MBeanServer.invoke with explicit signatures, and settings through getAttribute and setAttribute.
 * The tests deploy a service from bytes and undeploy it, stop and start the engine and the auto
 * deployer, and save settings and load them back.
 */
package org.beltavex.soap.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.deploy.DeployInfo;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The EngineManager MBean, reached through the MBean server the server registered it in.
 */
public class EngineManagerTest {
    private static MBeanServer mbeans;
    private static ObjectName name;

    @BeforeClass
    public static void start() throws Exception {
        WSTestSupport.start();
        // findMBeanServer(null) lists every registered MBean server, and the first one is taken as
        // the one holding the engine bean.
        mbeans = (MBeanServer) MBeanServerFactory.findMBeanServer(null).get(0);
        name = new ObjectName("ACT:service=ACTSOAPEngine");
    }

    /**
     * The types array holds the parameter class names that pick the operation's signature; null
     * args and types invoke an operation without parameters.
     */
    private static Object call(String operation, Object[] args, String[] types) throws Exception {
        return mbeans.invoke(name, operation, args, types);
    }

    private static Object call(String operation, String serviceName) throws Exception {
        return call(operation, new Object[] { serviceName }, new String[] { "java.lang.String" });
    }

    @Test
    public void deploysListsAndUndeploysServices() throws Exception {
        // The WSDD has no type mappings, so only add, which takes ints, is called on this service.
        byte[] wsar = WSTestSupport.wsar("Managed", WSTestSupport.wsdd("Managed",
                CalcService.class.getName(), null), "CalcService.wsdl", CalcService.class);
        // "[B" is the JVM name of byte[], the type of the archive argument.
        call("deploy", new Object[] { "Managed", wsar }, new String[] { "java.lang.String", "[B" });
        assertEquals(Boolean.TRUE, call("isWebServiceDeployed", "Managed"));
        // The attribute maps each deployed service name to its DeployInfo.
        HashMap deployed = (HashMap) mbeans.getAttribute(name, "DeployedWebServices");
        assertEquals("Managed", ((DeployInfo) deployed.get("Managed")).getServiceName());
        assertTrue(((List) call("getOperations", "Managed")).contains("add"));
        assertNotNull(call("getWSDLDefinition", "Managed"));
        // The service answers at /Managed, the URL pattern its WSDD gives.
        assertEquals("200", WSTestSupport.soap("/Managed", "<ns:add xmlns:ns='urn:calc'>"
                + "<a xsi:type='xsd:int'>1</a><b xsi:type='xsd:int'>1</b></ns:add>")[0]);
        call("undeploy", "Managed");
        assertEquals(Boolean.FALSE, call("isWebServiceDeployed", "Managed"));
    }

    @Test
    public void stopsAndStartsTheEngineAndTheDeployer() throws Exception {
        call("stopEngine", null, null);
        // The attribute's value is compared with the SOAPEngine state constants.
        assertEquals(SOAPEngine.SOAPENGINE_STATE_STOPPED, mbeans.getAttribute(name, "EngineState"));
        call("startEngine", null, null);
        assertEquals(SOAPEngine.SOAPENGINE_STATE_RUNNING, mbeans.getAttribute(name, "EngineState"));
        // Both deployer operations are expected to answer true, and the start at the end leaves
        // the deployer polling for the other tests.
        assertEquals(Boolean.TRUE, call("stopAutoDeploy", null, null));
        assertFalse((Boolean) mbeans.getAttribute(name, "AutoDeployStart"));
        assertEquals(Boolean.TRUE, call("startAutoDeploy", null, null));
    }

    @Test
    public void readsSetsSavesAndLoadsSettings() throws Exception {
        mbeans.setAttribute(name, new Attribute("EngineName", "Saved"));
        mbeans.setAttribute(name, new Attribute("MaxProcessors", 3));
        // 100 is the deployer interval WSTestSupport.start sets after the server's init.
        assertEquals(100L, mbeans.getAttribute(name, "DeployerUpdateInterval"));
        assertEquals(ConfigManager.getInstance().getDeployPath(), mbeans.getAttribute(name, "DeployDir"));
        call("saveEngineConfig", null, null);
        mbeans.setAttribute(name, new Attribute("EngineName", "Other"));
        // Loading replaces the name set after the save, so EngineName reads Saved again, and
        // MaxProcessors 3 survives the round trip.
        call("loadEngineConfig", null, null);
        assertEquals("Saved", mbeans.getAttribute(name, "EngineName"));
        assertEquals(3, mbeans.getAttribute(name, "MaxProcessors"));
    }
}
