/*
 * Drops .wsar archives into the deploy directory of the server that WSTestSupport.start runs, and
 * checks how DeployManager reacts. A deployed archive is unpacked into the working directory and
 * its WSDL is registered with SOAPEngine. A newer modification time triggers a redeploy, deleting
 * the file undeploys it, and unreadable or refused archives are moved to deploy_failed. Each state
 * change after a drop is checked through WSTestSupport.waitFor.
 */
package org.beltavex.soap.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.beltavex.soap.server.deploy.DeployInfo;
import org.beltavex.soap.server.deploy.DeployManager;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * .wsar files in the DeploySpace are deployed, redeployed, undeployed, or moved to
 * deploy_failed/.
 */
public class AutoDeployTest {
    @BeforeClass
    public static void start() throws Exception {
        // Started once for the class; every test relies on the running server and deployer.
        WSTestSupport.start();
    }

    @Test
    public void deploysRedeploysAndUndeploysDroppedArchives() throws Exception {
        DeployManager deployer = DeployManager.getInstance();
        byte[] wsar = WSTestSupport.wsar("Dropped", WSTestSupport.wsdd("Dropped",
                CalcService.class.getName(), null), "CalcService.wsdl", CalcService.class);
        File file = WSTestSupport.drop("Dropped", wsar);
        // The unpacked copy is a directory named like the archive file, extension included.
        File work = new File(DeployManager.getWorkingDir(), "Dropped.wsar");
        assertTrue(new File(work, "META-INF/service.xml").isFile());
        assertTrue(new File(work, "classes/org/beltavex/soap/server/CalcService.class").isFile());
        assertNotNull(SOAPEngine.getInstance().getWSDLDefination("/Dropped"));

        DeployInfo first = deployer.getDeployInfo("Dropped");
        assertEquals(work.getPath(), first.getDestination().getPath());
        // Moving the modification time 5 seconds ahead marks the archive as changed.
        assertTrue(file.setLastModified(file.lastModified() + 5000));
        // a redeploy undeploys first: wait for the new DeployInfo, not just the old one gone
        assertTrue(WSTestSupport.waitFor(() -> deployer.getDeployInfo("Dropped") != null
                && deployer.getDeployInfo("Dropped") != first));

        assertTrue(file.delete());
        assertTrue(WSTestSupport.waitFor(() -> !deployer.isServiceDeployed("Dropped")));
        // Undeploying also removes the unpacked directory.
        assertTrue(!work.exists());

        File bad = new File(DeployManager.getDeployDir(), "Broken.wsar");
        Files.write(bad.toPath(), "not a zip".getBytes());
        File failed = new File(DeployManager.getDeployDir(), "deploy_failed");
        assertTrue(WSTestSupport.waitFor(() -> !bad.exists() && failed.list().length == 1));
        // The failed archive is renamed with a number between its name and extension, matching
        // Broken.<digits>.wsar.
        assertTrue(failed.list()[0].matches("Broken\\.\\d+\\.wsar"));

        // The engine refuses a WSDD without transports: the unpacked files are deleted too.
        File tmp = new File(DeployManager.getDeployDir(), "Refused.tmp");
        Files.write(tmp.toPath(), WSTestSupport.wsar("Refused", WSTestSupport.wsdd("Refused",
                CalcService.class.getName(), null).replaceFirst("<Transports>.*</Transports>", ""),
                "CalcService.wsdl", CalcService.class));
        Files.move(tmp.toPath(), new File(DeployManager.getDeployDir(), "Refused.wsar").toPath());
        // Two entries, because the Broken archive from earlier in this method is already there.
        assertTrue(WSTestSupport.waitFor(() -> failed.list().length == 2));
        // The refused archive leaves no unpacked directory behind.
        assertTrue(!new File(DeployManager.getWorkingDir(), "Refused.wsar").exists());
    }

    @Test
    public void deploysAnArchiveWithAnUpperCaseExtension() throws Exception {
        File tmp = new File(DeployManager.getDeployDir(), "Upper.tmp");
        Files.write(tmp.toPath(), WSTestSupport.wsar("Upper", WSTestSupport.wsdd("Upper",
                CalcService.class.getName(), null), "CalcService.wsdl", CalcService.class));
        // The upper-case .WSAR extension must still be recognised.
        Files.move(tmp.toPath(), new File(DeployManager.getDeployDir(), "Upper.WSAR").toPath());
        assertTrue(WSTestSupport.waitFor(() -> DeployManager.getInstance().isServiceDeployed("Upper")));
    }

    @Test
    public void deploysAWsddWithPrefixedElements() throws Exception {
        String wsdd = WSTestSupport.wsdd("Prefixed", CalcService.class.getName(), null)
                .replace("xmlns=", "xmlns:w=").replaceAll("<(/?)(\\w)", "<$1w:$2");
        WSTestSupport.drop("Prefixed", WSTestSupport.wsar("Prefixed", wsdd, "CalcService.wsdl", CalcService.class));
        assertNotNull(SOAPEngine.getInstance().getWSDLDefination("/Prefixed"));
    }
}
