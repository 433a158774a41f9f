/*
 * Works out where a configuration file lives by trying four sources in turn and keeping the first
 * that yields a path: the path set through setFile, the system property whose key the subclass
 * gives, the subclass's default file name appended to the code-source location, and a
 * class-relative resource lookup. Subclasses supply only the property key and the default name.
 * The result is null when no source matches.
 */
package org.beltavex.xdsec.util;

import java.io.File;
import java.net.URL;

/**
 * Class ConfigConsumer <br>
 */
public abstract class ConfigConsumer {
    /**
     * Null until setFile is called; when set, it is checked before every other source.
     */
    String msFile;
    
    public void setFile(String file)
    {
        msFile = file;
    }
    
    protected abstract String defaultFileName();
    protected abstract String keyOfSysProperty();

    /**
     * Get the file of the system configuration.
     *
     * @return String
     */
    protected final String getFile() {
        String sResult = null;
        String sPath = null;
        File any = null;
        Log.enterFunc("ConfigResumer", "getFile");

        // search in
        //  user configuration
       sPath = msFile;
        if (sPath != null) {
            any = new File(sPath);
            // isFile rejects directories and missing paths, so a bad path falls through to the
            // next source rather than being returned.
            if (any.isFile()) {
                sResult = sPath;
                Log.setMsg("Get the file from user configuration");
            }
        }

        //  platform configuration
        if (sResult == null) {
            sPath = System.getProperty(keyOfSysProperty());
            if (sPath != null) {
                any = new File(sPath);
                if (any.isFile()) {
                    sResult = sPath;
                    Log.setMsg("Get the file from System Property");
                }
            }
        }

        //  jar file
        if (sResult == null) {
            sPath = this.getClass().getProtectionDomain().getCodeSource().
                    getLocation().getPath();
            // Appended with no separator, so a location of "/app/classes/" plus "config/x.xml"
            // gives "/app/classes/config/x.xml".
            sPath += defaultFileName();
            any = new File(sPath);
            if (any.isFile()) {
                sResult = sPath;
                Log.setMsg("Get the file from the path of jar file");
            }
        }

        //  default directory of classes
        if (sResult == null) {
            // A name without a leading slash resolves against this class's package; the URL path
            // is returned without an isFile check.
            URL url = this.getClass().getResource(defaultFileName());
            if (url != null) {
                sResult = url.getPath();
                Log.setMsg("Get the file from the path of class file.");
            }
        }

        return sResult;
    }
    
}
