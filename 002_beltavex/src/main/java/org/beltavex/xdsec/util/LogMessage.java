/*
 * Listener that writes each message as one line, prefixed with "name:" when a function name is
 * given. The line goes to a file if a file name is set, and to standard output otherwise. The
 * depth argument is not used.
 */
package org.beltavex.xdsec.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class LogMessage implements LogMessageListener {

    private String FileName = null;

    public LogMessage() {
    }

    public void start() {
    }
    public void close() {
    }

    public String getFileName() {
        return FileName;
    }
    public void setFileName(String name) {
        FileName = name;
    }

    // handle the "setMsg" event, from Log class
    public void setMsg(String msg) {
       // Without a function name the line carries no prefix.
       setMsg(null, 0, msg);
    }
   public void setMsg(String sclassfunc, int depth, String msg) {

        if( FileName != null && FileName.length() > 0 ) {
            PrintWriter out = null;
            try {
                // The first write after Log.start() deletes and recreates the file, then clears
                // the shared flag so later writes, also from other LogMessage instances, append.
                if (Log.getStartStatus()) {
                    File f = new File(FileName);
                    if(f.exists()){
                            f.delete();
                    }
                    f.createNewFile();
                    Log.setStartStatus(false);
                }

               // The file is opened in append mode and closed for every message, so nothing stays
               // open between calls; an IOException is printed and that message is lost.
               out = new PrintWriter(new FileOutputStream(FileName, true));
               if( sclassfunc != null && sclassfunc.length() > 0 ) {
                   out.println(sclassfunc + ":" + msg);
               }
               else {
                   out.println(msg);
               }
               out.close();
              }
            catch(IOException e) {
                e.printStackTrace();
            }
        }
        else {
            if( sclassfunc != null && sclassfunc.length() > 0 ) {
                System.out.println(sclassfunc + ":" + msg);
            }
            else {
                System.out.println(msg);
            }
        }

    }

}
