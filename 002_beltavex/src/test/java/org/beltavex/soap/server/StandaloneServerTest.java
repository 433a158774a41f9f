/*
 * Checks the shared server: it answers HTTP, resolves its deploy folder beside the config's
 * folder, and runs. It then runs StandaloneWSServer.main on a config holding only an empty Config
 * element and captures that class's log records. Exactly one record must be logged, ending in the
 * bundle's wrong-configuration message and not mentioning NullPointerException.
 */
package org.beltavex.soap.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.deploy.DeployManager;
import org.beltavex.soap.util.i18n.Message;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server starts from the shipped config and listens; a bad config is reported.
 */
public class StandaloneServerTest {
    @BeforeClass
    public static void start() throws Exception {
        WSTestSupport.start();
    }

    @Test
    public void listensAndAnswersAnUnknownService() throws Exception {
        // A ?wsdl request for a path with no service gets 404 rather than a SOAP fault.
        String[] answer = WSTestSupport.http("/nothing?wsdl", null, null);
        assertEquals("404", answer[0]);
        // configFile is root/conf/SoapEngine.config, so two parents up is the temporary root, and
        // its deploy folder is the expected deploy path.
        File root = new File(WSTestSupport.configFile).getParentFile().getParentFile();
        assertEquals(new File(root, "deploy").getAbsolutePath(),
                ConfigManager.getInstance().getDeployPath());
        assertEquals(SOAPEngine.SOAPENGINE_STATE_RUNNING, SOAPEngine.getInstance().getEngineState());
    }

    @Test
    public void reportsABadConfigWithTheBundleMessage() throws Exception {
        File bad = File.createTempFile("bad", ".config");
        Files.write(bad.toPath(), "<Config/>".getBytes());
        List<String> logged = new ArrayList<String>();
        Logger logger = Logger.getLogger(StandaloneWSServer.class.getName());
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        logger.addHandler(handler);
        // The property names the bad file, and clear drops the loaded config, so main reads the
        // bad file.
        System.setProperty(WSTestSupport.CONFIG_PROPERTY, bad.getPath());
        ConfigManager.getInstance().clear();
        try {
            StandaloneWSServer.main(new String[0]);
        } finally {
            logger.removeHandler(handler);
            // Restores the shared state for the later tests: the property, a fresh load of the
            // real config, and the 100 ms deployer interval WSTestSupport.start set.
            System.setProperty(WSTestSupport.CONFIG_PROPERTY, WSTestSupport.configFile);
            ConfigManager.getInstance().clear();
            ConfigManager.getInstance().load();
            ConfigManager.getInstance().setDeployerUpdateInterval(100);
            // The auto deployer ends when it polls while the config is cleared: start it again.
            Thread.sleep(200);
            // The 200 ms wait spans two deployer intervals, giving the deployer time to poll
            // before its state is checked.
            if (!DeployManager.getInstance().isAutoDeployStart())
                DeployManager.getInstance().startAutoDeploy();
        }
        assertEquals(1, logged.size());
        assertTrue(logged.get(0), logged.get(0).endsWith(
                Message.getMessage("ERR_CONF_wrongConfiguration", "Configuration")));
        // The message must come from the bundle and not from a null-pointer failure while reading
        // the empty config.
        assertFalse(logged.get(0).contains("NullPointerException"));
    }
}
