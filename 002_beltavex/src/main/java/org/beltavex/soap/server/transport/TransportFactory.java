/*
 * Maps transport type keys to implementation class names and builds Transport objects by
 * reflection through the current thread's context class loader. Each factory from newInstance
 * starts with the single entry "http" mapped to HTTPTransport. registerTransport adds or replaces
 * entries, and removeTransport drops them. createTransport loads the mapped class and calls its
 * no-argument constructor, so each call returns a new Transport.
 */
package org.beltavex.soap.server.transport;

import java.util.HashMap;

import org.beltavex.soap.server.transport.http.HTTPTransport;
import org.beltavex.soap.util.i18n.Message;

public class TransportFactory {
    /**
     * Maps a type key to a fully qualified class name. The map is unsynchronized, and
     * getTransportRegistryMap returns this same map, so changes made through it affect later
     * lookups.
     */
    private HashMap transportRegistryMap = new HashMap();
    private TransportFactory() {
        transportRegistryMap.put("http", HTTPTransport.class.getName());
    }

    public static TransportFactory newInstance() {
        return new TransportFactory();
    }

    public Transport createTransport(String type) throws TransportException {
        if (null == type) {
            throw new TransportException(Message.getMessage("ERR_TP_NullArgument"));
        }
        // The lookup is an exact, case-sensitive key match, so "HTTP" fails with
        // unknownTransportType while "http" succeeds.
        String transportName = (String) transportRegistryMap.get(type);
        if (null == transportName) {
            throw new TransportException(Message.getMessage("unknownTransportType", type));
        }
        Transport transport = null;
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            Class transportImpl = classLoader.loadClass(transportName);
            // Any failure here is wrapped as newInstanceException. That includes a class that
            // cannot be found, a failing constructor, or a ClassCastException when the class does
            // not implement Transport.
            transport = (Transport) transportImpl.newInstance();
        }
        catch (Exception ex) {
            throw new TransportException(Message.getMessage("newInstanceException",
                    ex.getMessage()), ex);
        }
        return transport;
    }

    public void registerTransport(String type, String className) throws TransportException {
        if (null == type || null == className) {
            throw new TransportException(Message.getMessage("ERR_TP_NullArgument"));
        }
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            // This only proves the class is visible to the loader. Whether it implements Transport
            // or can be constructed is found out later, in createTransport.
            classLoader.loadClass(className);
        }
        catch (ClassNotFoundException ex) {
            throw new TransportException(Message.getMessage("classNotFound", className), ex);
        }
        // put replaces any existing mapping, so registering "http" again swaps out the built-in
        // HTTPTransport.
        transportRegistryMap.put(type, className);
    }

    public HashMap getTransportRegistryMap() {
        return transportRegistryMap;
    }

    public void removeTransport(String transportType) throws TransportException {
        // A null type reaches HashMap.get(null), which finds nothing, so it fails with
        // unknownTransportType rather than a null-argument error.
        String transportName = (String) transportRegistryMap.get(transportType);
        if (null == transportName) {
            throw new TransportException(Message.getMessage("unknownTransportType", transportType));
        }
        transportRegistryMap.remove(transportType);
    }
}
