/*
 * Converts between DataSource bytes and javax.xml.transform.Source for the text/xml and
 * application/soap+xml types. getTransferData accepts either flavor and wraps the raw stream in a
 * StreamSource without parsing it, while writeTo checks the object and MIME type and then copies
 * the Source to the output stream through a Transformer from Utils with no stylesheet. Transformer
 * failures are reported as IOException.
 */
package org.beltavex.soap.message.dch;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.beltavex.soap.message.Utils;
import org.beltavex.soap.util.i18n.Message;

public class XmlDCH implements DataContentHandler {

    /**
     * stringClass-style caching: sourceClass has no initializer, so the class resolved here
     * remains stored in it after static initialization.
     */
    private static final Class XML_SOURCE = (XmlDCH.sourceClass == null) ?
    (XmlDCH.sourceClass = classForName("javax.xml.transform.Source")) : XmlDCH.sourceClass;
    
    /**
     * getTransferData compares against indexes 0 and 1 by position, so this array must keep both
     * flavors in these slots.
     */
    private static final DataFlavor[] DATA_FLAVORS =
        new DataFlavor[] {
            new ActivationDataFlavor(XML_SOURCE, "text/xml", "XML Text"),
            new ActivationDataFlavor(XML_SOURCE, 
                    "application/soap+xml", "XML Text"),
    };
    public XmlDCH() {
    }

    public final DataFlavor[] getTransferDataFlavors() {
        // Hands back the static array itself rather than a new one per call.
        return DATA_FLAVORS;
    }

    public final Object getTransferData(DataFlavor df, DataSource ds) 
    throws IOException,
            UnsupportedFlavorException {
        if ( DATA_FLAVORS[0].equals(df) || DATA_FLAVORS[1].equals(df)) {
            return getContent(ds);
        } else {
            throw new UnsupportedFlavorException(df);
        }
    }

    public final Object getContent(DataSource ds) 
    throws IOException {
        // The input stream is only wrapped; nothing is read or parsed until a consumer reads the
        // StreamSource.
        return new StreamSource(ds.getInputStream());
    }

    public final void writeTo(Object obj, String mimeType, OutputStream os)
            throws IOException {
        if(!(obj instanceof Source)){
            throw new IllegalArgumentException(
                    Message.getMessage("SAAJ_E_DCH_UNEXPECTED_OBJ", 
                            obj.getClass().getName(), XML_SOURCE.getName()));
        }
        // Prefix checks allow parameters, so "application/soap+xml; charset=utf-8" is accepted,
        // while "application/xml" is rejected.
        if(!(mimeType.startsWith("text/xml") || 
                mimeType.startsWith("application/soap+xml"))){
            throw new IllegalArgumentException(
                    Message.getMessage("SAAJ_E_DCH_UNEXPECTED_MTYPE", 
                            mimeType, "text/xml", "application/soap+xml"));
        }
        try{
            // The Transformer comes from Utils.getTransformer, which has no stylesheet, so the
            // Source is serialized as is into os.
            Transformer transformer = Utils.getTransformer();
            StreamResult result = new StreamResult(os);
            transformer.transform((Source)obj, result);
        }catch(TransformerConfigurationException tce){
            // Both transformer errors are rethrown as IOException, the only checked exception
            // writeTo declares, with the localized text followed by the original message.
            throw new IOException(Message.getMessage("SAAJ_E_TRANS_CONFIG") +
                          tce.getMessage());
        }catch(TransformerException te){
            throw new IOException(Message.getMessage("SAAJ_E_TRANSFORM") +
                    te.getMessage());
        }
    }
    
    static Class classForName(String className) {
        try{
            return Class.forName(className);
        }catch(ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class sourceClass;
}
