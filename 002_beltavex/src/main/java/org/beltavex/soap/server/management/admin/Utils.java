/*
 * Static helpers that return the first MBeanServer found in this JVM, cached after the first
 * lookup, and the fixed ObjectName for the SOAP engine MBean.
 */
package org.beltavex.soap.server.management.admin;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class Utils {
	
    private Utils() {
        
    }
    
    private static MBeanServer mbServer = null;
    
    public static MBeanServer getMBeanServer() {
        if(mbServer != null) 
            return mbServer;
        // A null agent id matches every registered server; get(0) throws IndexOutOfBoundsException
        // when none exists.
        mbServer = 
               (MBeanServer) MBeanServerFactory.findMBeanServer(null).get(0);
        return mbServer;
    }
    
    public static ObjectName getXLinkerMBeanName() throws MalformedObjectNameException {
        return new ObjectName("ACT:service=ACTSOAPEngine");
    }
}
