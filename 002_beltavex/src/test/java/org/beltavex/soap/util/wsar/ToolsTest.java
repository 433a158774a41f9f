/*
 * Exercises the code-generation and packaging tools end to end against an in-process server that
 * is started once. deploy builds the Java2WSAR archive from the sample class, drops it into the
 * server and keeps the file for later comparison. Each test makes its own WSDL with Java2WSDL,
 * pointed at that server's port, and wsdl2java turns a WSDL into sources and compiles them with
 * the system Java compiler into a per-test temporary folder. The generated classes do not exist
 * when the test compiles, so they are loaded through their own URLClassLoader and called by
 * reflection.
 */
package org.beltavex.soap.util.wsar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;
import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

import org.beltavex.soap.sample.Calc;
import org.beltavex.soap.server.WSTestSupport;
import org.beltavex.soap.wsdl.java2wsdl.Java2WSDL;
import org.beltavex.soap.wsdl.wsdl2java.WSDL2Java;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tools run through their main methods on the sample service Calc: Java2WSDL, WSDL2Java (the
 * generated stub calls the service), Java2WSAR (the archive deploys and answers) and its window.
 */
public class ToolsTest {
    /**
     * Target namespace of the generated WSDL; the stub test loads its classes from package
     * test.tools.gen, the host parts in reverse order.
     */
    private static final String NS = "http://gen.tools.test";
    /**
     * Written once in deploy and read by the archive and window tests.
     */
    private static File cliArchive;

    /**
     * A new temporary folder for each test, removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The Java2WSAR archive, written once and dropped into the DeploySpace of the in-process server. */
    @BeforeClass
    public static void deploy() throws Exception {
        // A temp directory of its own, because the TemporaryFolder rule is an instance field and
        // is not available in a static @BeforeClass method.
        cliArchive = new File(Files.createTempDirectory("wsar").toFile(), "Calc.wsar");
        Java2WSAR.main(new String[] { Calc.class.getName(), cliArchive.getPath() });
        // The server must run before the archive is dropped under the name Calc, the same name the
        // WSDL address and the SOAP call use as path /Calc.
        WSTestSupport.start();
        WSTestSupport.drop("Calc", Files.readAllBytes(cliArchive.toPath()));
    }

    private File java2wsdl() throws Exception {
        File wsdl = new File(tmp.getRoot(), "Calc.wsdl");
        // Arguments: output file, service class, target namespace, and the service address on the
        // in-process server's port.
        Java2WSDL.main(new String[] { wsdl.getPath(), Calc.class.getName(), NS,
                "http://localhost:" + WSTestSupport.port + "/Calc" });
        return wsdl;
    }

    /** Runs WSDL2Java and compiles what it writes; gives the folder of the classes. */
    private File wsdl2java(File wsdl) throws Exception {
        File src = tmp.newFolder();
        WSDL2Java.main(new String[] { wsdl.getPath(), src.getPath() });
        // -d writes the classes next to their sources, and the test's own class path lets the
        // generated code compile against the library.
        List<String> args = new ArrayList<>(List.of("-nowarn", "-d", src.getPath(), "-cp",
                System.getProperty("java.class.path")));
        // Walking the tree finds sources in every package folder WSDL2Java created.
        Files.walk(src.toPath()).filter(p -> p.toString().endsWith(".java"))
                .forEach(p -> args.add(p.toString()));
        // A result of 0 means compilation succeeded; the null streams make the compiler use
        // System.in, out and err.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                args.toArray(new String[0])));
        return src;
    }

    @Test
    public void java2wsdlWritesTheWsdl() throws Exception {
        File wsdl = java2wsdl();
        Definition def = WSDLFactory.newInstance().newWSDLReader().readWSDL(wsdl.getPath());
        // Calc's port type has four operations: add, answer, move and twice, all called by the
        // stub test.
        assertEquals(4, def.getPortType(new QName(NS, "Calc")).getOperations().size());
        String text = new String(Files.readAllBytes(wsdl.toPath()), "UTF-8");
        // The bean Point must appear as a schema type, and the int array as a SOAP-encoded array
        // type.
        assertTrue(text.contains("<complexType name=\"Point\"><sequence>"));
        assertTrue(text.contains("wsdl:arrayType=\"xsd:int[]\""));
    }

    /**
     * The generated stub, loaded apart from the test classes so that the generated bean Point is
     * used, calls each operation of the deployed service.
     */
    @Test
    public void wsdl2javaStubCallsTheDeployedService() throws Exception {
        File classes = wsdl2java(java2wsdl());
        // Every class path entry except the test-classes folder, so the loader finds the library
        // but not the test's own Calc and Point.
        List<URL> urls = new ArrayList<>(List.of(classes.toURI().toURL()));
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.endsWith("test-classes"))
                urls.add(new File(entry).toURI().toURL());
        }
        // The platform loader as parent keeps the application class path, and with it the test
        // classes, out of view.
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]),
                ClassLoader.getPlatformClassLoader());
        // javax.xml.rpc.ServiceFactory looks up its implementation through this loader
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            // Raw Class, because the types are known only at run time.
            Class iface = loader.loadClass("test.tools.gen.Calc");
            Object stub = loader.loadClass("test.tools.gen.Calc_Stub").getConstructor()
                    .newInstance();
            // Since test-classes is not on this loader's path, Point comes from the generated
            // classes.
            Class point = loader.loadClass("org.beltavex.soap.sample.Point");
            // Results come back boxed: 2 + 40 = 42.
            assertEquals(42, iface.getMethod("add", int.class, int.class).invoke(stub, 2, 40));
            assertEquals(42, iface.getMethod("answer").invoke(stub));
            Object p = point.getConstructor().newInstance();
            point.getMethod("setX", int.class).invoke(p, 1);
            // Point x=1 moved by 4 comes back with x=5, so the bean travels both ways.
            Object moved = iface.getMethod("move", point, int.class).invoke(stub, p, 4);
            assertEquals(5, point.getMethod("getX").invoke(moved));
            // twice doubles each element: {1, 2} gives {2, 4}.
            assertArrayEquals(new int[] { 2, 4 }, (int[]) iface.getMethod("twice", int[].class)
                    .invoke(stub, new int[] { 1, 2 }));
        } finally {
            // Restored so that later code on this thread sees the original loader again.
            Thread.currentThread().setContextClassLoader(old);
        }
    }

    /**
     * A WSDL without parameterOrder, with a service name without "Service", schema and target
     * namespaces without "//", a one-way operation, two beans in one operation and prefixed schema
     * elements: the parameters follow the input parts, the files are named after the service and
     * the packages come from the namespaces.
     */
    @Test
    public void wsdl2javaReadsOtherWsdlForms() throws Exception {
        // Each replacement makes one of the forms named above. Removing answerResponse makes
        // answer one-way, the type Other replaces move's int parameter, the second part of add
        // becomes soapenc:int, and schema tags get the xsd: prefix. The namespaces urn:sample and
        // urn:gen are expected to map to packages sample.urn and gen.urn.
        File wsdl = java2wsdl();
        String text = new String(Files.readAllBytes(wsdl.toPath()), "UTF-8")
                .replaceAll(" parameterOrder=\"[^\"]*\"", "").replace("CalcService", "Calculator")
                .replace("http://sample.soap.beltavex.org", "urn:sample").replace(NS, "urn:gen")
                .replaceAll("(?s)<wsdl:output name=\"answerResponse\".*?</wsdl:output>", "")
                .replaceFirst("</complexType>", "</complexType><complexType name=\"Other\"><sequence>"
                        + "<element name=\"z\" type=\"xsd:int\"/></sequence></complexType>")
                .replaceFirst("(\"moveRequest\">\\s*<wsdl:part name=\"param0\" type=\"tns3:Point\">\\s*</wsdl:part>"
                        + "\\s*<wsdl:part name=\"param1\" type=\")xsd:int", "$1tns3:Other")
                // a SOAP-encoding simple type, which no schema of the WSDL defines
                .replaceFirst("(\"addRequest\">\\s*<wsdl:part name=\"param0\" type=\")xsd:int", "$1soapenc:int")
                .replaceAll("<(/?)(schema|complexType|sequence|element|complexContent|restriction|attribute)\\b",
                        "<$1xsd:$2");
        Files.write(wsdl.toPath(), text.getBytes("UTF-8"));
        File classes = wsdl2java(wsdl);
        // With no parent given, the system loader is the parent, so the test classes are visible
        // too; only names in the urn packages are taken from the generated classes.
        ClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() });
        Class point = loader.loadClass("sample.urn.Point");
        Class iface = loader.loadClass("gen.urn.Calculator");
        // Found by name, because its parameter types exist only through this loader.
        Method move = Arrays.stream(iface.getMethods()).filter(m -> m.getName().equals("move"))
                .findFirst().get();
        // Without parameterOrder, parameters follow the input parts: Point first, then Other.
        assertArrayEquals(new Class[] { point, loader.loadClass("sample.urn.Other") }, move.getParameterTypes());
        // The one-way operation returns nothing.
        assertEquals(void.class, iface.getMethod("answer").getReturnType());
        assertTrue(iface.isAssignableFrom(loader.loadClass("gen.urn.Calculator_Stub")));
    }

    @Test
    public void java2wsarArchiveDeploysAndAnswers() throws Exception {
        // The archive keeps compiled classes under classes/ and the WSDL under META-INF.
        try (ZipFile zip = new ZipFile(cliArchive)) {
            assertTrue(zip.getEntry("classes/org/beltavex/soap/sample/Calc.class") != null);
            // the bean goes along: a server without the test classes needs it to load Calc
            assertTrue(zip.getEntry("classes/org/beltavex/soap/sample/Point.class") != null);
            assertTrue(zip.getEntry("META-INF/Calc.wsdl") != null);
        }
        // An rpc/encoded add call with typed int arguments 2 and 40.
        String[] answer = WSTestSupport.soap("/Calc", "<ns:add xmlns:ns='http://sample.soap.beltavex.org'"
                + " soapenv:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"
                + "<a xsi:type='xsd:int'>2</a><b xsi:type='xsd:int'>40</b></ns:add>");
        // answer[0] is compared with the status 200, and answer[2], the response text, serves as
        // the failure message.
        assertEquals(answer[2], "200", answer[0]);
        assertTrue(answer[2], answer[2].matches("(?s).*<addReturn[^>]*>42</addReturn>.*"));
    }

    /** Needs a display (Xvfb in CI): fills in the window, presses OK and closes the message. */
    @Test
    public void java2wsarFrameWritesTheSameArchive() throws Exception {
        // Without a display the test is skipped, not failed.
        Assume.assumeTrue(System.getenv("DISPLAY") != null);
        File dir = tmp.newFolder();
        Java2WSARFrame frame = new Java2WSARFrame();
        // The class path is the folder or jar that holds Calc.
        frame.txtClassPath.setText(new File(Calc.class.getProtectionDomain().getCodeSource()
                .getLocation().toURI()).getPath());
        frame.txtClassName.setText(Calc.class.getName());
        frame.txtWsarPath.setText(dir.getPath());
        frame.txtWsarName.setText("Calc");
        // The click is queued on the event dispatch thread, which leaves this thread free to poll
        // for the dialog that the OK action opens.
        SwingUtilities.invokeLater(frame.jbOK::doClick);
        // The check is repeated until it returns true; the first showing JDialog is taken as the
        // result message and disposed on the event thread.
        assertTrue(WSTestSupport.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    SwingUtilities.invokeLater(w::dispose);
                    return true;
                }
            }
            return false;
        }));
        frame.dispose();
        try (ZipFile gui = new ZipFile(new File(dir, "Calc.wsar"));
                ZipFile cli = new ZipFile(cliArchive)) {
            // The archive the window writes must hold the same entry names, in the same order, as
            // the command-line archive.
            assertEquals(names(cli), names(gui));
        }
    }

    /**
     * Entry names in the zip's own order, so the comparison above also checks order.
     */
    private static List<String> names(ZipFile zip) {
        List<String> names = new ArrayList<>();
        Collections.list(zip.entries()).forEach(e -> names.add(e.getName()));
        return names;
    }
}
