package org.beltavex.soap.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.deploy.DeployManager;

/**
 * Shared by the server tests: starts one standalone server per JVM from a copy of the shipped
 * conf folder on a free port, builds .wsar files and sends HTTP requests.
 */
public class WSTestSupport {
    public static final String CONFIG_PROPERTY = "org.beltavex.soap.server.engine.configfile";
    public static int port;
    public static String configFile;
    private static StandaloneWSServer server;

    /** Starts the server, once; its DeploySpace and WorkSpace lie in a new temporary folder. */
    public static synchronized void start() throws Exception {
        // The first call builds the server and every later call returns here, so all test classes
        // in one JVM share one server, one port and one configFile.
        if (server != null)
            return;
        File root = Files.createTempDirectory("wsserver").toFile();
        for (String dir : new String[] { "conf", "deploy", "work" })
            new File(root, dir).mkdir();
        configFile = new File(root, "conf/SoapEngine.config").getPath();
        // The config with the stores and keystores it names
        for (File file : new File("conf").listFiles())
            Files.copy(file.toPath(), new File(root, "conf/" + file.getName()).toPath());
        // This is set before the server is built, so the engine loads the copied config and not
        // conf/ of the working directory.
        System.setProperty(CONFIG_PROPERTY, configFile);
        // Port 0 lets the system pick a free port. The socket is closed again so the server can
        // bind that number itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new StandaloneWSServer("localhost", port);
        server.init();
        // A short deployer update interval lets drop() see an archive deployed well inside
        // waitFor's 10 s.
        ConfigManager.getInstance().setDeployerUpdateInterval(100);
    }

    /** A WSDD naming the Java provider class, the URL pattern "/service" and type mappings. */
    public static String wsdd(String service, String className, String typeMappings) {
        // The values are spliced in unescaped between single quotes, so service and className must
        // hold no quote or '<'. WSDLLocation names service.wsdl, the entry wsar() writes.
        return "<Deployment xmlns='http://wsdd-lab.example/soap/wsdd' ServiceName='" + service
                + "' WSDLLocation='" + service + ".wsdl'><Transports><Transport Type='http'>"
                + "<Parameter Name='URLPattern' Value='/" + service + "'/></Transport></Transports>"
                + "<Provider Type='java'><Parameter Name='ClassName' Value='" + className
                + "'/></Provider>" + (typeMappings == null ? "" : "<TypeMappings>" + typeMappings
                + "</TypeMappings>") + "</Deployment>";
    }

    /** A .wsar holding META-INF/service.xml, META-INF/service.wsdl and the classes' files. */
    public static byte[] wsar(String service, String wsdd, String wsdlResource, Class... classes)
            throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/service.xml"));
            zip.write(wsdd.getBytes(StandardCharsets.UTF_8));
            // This entry name must match the WSDLLocation that wsdd() writes for the same service.
            zip.putNextEntry(new ZipEntry("META-INF/" + service + ".wsdl"));
            // A missing resource comes back null, which read() turns into an empty entry.
            zip.write(read(WSTestSupport.class.getResourceAsStream(wsdlResource)));
            for (Class c : classes) {
                // Resource names carry no leading slash for a class loader, e.g.
                // org/beltavex/soap/server/CalcService.class. Nested classes are only packed if
                // passed.
                String name = c.getName().replace('.', '/') + ".class";
                zip.putNextEntry(new ZipEntry("classes/" + name));
                zip.write(read(c.getClassLoader().getResourceAsStream(name)));
            }
        }
        // This is read only after the try has closed the zip, because closing writes the central
        // directory the deployer needs.
        return bytes.toByteArray();
    }

    /** Drops the archive into the DeploySpace as service.wsar and waits until it is deployed. */
    public static File drop(String service, byte[] wsar) throws Exception {
        File tmp = new File(DeployManager.getDeployDir(), service + ".tmp");
        File file = new File(DeployManager.getDeployDir(), service + ".wsar");
        // The archive is written under .tmp and then moved, so the deployer never sees a
        // half-written .wsar. REPLACE_EXISTING lets a second drop redeploy.
        Files.write(tmp.toPath(), wsar);
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The result is not checked: an archive still undeployed after 10 s surfaces as a failing
        // request later.
        waitFor(() -> DeployManager.getInstance().isServiceDeployed(service));
        return file;
    }

    /** Waits up to 10 s for the condition. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
            if (condition.call())
                return true;
            Thread.sleep(50);
        }
        // One last check after the deadline counts a condition that turned true during the final
        // 50 ms sleep.
        return condition.call();
    }

    /**
     * Sends a request to the server; gives the status code, the Content-Type headers and the body.
     * A null body sends a GET.
     */
    public static String[] http(String path, String contentType, byte[] body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + path)
                .openConnection();
        // Without doOutput the connection sends a GET, and contentType goes unused.
        if (body != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body);
            }
        }
        int status = con.getResponseCode();
        // getInputStream throws for 4xx and 5xx statuses, so the error stream carries a fault's
        // body. It may be null, which read() handles.
        InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
        // This requires the response to carry a Content-Type header; without one, get() yields
        // null and String.join throws.
        return new String[] { String.valueOf(status),
                String.join(", ", con.getHeaderFields().get("Content-Type")),
                new String(read(in), StandardCharsets.UTF_8) };
    }

    /** Posts a SOAP 1.1 envelope holding the body's XML. */
    public static String[] soap(String path, String body) throws Exception {
        return http(path, "text/xml; charset=utf-8", envelope(body).getBytes(StandardCharsets.UTF_8));
    }

    /** A SOAP 1.1 envelope holding the body's XML. */
    public static String envelope(String body) {
        return "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'"
                + " xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
                + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
                + " xmlns:soapenc='http://schemas.xmlsoap.org/soap/encoding/'><soapenv:Body>"
                + body + "</soapenv:Body></soapenv:Envelope>";
    }

    static byte[] read(InputStream in) throws Exception {
        try (InputStream input = in) {
            // A null stream gives an empty array. The stream is always closed.
            return input == null ? new byte[0] : input.readAllBytes();
        }
    }
}
