/*
 * Runs Jetty on a free port with a temporary copy of src/main/webapp under /beltavex, deploys two
 * services into it, and drives the web application over HTTP. It checks SOAP calls to a service
 * backed by CalcService and to one using the ejb provider, the WSDL request, the login form and
 * the management pages. start must run first: it sets WSTestSupport.port, which the http and soap
 * helpers use, and sets the deployer interval that the server info page is expected to show. Login
 * state lives in cookies kept across requests by the default CookieManager.
 */
package org.beltavex.soap.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.beltavex.soap.server.config.ConfigManager;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application of src/main/webapp in Jetty (surefire runs this class in a JVM of its own):
 * ACTSoapServlet, the management pages Login, ServerInfo and WebServiceInfo, and EJBProvider
 * through the stand-in of stubs/ejbstub.
 */
public class WebAppTest {
    /**
     * Adds 2 and 40, so every successful call must answer 42.
     */
    private static final String ADD = "<ns:add xmlns:ns='urn:calc'><a xsi:type='xsd:int'>2</a>"
            + "<b xsi:type='xsd:int'>40</b></ns:add>";
    private static Server jetty;

    @BeforeClass
    public static void start() throws Exception {
        // An exploded copy of the web application, so that its DeploySpace is a new folder.
        Path root = Files.createTempDirectory("webapp");
        Path source = Paths.get("src/main/webapp");
        try (java.util.stream.Stream<Path> files = Files.walk(source)) {
            // Files.walk lists each directory before its contents, so folders exist before their
            // files are copied; the root is skipped because it already exists.
            for (Path p : (Iterable<Path>) files::iterator)
                if (!p.equals(source))
                    Files.copy(p, root.resolve(source.relativize(p).toString()));
        }
        // A process-wide cookie store, so clients that consult the default handler send the
        // session cookie set at login with later requests.
        CookieHandler.setDefault(new CookieManager());
        // Port 0 lets the system pick a free port, which is read back from the connector after
        // start.
        jetty = new Server(new InetSocketAddress("localhost", 0));
        WebAppContext webapp = new WebAppContext(root.toString(), "/beltavex");
        // Parent-first loading makes the web application use the test's class path classes, such
        // as ConfigManager and CalcService, where both have them.
        webapp.setParentLoaderPriority(true);
        jetty.setHandler(webapp);
        jetty.start();
        WSTestSupport.port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
        // 100 is the value the server info test expects to see as ": 100 (".
        ConfigManager.getInstance().setDeployerUpdateInterval(100);

        String wsdl = new String(WSTestSupport.read(WSTestSupport.class.getResourceAsStream(
                "CalcService.wsdl")), StandardCharsets.UTF_8).replace("http://localhost:8084/",
                "http://localhost:" + WSTestSupport.port + "/beltavex/services/");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The archive is assembled here rather than with wsar, so it can carry the rewritten WSDL.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/service.xml"));
            zip.write(WSTestSupport.wsdd("CalcService", CalcService.class.getName(), null)
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("META-INF/CalcService.wsdl"));
            zip.write(wsdl.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes/org/beltavex/soap/server/CalcService.class"));
            zip.write(WSTestSupport.read(CalcService.class.getResourceAsStream("CalcService.class")));
        }
        WSTestSupport.drop("CalcService", bytes.toByteArray());
        // The EJB service's WSDD names the ejb provider and the JNDI parameters EJBProvider reads.
        String ejbWsdd = WSTestSupport.wsdd("CalcEJB", "", null).replaceFirst(
                "<Provider Type='java'>.*</Provider>", "<Provider Type='ejb'>"
                + "<Parameter Name='' Value='CalculatorHome'/>"
                + "<Parameter Name='HomeName' Value='ejbstub.CalculatorHome'/>"
                + "<Parameter Name='INITIAL_CONTEXT_FACTORY' Value='ejbstub.StandInContextFactory'/>"
                + "<Parameter Name='PROVIDER_URL' Value='localhost'/></Provider>");
        // No class files are passed, since the ejb provider calls the bean found through JNDI
        // rather than a bundled class.
        WSTestSupport.drop("CalcEJB", WSTestSupport.wsar("CalcEJB", ejbWsdd, "CalcService.wsdl"));
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    /**
     * A plain GET: no content type and no body.
     */
    private static String[] get(String path) throws Exception {
        return WSTestSupport.http("/beltavex/" + path, null, null);
    }

    private static String[] post(String path, String form) throws Exception {
        return WSTestSupport.http("/beltavex/" + path, "application/x-www-form-urlencoded",
                form.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void servletAnswersADeployedServiceAndItsWsdl() throws Exception {
        // The helper's answer holds the HTTP status at index 0 and the body at index 2.
        String[] answer = WSTestSupport.soap("/beltavex/services/CalcService", ADD);
        assertEquals(answer[2], "200", answer[0]);
        // (?s) lets . match across line breaks in the response.
        assertTrue(answer[2], answer[2].matches("(?s).*<addReturn[^>]*>42</addReturn>.*"));
        answer = get("services/CalcService?wsdl");
        assertEquals("200", answer[0]);
        assertTrue(answer[2], answer[2].contains("operation name=\"add\">"));
    }

    @Test
    public void loginFormAndItsPostOpenTheManagementPage() throws Exception {
        // Without a login, management pages only offer a link to the login page, for GET and POST
        // alike.
        assertTrue(get("serverinfo")[2].contains("<A HREF=\"login\">"));
        assertTrue(post("serverinfo?select=serverInfo", "")[2].contains("<A HREF=\"login\">"));
        assertTrue(get("login")[2].matches("(?s).*<FORM METHOD=POST>.*NAME=userName.*NAME=password.*"));
        // A wrong password leaves the visitor logged out.
        assertTrue(post("login", "userName=admin&password=wrong")[2].contains("<A HREF=\"login\">"));
        assertTrue(get("serverinfo")[2].contains("<A HREF=\"login\">"));
        // After a correct login the page names the user and links to serverinfo, and serverinfo
        // then shows its form.
        String[] answer = post("login", "userName=admin&password=secret");
        assertTrue(answer[2], answer[2].contains("admin") && answer[2].contains("<A HREF=\"serverinfo\">"));
        assertTrue(get("serverinfo")[2].contains("<FORM ACTION=\"serverinfo?select=serverInfo\""));
    }

    @Test
    public void serverInfoShowsTheEngineManagerAttributes() throws Exception {
        // Logs in itself, so the test does not depend on the order in which tests run.
        post("login", "userName=admin&password=secret");
        String page = post("serverinfo?select=serverInfo", "")[2];
        // Expects the engine name, its description, a value of 10, the deploy directory path and
        // the update interval of 100.
        assertTrue(page, page.contains("<p>ACTSOAPEngine</p>")
                && page.contains(": SOAP engine in the servlet container</li>")
                && page.contains(": 10</li>") && page.contains(File.separator + "deploy</li>")
                && page.contains(": 100 ("));
    }

    @Test
    public void webServiceInfoListsServicesOperationsAndInvokesOne() throws Exception {
        assertTrue(get("webserviceinfo?doing=displayOverview")[2]
                .contains("<A HREF=\"webserviceinfo?serviceName=CalcService\" TARGET=serverinfoDetail>"));
        assertTrue(get("webserviceinfo?serviceName=CalcService")[2]
                .contains("operationName=add\">add</a>"));
        assertTrue(get("webserviceinfo?serviceName=CalcService&operationName=add")[2]
                .matches("(?s).*name=\"paranamea\".*name=\"paranameb\".*"));
        // Invokes add with parameters a=2 and b=40 from the page, which must show 42.
        String page = get("webserviceinfo?serviceName=CalcService&operationName=add&invokeop=true"
                + "&paranamea=2&paranameb=40")[2];
        assertTrue(page, page.contains("<p><pre>42</pre></p>"));
        // A non-numeric argument is reported in red as IllegalNumberFormat rather than failing the
        // request.
        page = get("webserviceinfo?serviceName=CalcService&operationName=add&invokeop=true"
                + "&paranamea=two&paranameb=40")[2];
        assertTrue(page, page.contains("<font color=\"red\">IllegalNumberFormat</font>"));
        // An unknown operation gets the not-found page, with its images.
        String[] answer = get("webserviceinfo?serviceName=CalcService&operationName=bake");
        assertEquals("200", answer[0]);
        assertTrue(answer[2], answer[2].contains("Web Service 'CalcService'") && answer[2].contains("'bake'"));
        // An unknown service is an error, not an empty page.
        assertEquals("500", get("webserviceinfo?serviceName=NoSuch")[0]);
        // The page images are served from image/.
        for (String image : new String[] { "photo1.jpg", "photo2.jpg", "photo3.gif" })
            assertEquals(image, "200", get("image/" + image)[0]);
    }

    @Test
    public void ejbProviderCallsTheBeanOfTheJndiHome() throws Exception {
        // The ejb-backed service must answer the same add call as the java one.
        String[] answer = WSTestSupport.soap("/beltavex/services/CalcEJB", ADD);
        assertEquals(answer[2], "200", answer[0]);
        assertTrue(answer[2], answer[2].matches("(?s).*<addReturn[^>]*>42</addReturn>.*"));
        // the response's xsi:type="xsd:int" needs the xsd prefix, and no default namespace
        assertTrue(answer[2], answer[2].contains("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
                && !answer[2].contains("xmlns=\"http://www.w3.org/2001/XMLSchema\""));
    }
}
