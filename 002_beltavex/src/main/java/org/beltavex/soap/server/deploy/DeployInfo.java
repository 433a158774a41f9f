package org.beltavex.soap.server.deploy;

import java.io.Serializable;
import java.net.URL;

import org.beltavex.soap.wsdd.Deployment;

/**
 * Deployment information of one service: its name, the URL of its WSAR package, the URL of the
 * working space it is unpacked into, its WSDD deployment and the last modified time of the package.
 * It is serializable because the engine manager hands it out over JMX.
 */
public class DeployInfo implements Serializable
{
    private String serviceName = null;

    /**
     * URL of the WSAR package; null until setSource is called.
     */
    private URL source = null;

    /**
     * URL of the working space the package is unpacked into; null until set.
     */
    private URL destination = null;

    /**
     * Java serialization writes this field too, so the Deployment must itself be Serializable when
     * this goes over JMX.
     */
    private Deployment wsddDeployment = null;

    /**
     * Stays 0 until setLastModified is called.
     */
    private long lastModified = 0L;

    public String getServiceName()
    {
        return serviceName;
    }

    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    public URL getSource()
    {
        return source;
    }

    public void setSource(URL source)
    {
        this.source = source;
    }

    public URL getDestination()
    {
        return destination;
    }

    public void setDestination(URL destination)
    {
        this.destination = destination;
    }

    public Deployment getWSDDDeployment()
    {
        return wsddDeployment;
    }

    public void setWSDDDeployment(Deployment wsddDeployment)
    {
        this.wsddDeployment = wsddDeployment;
    }

    public long getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(long lastModified)
    {
        this.lastModified = lastModified;
    }
}
