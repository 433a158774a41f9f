/*
 * Converts between DataSource bytes and a Java String for text/plain content, using the charset
 * named in the content type. getTransferData accepts only its single flavor and reads through
 * getContent, which decodes the whole stream into one String; writeTo checks the object type and
 * MIME type, then encodes the String onto the caller's stream.
 */
package org.beltavex.soap.message.dch;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;

import org.beltavex.soap.message.Utils;
import org.beltavex.soap.util.i18n.Message;

public class PlainTextDCH implements DataContentHandler {

    /**
     * Because stringClass has no initializer of its own, the class stored in it here remains set
     * after static initialization; classForName turns a missing class into NoClassDefFoundError.
     */
    private static final Class JAVA_LANG_STRING = (PlainTextDCH.stringClass == null) ?
    (PlainTextDCH.stringClass = classForName("java.lang.String")) : PlainTextDCH.stringClass;
    
    private static final ActivationDataFlavor DATA_FLAVOR = 
    new ActivationDataFlavor(JAVA_LANG_STRING, "text/plain", "Plain Text");
    
    
    
    public final DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{DATA_FLAVOR};
    }

    public final Object getTransferData(DataFlavor df, DataSource ds) 
    throws IOException, UnsupportedFlavorException {
        if ( DATA_FLAVOR.equals(df) ) {
            return getContent(ds);
        } else {
            throw new UnsupportedFlavorException(df);
        }
    }

    public final Object getContent(DataSource ds) 
    throws IOException {
        // A content type without a charset decodes with the platform encoding, and a malformed one
        // throws IllegalArgumentException before any stream is opened.
        String charset = Utils.getCharset(ds.getContentType());
        InputStreamReader isr =
            new InputStreamReader(ds.getInputStream(), charset);
        StringBuffer buf = new StringBuffer(100);
        char [] data = new char[1024];
        int bytes_read = 0;
        try{
            while(true){
                // Reads up to 1024 chars per pass and stops once read returns -1 or 0, appending
                // only the chars actually read.
                bytes_read = isr.read(data);
                if(bytes_read <= 0){
                    break;
                }
                buf.append(data, 0, bytes_read);
            }
        }catch(IOException ioe){
            throw ioe;
        }finally{
            // Closing the reader in finally also closes the DataSource's input stream, whether the
            // read loop ended normally or threw.
            if(null != isr){
                isr.close();
            }
        }
        return buf.toString();
    }

    public final void writeTo(Object obj, String mimeType, OutputStream os)
            throws IOException {
        if(!(obj instanceof String)){
            throw new IllegalArgumentException(
                    Message.getMessage("SAAJ_E_DCH_UNEXPECTED_OBJ", 
                            obj.getClass().getName(), JAVA_LANG_STRING.getName()));
        }
        // Only the prefix is checked, so parameters are allowed: "text/plain; charset=UTF-16"
        // passes and is then encoded as UTF-16.
        if(!mimeType.startsWith("text/plain")){
            throw new IllegalArgumentException(
                    Message.getMessage("SAAJ_E_DCH_UNEXPECTED_MTYPE", 
                            mimeType, "text/plain"));
        }
        String charset = Utils.getCharset(mimeType);
        Writer out = new OutputStreamWriter(os, charset);
        out.write((String) obj);
        // The flush pushes the writer's buffered chars into os; the writer is not closed, so the
        // caller's stream stays open.
        out.flush();
    }
    
    static Class classForName(String className) {
        try{
            return Class.forName(className);
        }catch(ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class stringClass;
}
