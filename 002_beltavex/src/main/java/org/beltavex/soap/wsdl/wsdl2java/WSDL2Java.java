/*
 * Turns a WSDL document into Java client source: main loads the Definition from a local path or an
 * http URL, then runs three generation passes in a fixed order. complexTypeGenerator first offers
 * each complexType in the types section's schemas to the shared TypeMappingRegistry and writes a
 * JavaBean for every sequence-based one. generateIF then writes a java.rmi.Remote interface for
 * the first service's first port, and generateStub writes a matching _Stub class whose method
 * bodies build, configure and invoke a Call. The registration pass has to come first, because the
 * interface and stub passes look up every part type in tmr. Each file lands under outputDir, or
 * under the working directory, in folders built by reversing the namespace URI into a package
 * name.
 */
package org.beltavex.soap.wsdl.wsdl2java;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds the per-run state: the registry, the source location and the output root. The static
 * helpers (namespaceToPackage, printIndent and the wrapper lookups) need no instance.
 */
public class WSDL2Java {

    /**
     * Maps XML type QNames to Java type names. It is created in the constructor, filled by
     * registerComplexType during complexTypeGenerator, and read by every method that prints a Java
     * type for a part or field.
     */
    private TypeMappingRegistry tmr = null;
    /**
     * Set by main from the first argument and passed to loadWSDLDocument; nothing else reads it.
     */
    private String sourceWSDLFile = null;
    /**
     * Root folder for all generated files. When it is null, paths are relative to the working
     * directory; it is set only when exactly two arguments are given.
     */
    private String outputDir = null;
    private static Log log = LogFactory.getLog(WSDL2Java.class.getName());

    /**
     * Each generator instance gets its own registry, so complex types registered during one run do
     * not carry over to another instance.
     */
    public WSDL2Java() {
        tmr = new TypeMappingRegistry();
    }

    public static void main(String args[]) {
        // With no arguments, only the usage text is printed and nothing is generated.
        if (1 > args.length) {
            usage();
            return;
        }

        WSDL2Java w2j = new WSDL2Java();
        w2j.sourceWSDLFile = args[0];
        Definition def = null;
        // loadWSDLDocument reports its own errors and returns null instead of throwing, so a null
        // Definition is the only sign that loading failed.
        def = loadWSDLDocument(w2j.sourceWSDLFile);
        if (def == null) {
            System.err.println("WSDL_TO_JAVA: loadWSDLDocument ERROR");
            return;
        }
        // A third or later argument leaves outputDir null, and the files then go to the working
        // directory just as with one argument.
        if (2 == args.length) {
            w2j.outputDir = args[1];
        }
        if (w2j.outputDir != null) {
            // The output root is created up front, so a path that cannot be created stops the run
            // before any file is written; the package subfolders are made later by each generator.
            boolean exists = new File(w2j.outputDir).exists();
            if (!exists) {
                boolean success = new File(w2j.outputDir).mkdirs();
                if (!success) {
                    System.err.println(
                        "WSDL_TO_JAVA:ERROR Can't creat Output Directory!");
                    return;
                }
            }
        }

        // Registration must run before generateIF and generateStub, because those resolve part
        // types through tmr and would otherwise find no Java names for custom complex types.
        w2j.complexTypeGenerator(def);
        w2j.generateIF(def);
        w2j.generateStub(def);

        return ;
    }

    /**
     * Prints the command-line form and two sample invocations, one with a local file and one with
     * a service URL.
     */
    private static void usage() {
        System.out.println("Example Lab WSDL2Java StubGenerator:");
        System.out.println(" org.beltavex.soap.wsdl.wsdl2java.WSDL2Java [wsdlfilename] [outputDir]");
        System.out.println("For example:");
        System.out.println("  D:\\SOAP\\src\\org\\beltavex\\soap\\wsdl\\wsdl2java\\echo.wsdl D:\\output_java_stub");
        System.out.println("or:");
        System.out.println(
                "  http://203.0.113.7:8080/axis/services/Echo?wsdl d:\\output");
        return;
    }

    private static Definition loadWSDLDocument(String wsdlDoc) {
        Definition def = null;
        if (false == wsdlDoc.startsWith("http://")) {
            try {
                WSDLFactory factory = WSDLFactory.newInstance();
                WSDLReader reader = factory.newWSDLReader();
                def = reader.readWSDL(wsdlDoc);
            }
            catch (WSDLException ex) {
                log.error(ex);
                ex.printStackTrace();
            }
        }
        else {
            URL wsdlDocLocation = null;
            try {
                // The stream is opened here, and wsdlDoc is also passed as the document base URI,
                // so relative imports inside the WSDL resolve against the same URL.
                wsdlDocLocation = new URL(wsdlDoc);
                InputStream is = wsdlDocLocation.openStream();
                WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
                def = reader.readWSDL(wsdlDoc, new InputSource(is));
            }
            catch (WSDLException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return def;
    }

    /**
     * Writes <Name>.java, a Remote interface with one method per operation of the first port's
     * portType. The name is the service's local part cut before "Service". Any failure after the
     * file checks is logged and swallowed, so main goes on to generateStub.
     */
    private void generateIF(Definition def) {
        // Only a warning: with several services, whichever one the services map iterator returns
        // first is used.
        if (1 < def.getServices().size()) {
            System.err.println(
                    "WSDL_TO_JAVA:WSDL Definition \u00ef\u00bf\u00bd\u00d0\u00b4\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00da\u00b6\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdService");
        }

        // This runs before the try block, so a WSDL with no service element makes next() throw
        // NoSuchElementException straight out of main.
        Service service = (Service) def.getServices().values().iterator().
                          next();

        QName serviceName = service.getQName();

        //create package name
        String packageName = namespaceToPackage(serviceName.getNamespaceURI());

        String outputIFFileName = serviceName.getLocalPart();
        //output interface file name
        int nameIndex = outputIFFileName.indexOf("Service");
        if (nameIndex > 0) {
            outputIFFileName = outputIFFileName.substring(0, nameIndex);
        }

        // Example: package "temp.com.example.www" becomes the folder temp/com/example/www, using
        // the platform separator.
        String packageDir = packageNameToOutputDir(packageName);

        PrintWriter out = null;
        try {

            FileWriter fileWriter = null;
            String ifDir = (outputDir != null) ?
                           outputDir + File.separatorChar + packageDir : packageDir;
            // Rejects a service name whose resolved file would fall outside the package folder,
            // for example one containing "../". The IOException goes to the catch below, so no
            // interface file is written.
            if (!isInsideDirectory(new File(ifDir), outputIFFileName + ".java")) {
                throw new IOException("Invalid service name: " + outputIFFileName);
            }
            // The mkdirs result is ignored; if the folder cannot be made, the FileWriter
            // constructor fails instead and the catch below reports it.
            if (outputDir != null) {
                //create output & package directory
                new File(outputDir + File.separatorChar + packageDir).mkdirs();
                fileWriter = new FileWriter(outputDir + File.separatorChar +
                                packageDir + File.separatorChar +
                                outputIFFileName + ".java");
            }
            else {
                //create package directory
                new File(packageDir).mkdirs();
                fileWriter = new FileWriter(packageDir + File.separatorChar +
                                outputIFFileName + ".java");
            }
            out = new PrintWriter(new BufferedWriter(fileWriter));

            // The header embeds the current time and the user.name system property, so two runs on
            // the same WSDL never produce byte-identical files.
            Date now = new Date();
            String sDate = now.toString();
            out.println(
                    "/* This file is generated by Example Lab, WSDL2JavaStub Generator, " +
                    sDate + " */");
            out.println("");
            out.println("/**");
            out.println("* \u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00cb\u00bd\u00d3\u00bf\u00da\u00b5\u00c4\u00b1\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdInterface\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d3\u00bf\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00bc\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdWSDL2Java\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd");
            out.println("* <p>Copyright: Copyright (c) 2004</p>");
            out.println("* <p>Company: Example Lab</p>");
            String userName = System.getProperty("user.name");
            out.println("* @author: " + userName);
            out.println("* @version 1.0");
            out.println("*/");
            out.println("package " + packageName + ";");
            out.println();
            out.println("import java.rmi.Remote;");
            out.println("import java.rmi.RemoteException;");
            out.println();

            out.println();
            out.println("public interface " + outputIFFileName +
                        " extends java.rmi.Remote" + "{");

            // Only a warning: just the first port from the ports map drives the methods, and the
            // stub uses the same port, so both files agree.
            if (1 < service.getPorts().values().size()) {
                System.err.println(
                        "WSDL_TO_JAVA:WSDL Service \u00ef\u00bf\u00bd\u00d0\u00b4\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00da\u00b6\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdPort");
            }
            Port port = (Port) service.getPorts().values().iterator().next();
            Binding binding = port.getBinding();

            // The methods come from the portType reached through the binding, not from the
            // binding's own operation list.
            PortType porttype = binding.getPortType();

            Iterator operationIterator = porttype.getOperations().iterator();
            while (operationIterator.hasNext()) {
                Operation operation = (Operation) operationIterator.next();

                // skip operations without input and output
                if ((operation.getOutput() == null) &&
                    (operation.getInput() == null)) {
                    continue;
                }

                // The signature is printed in pieces: return type, name, then the parameter list
                // with its throws clause. The statement's ";" is added only after all three.
                printIndent(1, out);
                out.print("public ");
                methodReturnTypeGenerator(operation.getOutput(), out);
                methodNameGenerator(operation, out);
                String[] parasOrder = null;
                // A parameterOrder attribute on the operation wins; without it the parameters
                // follow the input message's part order, and the stub body later uses the same
                // rule so its arguments line up.
                if (null == operation.getParameterOrdering()) {
                    parasOrder = inputPartNames(operation);
                }
                else {
                    parasOrder = (String[]) operation.getParameterOrdering().
                                 toArray(new String[operation.
                                         getParameterOrdering().
                                         size()]);
                }
                // For an operation without parameters, methodParaGenerator ends its line, so the
                // ";" printed next sits alone on the following line, which still compiles.
                methodParaGenerator(operation.getInput(), parasOrder, out);
                out.println(";");
            }

            out.println("}");
            // Closing flushes the BufferedWriter; none of the generated text reaches the file
            // before this.
            out.close();
        }
        catch (Exception ex) {
            log.error(ex);
            ex.printStackTrace();
        }
        return;
    }

    //////////////////////////////////////////////////////////////////////////////
    /*convert namespaceURI to packageName by reversing its segments, such as
              "http://www.example.com/temp"
             -> temp.com.example.www          */

    public static final String namespaceToPackage(String namespaceURI) {
        String ts = null;

        // Only the text after the first "//" is kept. A URN such as "urn:foo:bar" has no "//", so
        // it is used whole and becomes "bar.foo.urn".
        int index = namespaceURI.indexOf("//");
        if ( -1 != index) {
            ts = namespaceURI.substring(index + 2);
        }
        else {
            ts = namespaceURI;
        }

        //trim the tail
        ts = ts.trim();
        // Trailing slashes are removed one at a time. An empty string, or one made only of spaces
        // or slashes, leaves nothing to index, and charAt(-1) then throws
        // StringIndexOutOfBoundsException.
        while (ts.charAt(ts.length() - 1) == '/') {
            ts = ts.substring(0, ts.length() - 1);
        }

        //translate fold char
        for (int i = 0; i < ts.length(); i++) {
            // String.replace swaps every occurrence of that character at once, not only the one at
            // i, and the length is unchanged, so the loop index stays valid. For example
            // "my-site.org/x" becomes "my.site.org.x", and the final result is "x.org.site.my".
            if (isSeparator(ts.charAt(i) ) ) {
                ts = ts.replace(ts.charAt(i), '.');
            }
        }

        String packageName = null;
        int lastIndex;
        //from tail to head, collect the segments in reverse order
        while (ts.lastIndexOf('.') > 0) {
            lastIndex = ts.lastIndexOf('.');
            if (packageName == null) {
                packageName = ts.substring(lastIndex + 1) + ".";
            }
            else {
                packageName = packageName + ts.substring(lastIndex + 1) + ".";
            }
            ts = ts.substring(0, lastIndex);
        }

        // With no dot left to split, as for "localhost", the whole string becomes the package
        // name; otherwise the first segment closes the reversed list.
        if (packageName == null) {
            packageName = ts;
        }
        else {
            packageName = packageName + ts;
        }

        return packageName;
    }

    /**
     * Returns true for anything outside ASCII letters, digits and underscore, which includes '.',
     * '-', ':' and every non-ASCII character, so namespaceToPackage turns all of them into package
     * dots.
     */
    static boolean isSeparator(char c) {
        if (c >= 'A' && c <= 'Z') {
            return false;
        }
        if (c >= 'a' && c <= 'z') {
            return false;
        }
        if (c >= '0' && c <= '9') {
            return false;
        }
        if ('_' == c) {
            return false;
        }

        return true;
    }

    /*
        generate java-like return expression
        first get the return javaType of the method
        then return a java expression, such as:
        String
    */
    private final void methodReturnTypeGenerator(Output output,
            PrintWriter writer) {
        // Only the first part of the output message, taken from its parts map, decides the Java
        // return type. A missing output, or an output message with no parts, gives "void"; a
        // trailing space separates the type from the method name.
        String typeReturned = null;

        if (output != null && output.getMessage().getParts().size() > 0) {
            Part part = (Part) output.getMessage().getParts().values().
                        iterator().next();
            typeReturned = tmr.getJavaType(part.getTypeName());
        }
        else {
            typeReturned = "void";
        }

        writer.print(typeReturned + " ");
    }

    /*
        without parameterOrder the parameters follow the input parts in document order
    */
    private static String[] inputPartNames(Operation operation) {
        // getOrderedParts(null) returns the parts in message declaration order, so names[i] is the
        // name of the i-th part.
        java.util.List parts = operation.getInput().getMessage().getOrderedParts(null);
        String[] names = new String[parts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Part) parts.get(i)).getName();
        }
        return names;
    }

    private final void methodNameGenerator(Operation operation,
                                           PrintWriter out) {
        // The WSDL operation name is printed unchanged as the Java method name, so it must already
        // be a legal identifier.
        out.print(operation.getName() + " ");
    }

    /**
     * Prints the parenthesised parameter list plus the throws clause. Parameters appear in the
     * order of parasOrder: for each position t, the matching part is looked up by name, and its
     * Java type comes from tmr. Example: order {"a","b"} with xsd:int parts gives "( int a, int b
     * )throws RemoteException" when tmr maps xsd:int to int.
     */
    private final void methodParaGenerator(Input input, String[] parasOrder,
                                           PrintWriter out) throws Exception {
        // An empty order prints "( )" and ends the line, without looking at the input message at
        // all.
        if (parasOrder.length == 0) {
            out.print("( )");
            methodExceptionGenerator(out);
            out.println();
            return;
        }

        // Turns the parts map values into an array; its order is the map's order, which is why
        // names, not positions, pick each parameter below.
        Part[] inputParas = (Part[]) input.getMessage().getParts().values().
                            toArray(new Part[input.getMessage().getParts().size()]);

        // Parameters exist in parasOrder but the message has no parts: the method still gets an
        // empty list.
        if (inputParas.length > 0) {
            out.print("( ");
            boolean paraBeginFlag = true;
            for (int t = 0; t < inputParas.length; t++) {
                if (paraBeginFlag) {
                    paraBeginFlag = false;
                }
                else {
                    out.print(", ");
                }
                Part part = null;
                Part tempPart = null;
                // Searches the parts array for the one named parasOrder[t]; the first match is
                // printed, so each order entry names a single parameter.
                for (int i = 0; i < parasOrder.length; i++) {
                    tempPart = inputParas[i];
                    if (tempPart.getName().equals(parasOrder[t])) {
                        part = tempPart;
                        break;
                    }
                }
                out.print(tmr.getJavaType(part.getTypeName()) + " ");
                out.print(part.getName());
            }
            out.print(" )");
            methodExceptionGenerator(out);
        }
        else {
            out.println("( )");
            methodExceptionGenerator(out);
        }

        return;
    }

    /**
     * Writes <Name>_Stub.java, a class that extends org.beltavex.soap.client.Stub and implements
     * the interface from generateIF. It uses the same service, port, name derivation and path
     * check, so the two files always agree on names. Each operation gets the same signature as in
     * the interface, followed by a body from methodBodyGenerator.
     */
    private void generateStub(Definition def) {
        PrintWriter out = null;
        FileWriter fileWriter = null;
        // As in generateIF, only a warning; the first service from the map iterator is used.
        if (1 < def.getServices().size()) {
            System.err.println("WSDL_TO_JAVA:Definition\u00ef\u00bf\u00bd\u00d0\u00b4\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00da\u00b6\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdService");
        }

        // This is also outside the try, so a Definition without services throws
        // NoSuchElementException here.
        Service service = (Service) def.getServices().values().iterator().
                          next();

        QName serviceName = service.getQName();

        //create package name
        String packageName = namespaceToPackage(serviceName.getNamespaceURI());

        String outputIFFileName = serviceName.getLocalPart();
        //output interface file name
        int nameIndex = outputIFFileName.indexOf("Service");
        if (nameIndex > 0) {
            outputIFFileName = outputIFFileName.substring(0, nameIndex);
        }

        String packageDir = packageNameToOutputDir(packageName);

        try {

            String stubDir = (outputDir != null) ?
                             outputDir + File.separatorChar + packageDir : packageDir;
            // The same outside-folder check as for the interface, applied to the "_Stub.java"
            // name; a rejected name means no stub file.
            if (!isInsideDirectory(new File(stubDir), outputIFFileName + "_Stub.java")) {
                throw new IOException("Invalid service name: " + outputIFFileName);
            }

            if (outputDir != null) {
                //create output & package directory
                new File(outputDir + File.separatorChar + packageDir).mkdirs();
                fileWriter = new FileWriter(outputDir + File.separatorChar +
                                packageDir + File.separatorChar +
                                outputIFFileName + "_Stub.java");
            }
            else {
                //create package directory
                new File(packageDir).mkdirs();
                fileWriter = new FileWriter(packageDir + File.separatorChar +
                                outputIFFileName + "_Stub.java");
            }

            out = new PrintWriter(new BufferedWriter(fileWriter));

            Date now = new Date();
            String sDate = now.toString();
            out.println(
                    "/* This file is generated by Example Lab: WSDL2JavaStub Generator, " +
                    sDate + " */");
            out.println("");
            out.println("/**");
            out.println(
                    "* \u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00cb\u00bd\u00d3\u00bf\u00da\u00b5\u00c4\u00b1\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdStub\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d3\u00bf\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00bc\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdWSDL2Java\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd");
            out.println("* <p>Copyright: Copyright (c) 2004</p>");
            out.println("* <p>Company: Example Lab</p>");
            out.println("* @author " + System.getProperty("user.name"));
            out.println("* @version 1.0");
            out.println("*/");
            out.println("package " + packageName + ";");
            out.println();
            // These imports cover what the generated bodies refer to: Call, ParameterMode and the
            // TypeMapping types from javax.xml.rpc, QName, and the Bean, Vector and Map serializer
            // factories.
            out.println("import java.util.Iterator;");
            out.println("import java.rmi.RemoteException;");
            out.println("import javax.xml.rpc.*;");
            out.println("import javax.xml.rpc.encoding.*;");
            out.println("import javax.xml.namespace.QName;");
            out.println("import org.beltavex.soap.encoding.*;");
            out.println("import org.beltavex.soap.encoding.ser.*;");
            out.println();
            // Example: service "EchoService" gives "public class Echo_Stub extends
            // org.beltavex.soap.client.Stub implements Echo{".
            out.println("public class " + outputIFFileName + "_Stub " +
                        "extends org.beltavex.soap.client.Stub implements " +
                        outputIFFileName + "{");

            if (1 < service.getPorts().values().size()) {
                System.err.println(
                        "TOPGUN:WSDL Service \u00ef\u00bf\u00bd\u00d0\u00b4\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00da\u00b6\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdPort");
            }

            out.println();
            printIndent(1, out);
            // The generated constructor is empty and declares ServiceException, which comes from
            // the javax.xml.rpc import printed above.
            out.println("public " + outputIFFileName + "_Stub ( ) " +
                        "throws ServiceException{");
            out.println("");
            printIndent(1, out);
            out.println("}");

            Port port = (Port) service.getPorts().values().iterator().next();
            Binding binding = port.getBinding();
            PortType porttype = binding.getPortType();

            // Walks the same portType operations as generateIF, so the stub has one method per
            // interface method.
            Iterator operationIterator = porttype.getOperations().iterator();

            while (operationIterator.hasNext()) {
                Operation operation = (Operation) operationIterator.next();

                // skip operations without input and output
                if ((operation.getOutput() == null) &&
                    (operation.getInput() == null)) {
                    continue;
                }

                out.println();

                printIndent(1, out);
                out.println("//" + "a logic method");

                printIndent(1, out);
                out.print("public ");
                methodReturnTypeGenerator(operation.getOutput(), out);
                methodNameGenerator(operation, out);

                String[] parasOrder = null;
                if (null == operation.getParameterOrdering()) {
                    parasOrder = inputPartNames(operation);
                }
                else {
                    parasOrder = (String[]) operation.getParameterOrdering().
                                 toArray(new String[operation.
                                         getParameterOrdering().
                                         size()]);
                }
                // methodParaGenerator stops after the throws clause without a ";", and
                // methodBodyGenerator then opens the body with "{".
                methodParaGenerator(operation.getInput(), parasOrder, out);
                methodBodyGenerator(def, service, operation, out);
            }

            out.println("}");
            out.close();

        }
        catch (Exception ex) {
            log.error(ex);
            ex.printStackTrace();
        }
        return;

    }

    /**
     * Emits one stub method body. It creates a Call, emits serializer registration for each custom
     * complex or array type among the input and output parts, sets the endpoint and the operation
     * name, adds the parameters and the return type, invokes the call with boxed arguments,
     * unboxes a primitive result, and turns any exception into RemoteException. Missing endpoint
     * data or an unmapped custom type stops generation of this body with a message on stderr.
     */
    private final void methodBodyGenerator(Definition def, Service service,
                                           Operation operation,
                                           PrintWriter out) {
        out.println("  {");

        printIndent(2, out);
        out.println("try {");

        printIndent(3, out);
        out.println("Call call = super.createCall();");

        SOAPAddress soapAddress = null;
        // The address comes from the first extensibility element of the first port, cast to
        // SOAPAddress, so the soap:address element has to be that port's first extension.
        Port addressPort = (Port) service.getPorts().values().iterator().next();
        soapAddress = (SOAPAddress) addressPort.getExtensibilityElements().
                      get(0);

        if (null == soapAddress) {
            System.err.println("WSDL_TO_JAVA: SOAPAddress is NULL");
            return;
        }
        String endpoint = soapAddress.getLocationURI();
        if (null == endpoint) {
            System.err.println("WSDL_TO_JAVA: SOAPAddress endpoint is NULL");
            return;
        }
        else {
            // Surrounding whitespace is trimmed because the value is pasted verbatim into a Java
            // string literal in the generated code.
            endpoint = endpoint.trim();
        }

        Iterator myit = operation.getInput().getMessage().getParts().values().
                        iterator();
        // An operation without output gets an empty iterator, so the return-type loop below does
        // nothing for one-way operations.
        Iterator myitReturn = (null == operation.getOutput()) ? new HashSet().iterator()
                              : operation.getOutput().getMessage().getParts().values().iterator();
        // Both loops share this flag, so the lines declaring the generated locals tmr and tm are
        // printed at most once per method; declaring them twice in one method body would not
        // compile.
        boolean TMRflag = false; //tag to state that wether getTypeMappingtRegistry() has
        //been called. True---called, False--havenot been called
        Collection typeSet = new HashSet(); //set up to store the parameter types to avoid duplicate serialization
        //for methods that have more than two or more parameters of the same type
        while (myit.hasNext()) {
            Part mypart = (Part) myit.next();
            QName xmlType = mypart.getTypeName();

            //judge whether this type is valid, in the XML Schema namespace and the ACT encoding namespace,the
            //type registration process is builtin, therefore we only generate necessary code
            //for complex type
            String myns = xmlType.getNamespaceURI();
            if (!myns.equals("http://www.w3.org/2001/XMLSchema") &&
                !myns.equals(TypeMappingRegistry.ACT_ENCODING_URI) &&
                !xmlType.equals(TypeMappingRegistry.SOAPENC_ARRAY)) {
                // A custom type that tmr cannot map stops the whole body here, since no Java class
                // name could be written for its registration.
                String javaType = tmr.getJavaType(xmlType);
                if (null == javaType) {
                    System.err.println(
                            "WSDL_TO_JAVA: ERROR :Can't get JavaType from TMR!The xmlType is: " +
                            xmlType);
                    return;
                }

                //use this method to determine wether this type is a complextype or an array
                Element ctElement = getComplexTypeByPart(xmlType, def);
                // a type that no schema of the WSDL defines, such as soapenc:string, needs none
                if (null == ctElement) {
                    continue;
                }

                // A sequence-based type is registered under its own QName with bean factories; the
                // duplicate check sits inside this branch, so a repeated type is skipped before
                // anything is printed.
                if (isJavaComplexClass(ctElement)) {
                    if (typeSet.contains(xmlType)) {
                        continue;
                    }
                    //serialize non-array complex type
                    //try to get the type mapping information registry
                    if (TMRflag == false) {
                        printIndent(3, out);
                        out.println(
                                "TypeMappingRegistry tmr = super.service.getTypeMappingRegistry();");
                        printIndent(3, out);
                        out.println(
                                "TypeMapping tm = tmr.getTypeMapping( (String)call.getProperty( Call.ENCODINGSTYLE_URI_PROPERTY ) );");
                        TMRflag = true;
                    }

                    serializerCodeGenerator(xmlType, javaType, out);
                    typeSet.add(xmlType);
                }
                else {
                    if (isCustomTypeArray(xmlType, def)) {
                        //get the xmlType-base-type
                        xmlType = getBaseTypeOfArray(xmlType, def);
                        //get the javaType-base-type
                        int index = javaType.indexOf('[');
                        javaType = javaType.substring(0, index);
                        javaType = javaType.trim();
                        if (typeSet.contains(xmlType)) {
                            continue;
                        }
                        if (TMRflag == false) {
                            printIndent(3, out);
                            out.println(
                                    "TypeMappingRegistry tmr = super.service.getTypeMappingRegistry();");
                            printIndent(3, out);
                            out.println(
                                    "TypeMapping tm = tmr.getTypeMapping( (String)call.getProperty( Call.ENCODINGSTYLE_URI_PROPERTY ) );");
                            TMRflag = true;
                        }
                        serializerCodeGenerator(xmlType, javaType, out);
                        typeSet.add(xmlType);
                    }
                }
            }
        }

        //serialize return value if it is an obj or arr
        while (myitReturn.hasNext()) {
            Part mypart = (Part) myitReturn.next();
            QName xmlType = mypart.getTypeName();

            //judge whether this type is valid, in the XML Schema namespace and the ACT encoding namespace,the
            //type registration process is builtin, therefore we only generate necessary code
            //for complex type
            String myns = xmlType.getNamespaceURI();
            if (!myns.equals("http://www.w3.org/2001/XMLSchema") &&
                !myns.equals(TypeMappingRegistry.ACT_ENCODING_URI) &&
                !xmlType.equals(TypeMappingRegistry.SOAPENC_ARRAY)) {
                String javaType = tmr.getJavaType(xmlType);
                if (null == javaType) {
                    System.err.println(
                            "WSDL_TO_JAVA: ERROR :Can't get JavaType from TMR!The xmlType is: " +
                            xmlType);
                    return;
                }

                //use this method to determine wether this type is a complextype or an array
                Element ctElement = getComplexTypeByPart(xmlType, def);
                // a type that no schema of the WSDL defines, such as soapenc:string, needs none
                if (null == ctElement) {
                    continue;
                }

                // The typeSet check means a type already registered for an input parameter is not
                // registered again for the return value.
                if (isJavaComplexClass(ctElement)) {
                    if (typeSet.contains(xmlType)) {
                        continue;
                    }
                    //serialize non-array complex type
                    //try to get the type mapping information registry
                    if (TMRflag == false) {
                        printIndent(3, out);
                        out.println(
                                "TypeMappingRegistry tmr = super.service.getTypeMappingRegistry();");
                        printIndent(3, out);
                        out.println(
                                "TypeMapping tm = tmr.getTypeMapping( (String)call.getProperty( Call.ENCODINGSTYLE_URI_PROPERTY ) );");
                        TMRflag = true;
                    }
                    serializerCodeGeneratorReturn(xmlType, javaType, out);
                    typeSet.add(xmlType);
                }
                else {
                    if (isCustomTypeArray(xmlType, def)) {
                        //get the xmlType-base-type
                        xmlType = getBaseTypeOfArray(xmlType, def);
                        //get the javaType-base-type
                        int index = javaType.indexOf('[');
                        javaType = javaType.substring(0, index);
                        javaType = javaType.trim();
                        if (typeSet.contains(xmlType)) {
                            continue;
                        }
                        if (TMRflag == false) {
                            printIndent(3, out);
                            out.println(
                                    "TypeMappingRegistry tmr = super.service.getTypeMappingRegistry();");
                            printIndent(3, out);
                            out.println(
                                    "TypeMapping tm = tmr.getTypeMapping( (String)call.getProperty( Call.ENCODINGSTYLE_URI_PROPERTY ) );");
                            TMRflag = true;
                        }
                        serializerCodeGeneratorReturn(xmlType, javaType, out);
                        typeSet.add(xmlType);
                    }
                }
            }
        }

        //*generate the endpoint address
        out.println();
        printIndent(3, out);
        // The endpoint is fixed at generation time as a literal. Example: a soap:address location
        // ending in "/Echo" becomes String endpoint = "..." holding that same text.
        out.println("String endpoint = " + '"' + endpoint + '"' + ";");

        //*set target Endpoint Address for call if it is absent
        out.println();
        printIndent(3, out);
        // The generated code sets the target address only when the Call has none, so an address
        // already present on the Call takes precedence.
        out.println("if (null == call.getTargetEndpointAddress()){");
        printIndent(4, out);
        out.println("call.setTargetEndpointAddress(endpoint);");

        printIndent(3, out);
        out.println("}");

        printIndent(3, out);
        // The operation QName is built from the local name alone, with no namespace URI.
        out.println("call.setOperationName(new QName(\"" + operation.getName() +
                    "\"));");

        //*set parameter
        out.println();
        // The input parts and the parameter order are computed again here, by the same rule as in
        // methodParaGenerator, so the addParameter calls come in the same order as the Java
        // signature.
        Part[] inputParas = (Part[]) operation.getInput().getMessage().
                            getParts().
                            values().
                            toArray(new Part[operation.getInput().getMessage().
                                    getParts().size()]);
        String[] parasOrder = null;
        if (null == operation.getParameterOrdering()) {
            parasOrder = inputPartNames(operation);
        }
        else {
            parasOrder = (String[]) operation.getParameterOrdering().
                         toArray(new String[operation.getParameterOrdering().
                                 size()]);
        }
        if (inputParas.length > 0) {
            Part part = null;
            Part tempPart = null;
            // For each position t, the part named parasOrder[t] is searched for by name, as in
            // methodParaGenerator.
            for (int t = 0; t < inputParas.length; t++) { //order <- inputpara
                for (int i = 0; i < parasOrder.length; i++) {
                    tempPart = (Part) inputParas[i];
                    if (tempPart.getName().equals(parasOrder[t])) {
                        part = tempPart;
                        break;
                    }
                }

                printIndent(3, out);

                if (isArrayType(part.getTypeName(), def)) {
                    out.println("call.addParameter(\"" + part.getName() +
                                "\",XMLType.SOAP_ARRAY,ParameterMode.IN );");
                    out.println();
                }
                else {
                    out.println("QName " + part.getName() + "paraQname = new QName(\"" +
                                part.getTypeName().getNamespaceURI() + "\", " +
                                "\"" + part.getTypeName().getLocalPart() +
                                "\"" + " );");
                    printIndent(3, out);
                    out.println("call.addParameter(\"" + part.getName() + "\"," +
                                part.getName() + "paraQname" + ", " +
                                "ParameterMode.IN );");
                    out.println();
                }

            }
        }

        //*set return type
        if (operation.getOutput() != null && operation.getOutput().getMessage().getParts().size() > 0) {
            Part part = (Part) operation.getOutput().getMessage().getParts().
                        values().iterator().next();

            printIndent(3, out);
            if (isArrayType(part.getTypeName(), def)) {
                out.println("call.setReturnType(XMLType.SOAP_ARRAY);");
            }
            else {
                out.println("QName returnType = new QName (" +
                            '"' + part.getTypeName().getNamespaceURI() + '"' +
                            " , " + '"' + part.getTypeName().getLocalPart() +
                            "\");");
                printIndent(3, out);
                out.println("call.setReturnType(returnType);");
                out.println();
            }
        }

        //*invoke
        printIndent(3, out);
        out.println(" // \u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdinvoke ");
        // returnPart stays null for operations without a return value; invokeReturnType_Part2 then
        // closes the call with " });" and adds no unboxing.
        Part returnPart = null;
        // Builds the assignment around call.invoke. For an xsd:int return part "result" and an
        // xsd:int parameter "a", the pieces combine to `int  result  =
        // ((java.lang.Integer)call.invoke(new Object[] {  new java.lang.Integer(a)
        // })).intValue();` when tmr maps xsd:int to int.
        if (operation.getOutput() != null && operation.getOutput().getMessage().getParts().size() > 0) {
            printIndent(3, out);

            methodReturnTypeGenerator(operation.getOutput(), out);

            methodReturnValueGenerator(operation.getOutput(), out);
            out.print(" = ");
            returnPart = invokeReturnType_Part1(operation.getOutput(), out);
        }
        else {
            // Without a return value the invoke statement follows two spaces of padding, and its
            // result is discarded.
            out.print("  "); //placeholder
        }
        if (inputParas.length > 0) { //if there are input parameters
            out.print("call.invoke(new Object[] { ");
            boolean paraBeginFlag = true;

            for (int t = 0; t < inputParas.length; t++) {
                if (paraBeginFlag) {
                    paraBeginFlag = false;
                }
                else {
                    out.print(", ");
                }

                Part part = null;
                Part tempPart = null;
                for (int i = 0; i < parasOrder.length; i++) {
                    tempPart = (Part) inputParas[i];
                    if (tempPart.getName().equals(parasOrder[t])) {
                        part = tempPart;
                        break;
                    }
                }
                // The seven primitive XSD types are boxed because invoke takes an Object[]; every
                // other argument is passed as the variable itself.
                if (partIsPrimitiveType(part)) {
                    generateWrapperObject(part, out);
                }
                else {
                    out.print(part.getName());
                }
            }
            invokeReturnType_Part2(returnPart, out);
        }
        else {
            // No parameters produce an empty array literal, "new Object[] {  }".
            out.print("call.invoke(new Object[] { ");
            invokeReturnType_Part2(returnPart, out);
        }

        //* set isResponse value
        printIndent(3, out);
        // The generated method sets super.isResponse only after invoke returns without throwing.
        out.println("super.isResponse = true;");

        //*return
        printIndent(3, out);
        out.print("return ");
        // For a void operation methodReturnValueGenerator prints nothing, which gives "return ;",
        // legal in a void method.
        methodReturnValueGenerator(operation.getOutput(), out);
        out.println(";  ");

        //*catch exception, print out
        out.println();

        printIndent(2, out);
        // Any exception in the generated body, including one from invoke, is rethrown as
        // RemoteException carrying only the message text.
        out.println("}catch (Exception ex) {");

        printIndent(3, out);
        out.println("throw new java.rmi.RemoteException(ex.getMessage());");

        printIndent(2, out);
        out.println("}");

        printIndent(1, out);
        out.println("}");
        out.println();

    }

    /**
     * Prints the first output part's name with a space on each side. It is used both as the
     * generated local variable name and in the return statement, so the part name must be a legal
     * Java identifier; nothing is printed when the output is missing or has no parts.
     */
    private void methodReturnValueGenerator(Output output, PrintWriter out) {
        //return returnValueType ...
        if (output != null && output.getMessage().getParts().size() > 0) {
            Part part = (Part) output.getMessage().getParts().values().iterator().
                        next();
            out.print(" " + part.getName() + " ");
        }

        return;
    }

    //////////////////////////////////////////////////////////////////////////////
    /* this method is invoked from within the "main" method
          get each complex type in the Schema elements
          each Schema is parsed into type mapping

          this method is one of the work method, it should be called after
          wsdl file is loaded
     */

    private final void complexTypeGenerator(Definition def) {
        // A WSDL without a types section leaves the registry untouched and produces no JavaBeans.
        if (null == def.getTypes()) {
            return;
        }

        Iterator schemas = def.getTypes().getExtensibilityElements().iterator();

        if (null == schemas) {
            return;
        }

        while (schemas.hasNext()) {
            NodeList complexTypes = null;
            // wsdl4j reads each schema into a Schema extension element
            Schema ele = (Schema) schemas.next();

            Element schema = ele.getElement();

            // DOM getAttribute returns "" when the attribute is absent, so a schema without
            // targetNamespace is not skipped here.
            String tns = schema.getAttribute("targetNamespace");
            tns = tns.trim();
            // Schemas for the Apache SOAP namespace and the ACT encoding namespace are skipped,
            // compared case-insensitively, because they describe built-in types.
            if (tns.equalsIgnoreCase("http://xml.apache.org/xml-soap") ||
                tns.equalsIgnoreCase(TypeMappingRegistry.ACT_ENCODING_URI)) {
                continue;
            }

            // register complexType to typeMappingRegistry
            complexTypes = schema.getElementsByTagNameNS("*", "complexType");
            // All types are registered before any bean is written, so a field whose type is
            // another complex type defined later in the same schema already resolves when its
            // declaration is printed.
            for (int j = 0; j < complexTypes.getLength(); j++) {
                Element node = (Element) complexTypes.item(j);
                registerComplexType(node);
            }

            //judge whether the complexTypes are Java complextypes and then either  generating their
            //Javabeans or ignoring them.
            for (int j = 0; j < complexTypes.getLength(); j++) {
                Element node = (Element) complexTypes.item(j);
                if (isJavaComplexClass(node)) {
                    genarateJavaComplexClass(node);
                }
            }

        }

    }

    /**
     * Any sequence element anywhere below the complexType counts, so a type whose sequence is
     * nested more deeply also qualifies, while a restriction-based array with no sequence does
     * not.
     */
    protected final static boolean isJavaComplexClass(Element complexType) {
        //java complex CLASS, not array, has a sequence subelement
        if (complexType.getElementsByTagNameNS("*", "sequence").getLength() >
            0) {
            return true;
        }
        return false;
    }

    /**
     * Reads the wsdl:arrayType attribute on the first attribute element of the first restriction,
     * resolves its prefix on that element, and classifies by namespace: XSD and ACT element types
     * give false, while soapenc, Apache SOAP and any other namespace give true. Example:
     * "xsd:string[]" gives false and "tns:Job[]" gives true. getAttribute matches the literal
     * qualified name, so the attribute must use the prefix "wsdl".
     */
    boolean isCustomTypeArray(QName xmlType, Definition def) {

        Element ele = getComplexTypeByPart(xmlType, def);
        Element restriction = (Element) ele.getElementsByTagNameNS("*",
                "restriction").item(0);
        Element typeRes = (Element) restriction.getElementsByTagNameNS("*",
                "attribute").item(0);
        String arrayType = typeRes.getAttribute("wsdl:arrayType");
        //trim off the ns prefix, then translating its namespace
        String preFix = XMLUtils.getPrefixFromQName(arrayType);
        String ns = XMLUtils.getNamespaceByPrefix(typeRes, preFix);
        String localname = XMLUtils.getLocalPartFromQName(arrayType);
        if (localname.indexOf('[') < -1) {
            //this is not a valid array type
            return false;
        }

        // Arrays of XSD types need no serializer registration, so they are reported as not custom.
        if (ns.equals("http://www.w3.org/2001/XMLSchema")) {
            //XSD BUILDIN NAMESPACE
            return false;
        }
        else if (ns.equals( //for SOAP BUILTIN / simpletype defs : Vector & Map goes here
                "http://schemas.xmlsoap.org/soap/encoding/")) {
            return true;
        }
        if (ns.equals("http://xml.apache.org/xml-soap")) {
            return true;
        }

        else if (ns.equals(TypeMappingRegistry.ACT_ENCODING_URI)) { //for ACT builtin
            // ACT element types are treated like XSD ones: registration is built in, so they are
            // not custom.
            return false;
        }
        else { //User custom array type
            return true;
        }
    }

    /*
         generate java class from complextype elements
         these complextypes can translate into java class like this
         public class Job {
            String  title ;
            float  salary ;
            //getter&setter for each var
       }
       Genarating this class in target directory
     */
    private final void genarateJavaComplexClass(Element complexType) {
        // The class name is the complexType's name attribute, trimmed; it must be a legal Java
        // identifier because it is printed verbatim as the class declaration.
        String className = complexType.getAttribute("name");
        className = className.trim();

        // The package comes from the direct parent's targetNamespace, which is the schema only for
        // top-level complexTypes; registerComplexType derives the same package, so the registered
        // name points at this file.
        Element parent = (Element) complexType.getParentNode();
        String s = parent.getAttribute("targetNamespace");
        String packageName = namespaceToPackage(s);
        packageName = packageName.trim();
        String packageDir = packageNameToOutputDir(packageName);

        FileWriter javaBeanFile = null;
        PrintWriter out = null;
        String classDir = (outputDir != null) ?
                          outputDir + File.separatorChar + packageDir : packageDir;
        // A type name that would resolve outside the package folder is reported and skipped,
        // before any folder is created.
        if (!isInsideDirectory(new File(classDir), className + ".java")) {
            System.err.println(
                    "WSDL_TO_JAVA: ERROR :Invalid complexType name: " + className);
            return;
        }
        try {
            if (outputDir != null) {
                //create output & package directory
                new File(outputDir + File.separatorChar + packageDir).mkdirs();
                javaBeanFile = new FileWriter(outputDir + File.separatorChar +
                                packageDir + File.separatorChar +
                                className + ".java");
            }
            else {
                //create package directory
                new File(packageDir).mkdirs();
                javaBeanFile = new FileWriter(packageDir + File.separatorChar +
                                className + ".java");
            }

            out = new PrintWriter(new BufferedWriter(javaBeanFile));
        }
        catch (IOException ex) {
            log.error(ex);
            ex.printStackTrace();
        }

        //first wright the comments
        Date now = new Date();
        String sDate = now.toString();
        out.println(
                "/* This file is generated by Example Lab: WSDL2JavaStub Generator, " +
                sDate + " */");
        out.println("");
        out.println("/**");
        out.println("* \u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00cb\u00bd\u00d3\u00bf\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c3\u00b5\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00b8\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdJavaBean\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d3\u00bf\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00bc\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdWSDL2Java\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd");
        out.println("* <p>Copyright: Copyright (c) 2004</p>");
        out.println("* <p>Company: Example Lab</p>");
        out.println("* @author :" + System.getProperty("user.name"));
        out.println("* @version 1.0");
        out.println("*/");
        out.println("package " + packageName + ";");
        out.println();
        // no imports needed for classes in the same package
        out.println();
        // No imports are printed; field types are the names stored in tmr, which
        // registerComplexType writes fully qualified.
        out.println("public class " + className + "{");

        //generate  each  var & corespecting getter & setter
        NodeList varList = complexType.getElementsByTagNameNS("*", "element");
        Element var = null;
        for (int i = 0; i < varList.getLength(); i++) {
            var = (Element) varList.item(i);
            varDeclarationGenerator(var, out);
            varGetSetGenerator(var, out);
        }
        out.println("}// end of JavaBean class");

        // Closing flushes the buffered writer; until then only the field declarations, which are
        // flushed one by one, have reached the file.
        out.close();
        return;
    }

    /**
     * Registers one complexType in tmr under the QName (schema targetNamespace, name). A type
     * without a restriction must contain a sequence and maps to a fully qualified bean class. A
     * restriction is read as a SOAP array and maps to the element type's Java name plus the
     * bracket suffix. Anything else is logged and left unregistered.
     */
    private void registerComplexType(Element ele) {

        String localnameOfComplexType = ele.getAttribute("name");
        localnameOfComplexType = localnameOfComplexType.trim();
        String targetNamespace = ( (Element) ele.
                                  getParentNode()).getAttribute("targetNamespace");
        targetNamespace = targetNamespace.trim();

        //construct the QName of xml type from complex type
        QName qnameOfComplexType = new QName(targetNamespace,
                                             localnameOfComplexType);

        // The restriction search covers descendants at any depth, so a restriction anywhere inside
        // the type sends it down the array path.
        if (ele.getElementsByTagNameNS("*", "restriction").getLength() == 0) {

            // A type with neither a restriction nor a sequence is logged and left out of the
            // registry, so later lookups of it return null.
            if (isJavaComplexClass(ele) == false) { //neither a restriction nor a java class
                log.error("TOPGUN:\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdComplexType\u00ef\u00bf\u00bd\u00c8\u00b2\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd \u00d2\u00b2\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdJava\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00e0\u00a3\u00ac\u00ef\u00bf\u00bd\u00de\u00b7\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd");
                return;
            }
            //clear, this is a JavaComplexClass, register it to the TMregistry

            //first prepare the packageName
            Element parent = (Element) ele.getParentNode();
            String ss = parent.getAttribute("targetNamespace");
            String packageName = namespaceToPackage(ss);

            packageName = packageName.trim();
            String className = ele.getAttribute("name");
            className = className.trim();
            String registerName = packageName + "." + className;
            //register the JavaComplexClass directly, similar to the xml schema simple char, boolean
            tmr.registerComplexType(qnameOfComplexType, registerName);
        }
        else { //restriction, either simple or array

            Element restriction = (Element) ele.getElementsByTagNameNS("*",
                    "restriction").item(0);

            // The base is compared as the literal text "soapenc:Array", so another prefix bound to
            // the SOAP encoding namespace also triggers this message; processing continues either
            // way.
            if (!restriction.getAttribute("base").equals("soapenc:Array")) {
                //restriction base is not soapenc:Array
                System.err.println("TOPGUN:\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00e9\u00b8\u00b4\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d7\u00a2\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ec\u00b3\u00a3\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00b5\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00e1\u00b9\u00b9\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd");
            }

            //none public ArrayObjClass, such as, just a redefined restriction version of Array
            Element typeRes = (Element) restriction.getElementsByTagNameNS("*",
                    "attribute").item(0);
            // A restriction without an attribute element describes no element type, so the type is
            // not registered.
            if (typeRes == null) {
                return;
            }
            String arrayBaseType = typeRes.getAttribute("wsdl:arrayType");

            String preFix = XMLUtils.getPrefixFromQName(arrayBaseType);
            String ns = XMLUtils.getNamespaceByPrefix(typeRes, preFix);

            //parse to get the qualifiedName of arrayBaseType
            int index = arrayBaseType.indexOf('['); //ok, get the first [ position
            // An arrayType value without '[' makes indexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException.
            String baseType = arrayBaseType.substring(0, index);
            baseType = baseType.trim();
            String baseTypeLocalname = XMLUtils.getLocalPartFromQName(baseType);
            String dimensionOfArray = arrayBaseType.substring(index);
            dimensionOfArray = dimensionOfArray.trim();

            //QName of the array base type
            QName baseTypeQname = new QName(ns, baseTypeLocalname);

            //either java builtin type or a class derived from the namespace
            String registerName = (String) tmr.getJavaType(baseTypeQname);
            // When the element type is not registered yet, for example a bean defined later in the
            // schema, the name is derived from the namespace the same way registerComplexType
            // names beans, so the result matches the class written later.
            if (registerName == null) {
                String temps = namespaceToPackage(ns);
                registerName = temps + "." + baseTypeLocalname;
            }

            // All brackets are kept, so "xsd:int[][]" maps to the registry's name for xsd:int
            // followed by "[][]".
            registerName = registerName + dimensionOfArray;

            tmr.registerComplexType(qnameOfComplexType, registerName);
            //it is a array type
        }//end of else for restriction
    } // end of method registerComplexType

    /**
     * Prints one field declaration with package-private access. The prefix of the type attribute
     * is resolved on the element itself, the resulting QName is looked up in tmr, and a type that
     * cannot be mapped is reported and the field left out.
     */
    private void varDeclarationGenerator(Element var, PrintWriter out) {
        //get the var's type
        String varType = var.getAttribute("type");

        //trim off the ns prefix, then translating its namespace
        String preFix = XMLUtils.getPrefixFromQName(varType);
        // The prefix is resolved against the declarations in scope at this element, so a prefix
        // declared only on the wsdl:definitions root still needs XMLUtils to search up the
        // ancestor chain.
        String ns = XMLUtils.getNamespaceByPrefix(var, preFix);
        ns = ns.trim();
        String localname = XMLUtils.getLocalPartFromQName(varType);
        localname = localname.trim();

        QName qname = new QName(ns, localname);
        String javaType = tmr.getJavaType(qname);

        if (javaType == null) {
            System.err.println(
                    "WSDL_TO_JAVA: ERROR :Can't get JavaType from TMR!! The XML type is:" +
                    qname);
            return;
        }

        printIndent(1, out);
        out.println(
                "///////////////// >>>>> ///////////// >>>>>>> //////////////////////");
        printIndent(1, out);
        out.print(javaType + " ");
        String varName = var.getAttribute("name");
        varName = varName.trim();
        out.println("  " + varName + " ;");
        out.println();
        // Each declaration is flushed at once, so fields written before a later failure are
        // already on disk.
        out.flush();

        return;
    } //end of method varDeclarationGenerator

    /**
     * Prints a getter and a setter for one field, resolving its Java type the same way
     * varDeclarationGenerator does. Example: field "title" of type String gives "public String
     * getTitle( ){ return title; }" and "public void setTitle( String newtitle )" with the body "{
     * title =  newtitle; }".
     */
    private void varGetSetGenerator(Element var, PrintWriter out) {
        //get the var's type
        String varType = var.getAttribute("type");

        //trim off the ns prefix, then translating its namespace
        String preFix = XMLUtils.getPrefixFromQName(varType);
        String ns = XMLUtils.getNamespaceByPrefix(var, preFix);
        ns = ns.trim();
        String localname = XMLUtils.getLocalPartFromQName(varType);
        localname = localname.trim();
        QName qname = new QName(ns, localname);
        String javaType = (String) tmr.getJavaType(qname);
        String varName = var.getAttribute("name");
        varName = varName.trim();

        //generate the get method
        printIndent(1, out);
        out.print("public " + javaType + " ");
        // generate get method name
        String uppercaseName = null;
        // Subtracting 32 maps ASCII 'a'..'z' onto 'A'..'Z'; any other first character, including
        // an uppercase one, is kept. An empty name makes charAt(0) throw
        // StringIndexOutOfBoundsException.
        if ( (varName.charAt(0) >= 'a') && (varName.charAt(0) <= 'z')) {
            //capitalize a lowercase first letter
            uppercaseName = String.valueOf( (char) (varName.charAt(0) - 32)) +
                            varName.substring(1);
        }
        else {
            uppercaseName = varName;
        }
        out.println("get" + uppercaseName + "( ){ return " + varName + "; }");
        out.println();

        //generate the set method
        printIndent(1, out);
        out.print("public void ");
        // The setter parameter is "new" plus the field name as written, not capitalised, so
        // "title" gives "newtitle".
        out.println("set" + uppercaseName + "( " + javaType + " new" +
                    varName + " ) ");
        printIndent(1, out);
        out.println(
                "{ " + varName + " = " + " new" + varName + "; }");
        out.println();

    } // end of method varGetSetGenerator

    //////////////////////////////////////////////////////////////////////////////
    private void methodExceptionGenerator(PrintWriter out) {
        // Shared by the interface and the stub, so both declare exactly the same throws clause.
        out.print("throws RemoteException");
    }

    private void serializerCodeGenerator(QName xmlType, String javaType,
                                         PrintWriter out) {
        String serializerFactoryType = null;
        String deserializerFactoryType = null;
        String localname = xmlType.getLocalPart();

        // The two checks are independent; if neither QName matches, the null test below falls back
        // to bean factories.
        if (xmlType.equals(TypeMappingRegistry.APACHE_VECTOR)) {
            serializerFactoryType = "VectorSerializerFactory";
            deserializerFactoryType = "VectorDeserializerFactory";
        }
        if (xmlType.equals(TypeMappingRegistry.APACHE_MAP)) {
            serializerFactoryType = "MapSerializerFactory";
            deserializerFactoryType = "MapDeserializerFactory";
        }

        if ( (serializerFactoryType == null)) {
            serializerFactoryType = "BeanSerializerFactory";
            deserializerFactoryType = "BeanDeserializerFactory";
        }

        out.println();

        printIndent(3, out);

        out.println(
                "/** \u00d7\u00a2\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c3\u00b5\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00b8\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd */");
        printIndent(3, out);
        out.println("{ Class javaType = null;");
        printIndent(3, out);
        out.println("QName xmlType =null;");
        out.println();
        printIndent(3, out);
        out.println("javaType = " + javaType + ".class ;");
        printIndent(3, out);
        // The generated QName always uses the prefix "tns", whatever prefix the WSDL used; QName
        // equality ignores prefixes, so the registration still matches by namespace and local
        // name.
        out.println("xmlType = new QName( \"" + xmlType.getNamespaceURI() +
                    "\", " + "\"" +
                    localname + "\"" + "," + "\"tns\" );");
        printIndent(3, out);
        out.println("tm.register( javaType, xmlType, new " +
                    serializerFactoryType + "( javaType, xmlType ), " +
                    "new " + deserializerFactoryType +
                    "( javaType, xmlType ) ); }");
        printIndent(3, out);
        out.println(
                "/** \u00d7\u00a2\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c3\u00b5\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00b8\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd end*/");
    }

    /**
     * Emits the same registration as serializerCodeGenerator, but declares javaTypeReturn and
     * xmlTypeReturn directly in the method body without a surrounding block. The different names
     * keep them from clashing with the input registrations in the same body.
     */
    private void serializerCodeGeneratorReturn(QName xmlType, String javaType,
                                               PrintWriter out) {
        String serializerFactoryType = null;
        String deserializerFactoryType = null;

        String localname = xmlType.getLocalPart();

        if (xmlType.equals(TypeMappingRegistry.APACHE_VECTOR)) {
            serializerFactoryType = "VectorSerializerFactory";
            deserializerFactoryType = "VectorDeserializerFactory";
        }
        if (xmlType.equals(TypeMappingRegistry.APACHE_MAP)) {
            serializerFactoryType = "MapSerializerFactory";
            deserializerFactoryType = "MapDeserializerFactory";
        }

        if ( (serializerFactoryType == null)) {
            serializerFactoryType = "BeanSerializerFactory";
            deserializerFactoryType = "BeanDeserializerFactory";
        }

        out.println();

        printIndent(3, out);

        out.println(
                "/** \u00d7\u00a2\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c3\u00b5\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00b8\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd */");
        printIndent(3, out);
        out.println("Class javaTypeReturn = null;");
        printIndent(3, out);
        out.println("QName xmlTypeReturn =null;");
        out.println();
        printIndent(3, out);
        out.println("javaTypeReturn = " + javaType + ".class ;");
        printIndent(3, out);
        out.println("xmlTypeReturn = new QName( \"" + xmlType.getNamespaceURI() +
                    "\", " + "\"" +
                    localname + "\"" + "," + "\"tns\" );");
        printIndent(3, out);
        out.println("tm.register( javaTypeReturn, xmlTypeReturn, new " +
                    serializerFactoryType +
                    "( javaTypeReturn, xmlTypeReturn ), new " +
                    deserializerFactoryType +
                    "( javaTypeReturn, xmlTypeReturn ) );");
        printIndent(3, out);
        out.println(
                "/** \u00d7\u00a2\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c3\u00b5\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00b8\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd end*/");
    }

    //////////////////////////////////////////// util static method ///////////////
    public static String packageNameToOutputDir(String packageName) {
        String des = null;
        des = packageName.replace('.', File.separatorChar);
        return des;
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the comparison. Appending the
     * separator to the base stops "/out/pkg2/X.java" from passing as inside "/out/pkg". A name
     * that resolves to the folder itself, or a path that cannot be canonicalised, counts as
     * outside.
     */
    private static boolean isInsideDirectory(File dir, String fileName) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return new File(dir, fileName).getCanonicalPath().startsWith(base);
        }
        catch (IOException ex) {
            return false;
        }
    }

    /**
     * Matches exactly the seven types for which getWrapperClass and getPrimitiveMethod return a
     * non-null name, so a part that passes here always has a box class and an unboxing method.
     */
    public static boolean partIsPrimitiveType(Part part) {
        QName xmlType = part.getTypeName();
        if ( (xmlType.equals(TMConstants.XSD_BOOLEAN)) || //converted to boolean--->Boolean
            (xmlType.equals(TMConstants.XSD_BYTE)) || (xmlType.equals(TMConstants.XSD_SHORT)) ||
            (xmlType.equals(TMConstants.XSD_INT)) || (xmlType.equals(TMConstants.XSD_LONG)) ||
            (xmlType.equals(TMConstants.XSD_FLOAT)) ||
            (xmlType.equals(TMConstants.XSD_DOUBLE))) {
            return true;
        }
        return false;
    }

    /**
     * Example: an xsd:int part "a" prints " new java.lang.Integer(a)", with the leading space that
     * separates it from the array brace or a preceding comma.
     */
    public void generateWrapperObject(Part part, PrintWriter out) {
        String className = getWrapperClass(part.getTypeName());
        out.print(" new ");
        out.print(className + "(" + part.getName() + ")");
    }

    /**
     * Returns the box class name for the seven primitive XSD types and null for every other type;
     * partIsPrimitiveType screens its callers.
     */
    public final static String getWrapperClass(QName primType) {
        //translate boolean -> java.lang.Boolean
        if (primType.equals(TMConstants.XSD_BOOLEAN)) {
            return "java.lang.Boolean";
        }

        if (primType.equals(TMConstants.XSD_BYTE)) {
            return "java.lang.Byte";
        }

        if (primType.equals(TMConstants.XSD_SHORT)) {
            return "java.lang.Short";
        }

        if (primType.equals(TMConstants.XSD_INT)) {
            return "java.lang.Integer";
        }

        if (primType.equals(TMConstants.XSD_LONG)) {
            return "java.lang.Long";
        }

        if (primType.equals(TMConstants.XSD_FLOAT)) {
            return "java.lang.Float";
        }

        if (primType.equals(TMConstants.XSD_DOUBLE)) {
            return "java.lang.Double";
        }
        return null;
    }

    /**
     * Four spaces per level, so level 3 prints 12 spaces; zero or a negative level prints nothing.
     */
    public static void printIndent(int indent, PrintWriter out) {
        int indentSize = 4;
        for (int i = 0; i < indentSize * indent; i++) {
            out.print(" ");
        }
    }

    /**
     * Finds the complexType named by a QName. Schemas are compared by targetNamespace ignoring
     * case, then complexTypes at any depth are compared by trimmed name, exactly; the first match
     * in schema and document order wins. When nothing matches, the QName is printed to stderr and
     * null is returned.
     */
    public Element getComplexTypeByPart(QName typeQName, Definition def) {

        String partNS = typeQName.getNamespaceURI();
        partNS = partNS.trim();
        String partLocalName = typeQName.getLocalPart();
        Iterator schemas = def.getTypes().getExtensibilityElements().iterator();
        NodeList complexTypes = null;

        while (schemas.hasNext()) {

            // wsdl4j reads each schema into a Schema extension element
            Schema ele = (Schema) schemas.next();
            Element schema = ele.getElement();
            String s = schema.getAttribute("targetNamespace");
            s = s.trim();

            if (s.equalsIgnoreCase(partNS) == false) {
                continue;
            }
            //get it
            complexTypes = schema.getElementsByTagNameNS("*", "complexType");
            for (int j = 0; j < complexTypes.getLength(); j++) {
                Element complexType = (Element) complexTypes.item(j);
                String localname = complexType.getAttribute("name");
                localname = localname.trim();
                if (localname.equals(partLocalName)) {
                    return complexType;
                }
            }
        }
        System.err.println(
                "WSDL_TO_JAVA:\u00c3\u00bb\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d2\u00b5\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d3\u00a6\u00ef\u00bf\u00bd\u00c4\u00b8\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00cd\u00a3\u00ef\u00bf\u00bdWSDL\u00ef\u00bf\u00bd\u00c4\u00b5\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d0\u00b4\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd");
        System.err.println("typeQName:" + typeQName);
        return null;
    }

    public Part invokeReturnType_Part1(Output output, PrintWriter out) {
        //create before the return value
        out.print("(");
        Part part = null;
        if (output.getMessage().getParts().size() > 0) {
            part = (Part) output.getMessage().getParts().values().iterator().next();
        }
        if (partIsPrimitiveType(part)) {
            out.print("(");
            String s = getWrapperClass(part.getTypeName());
            out.print(s);
        }
        else {
            methodReturnTypeGenerator(output, out);
        }
        out.print(")");

        return part;
    }

    public void invokeReturnType_Part2(Part returnPart, PrintWriter out) {

        // A null part, meaning no return value, or a non-primitive one only closes the array and
        // the call; a primitive one also closes the extra parenthesis and appends the unboxing
        // call, for example " })).intValue();".
        if (returnPart != null && partIsPrimitiveType(returnPart)) {
            String primitiveValueMethod = getPrimitiveMethod(returnPart.
                    getTypeName());
            out.println(" })" + ")." + primitiveValueMethod + ";");
        }
        else {
            out.println(" });");
        }
    }

    /**
     * Returns the unboxing call for the seven primitive XSD types, such as "intValue()" for
     * xsd:int, and null for every other type.
     */
    public static String getPrimitiveMethod(QName primType) {
        //translate boolean -> booleanValue()
        if (primType.equals(TMConstants.XSD_BOOLEAN)) {
            return "booleanValue()";
        }

        if (primType.equals(TMConstants.XSD_BYTE)) {
            return "byteValue()";
        }

        if (primType.equals(TMConstants.XSD_SHORT)) {
            return "shortValue()";
        }

        if (primType.equals(TMConstants.XSD_INT)) {
            return "intValue()";
        }

        if (primType.equals(TMConstants.XSD_LONG)) {
            return "longValue()";
        }

        if (primType.equals(TMConstants.XSD_FLOAT)) {
            return "floatValue()";
        }

        if (primType.equals(TMConstants.XSD_DOUBLE)) {
            return "doubleValue()";
        }
        return null;
    }

    QName getBaseTypeOfArray(QName xmlType, Definition def) {

        Element ele = getComplexTypeByPart(xmlType, def);

        Element restriction = (Element) ele.getElementsByTagNameNS("*",
                "restriction").item(0);
        Element typeRes = (Element) restriction.getElementsByTagNameNS("*",
                "attribute").item(0);
        String arrayType = typeRes.getAttribute("wsdl:arrayType");
        //trim off the ns prefix, then translating its namespace
        String preFix = XMLUtils.getPrefixFromQName(arrayType);
        String ns = XMLUtils.getNamespaceByPrefix(typeRes, preFix);
        String localname = XMLUtils.getLocalPartFromQName(arrayType);
        ns = ns.trim();
        int index = localname.indexOf('[');
        String baseType = localname.substring(0, index);
        baseType = baseType.trim();

        return new QName(ns, baseType);
    }

    /*
      this method do not judge the Map or Vector serialization and so it should only
      be invoked after the caller have handled map& vectors.
    */
    boolean isArrayType(QName type, Definition def) {
        // soapenc:Array itself counts as an array, matched ignoring case; any XSD type does not.
        if (type.getNamespaceURI().equalsIgnoreCase(
                "http://schemas.xmlsoap.org/soap/encoding/") &&
            type.getLocalPart().equalsIgnoreCase("Array")) {
            return true;
        }

        if (type.getNamespaceURI().equalsIgnoreCase(
                "http://www.w3.org/2001/XMLSchema")) {
            return false;
        }

        Element ele = getComplexTypeByPart(type, def);
        // a type that no schema of the WSDL defines, such as soapenc:string, is no array
        if (ele == null) {
            // A type with no complexType definition, or one without a restriction such as a
            // sequence bean, is not an array, and the stub then declares it with its own QName.
            return false;
        }
        Element restriction = (Element) ele.getElementsByTagNameNS("*",
                "restriction").item(0);
        if (restriction == null) {
            return false;
        }
        Element typeRes = (Element) restriction.getElementsByTagNameNS("*",
                "attribute").item(0);
        String arrayType = typeRes.getAttribute("wsdl:arrayType");
        //trim off the ns prefix, then translating its namespace
        String preFix = XMLUtils.getPrefixFromQName(arrayType);
        String ns = XMLUtils.getNamespaceByPrefix(typeRes, preFix);
        String localname = XMLUtils.getLocalPartFromQName(arrayType);
        ns = ns.trim();
        // Example: an arrayType local part "Job[]" contains '[' at index 3, so the type is an
        // array and is passed as XMLType.SOAP_ARRAY.
        if (localname.indexOf('[') > -1) {
            return true;
        }
        return false;
    }
}
