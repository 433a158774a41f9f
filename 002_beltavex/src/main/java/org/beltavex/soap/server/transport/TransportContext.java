package org.beltavex.soap.server.transport;

import java.util.HashMap;

/**
 * Holds per-request transport data; every field starts null and stays null until its setter is
 * called, so callers must handle null from each getter.
 */
public class TransportContext {
    /**
     * Raw HashMap with no declared key or value types; callers must cast what they take out.
     */
    private HashMap gRequestMimeHeaders = null;
    private HashMap gResponseMimeHeaders = null;
    private String gRequestURL = null;
    private String gProtocolName = null;
    /**
     * Constructor for the TransportContext object
     */
    public TransportContext() {
    }

    /**
     * Gets the requestMimeHeaders attribute of the TransportContext object
     *
     * @return The requestMimeHeaders value
     */
    public HashMap getRequestMimeHeaders() {
        // Returns the stored map itself, so changes through it are seen by every holder of this
        // context.
        return gRequestMimeHeaders;
    }

    /**
     * Sets the requestMimeHeaders attribute of the TransportContext object
     *
     * @param requestMimeHeaders The new requestMimeHeaders value
     */
    public void setRequestMimeHeaders(HashMap requestMimeHeaders) {
        // Stores the given map as is, without copying it; null is accepted.
        gRequestMimeHeaders = requestMimeHeaders;
    }

    /**
     * Gets the responseMimeHeaders attribute of the TransportContext object
     *
     * @return The responseMimeHeaders value
     */
    public HashMap getResponseMimeHeaders() {
        return gResponseMimeHeaders;
    }

    /**
     * Sets the responseMimeHeaders attribute of the TransportContext object
     *
     * @param responseMimeHeaders The new responseMimeHeaders value
     */
    public void setResponseMimeHeaders(HashMap responseMimeHeaders) {
        gResponseMimeHeaders = responseMimeHeaders;
    }

    /**
     * Gets the requestURL attribute of the TransportContext object
     *
     * @return The requestURL value
     */
    public String getRequestURL() {
        // Null unless set; the servlet sets this to the request path info, not a full URL.
        return gRequestURL;
    }

    /**
     * Sets the requestURL attribute of the TransportContext object
     *
     * @param requestURL The new requestURL value
     */
    public void setRequestURL(String requestURL) {
        gRequestURL = requestURL;
    }

    /**
     * Gets the protocolName attribute of the TransportContext object
     *
     * @return The protocolName value
     */
    public String getProtocolName() {
        // Null unless set; HTTPTransport passes this value on as the message context's transport
        // protocol.
        return gProtocolName;
    }

    /**
     * Sets the protocolName attribute of the TransportContext object
     *
     * @param protocolName The new protocolName value
     */
    public void setProtocolName(String protocolName) {
        gProtocolName = protocolName;
    }
}
