/*
 * Command-line front end that hands positional arguments to an Emitter and writes the resulting
 * WSDL definition to a file using a WSDL4J writer.
 */
package org.beltavex.soap.wsdl.java2wsdl;

import java.io.File;
import java.io.FileOutputStream;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;

public class Java2WSDL {

    /**
     * Expects output file, class name, target namespace and location URI in that order, plus an
     * optional fifth binding style; fewer than four arguments throw
     * ArrayIndexOutOfBoundsException.
     */
    public void run(String[] args) throws Exception {
        String mWSDLFileName = args[0];
        String className = args[1];
        String targetNamespace = args[2];
        String locationURI = args[3];

        String soapBindingStyle = "rpc";
        if (4 < args.length) {
            soapBindingStyle = args[4];
        }

        Emitter emitter = new Emitter();
        emitter.setStyle(soapBindingStyle);
        emitter.setServiceClassName(className);
        emitter.setTargetNamespace(targetNamespace);
        emitter.setLocationURI(locationURI);

        Definition definition = emitter.emit();

        File outFile = new File(mWSDLFileName);
        File outDir = outFile.getParentFile();
        // Missing parent directories are created first so the FileOutputStream can open the file;
        // a bare file name has no parent and skips this.
        if (null != outDir && !outDir.exists()) {
            outDir.mkdirs();
        }

        FileOutputStream fileOutputStream = new FileOutputStream(outFile);
        WSDLFactory factory = WSDLFactory.newInstance();
        WSDLWriter writer = factory.newWSDLWriter();
        writer.writeWSDL(definition, fileOutputStream);
    }

    public static void main(String[] args) {
        Java2WSDL java2WSDL = new Java2WSDL();
        try {
            java2WSDL.run(args);
        } catch (Exception ex) {
            // Only the exception message is printed to standard error; main then returns normally.
            System.err.println(ex.getMessage());
        }
    }

}
