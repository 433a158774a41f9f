package org.beltavex.soap.server.transport.http;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.beltavex.soap.server.transport.TransportContext;

/**
 * Transport context of an HTTP request: carries the servlet request and response. Its protocol
 * name is "http", the type under which the TransportFactory registers HTTPTransport.
 */
public class HTTPTransportContext extends TransportContext {
    /**
     * Both stay null until their setters run; the getters return the very objects passed in.
     */
    private HttpServletRequest gHttpServletRequest = null;
    private HttpServletResponse gHttpServletResponse = null;

    public HTTPTransportContext() {
        // Must stay "http": TransportFactory finds HTTPTransport under this type, so another value
        // matches no HTTP transport.
        setProtocolName("http");
    }

    public HttpServletRequest getHttpServletRequest() {
        return gHttpServletRequest;
    }

    public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
        gHttpServletRequest = httpServletRequest;
    }

    public HttpServletResponse getHttpServletResponse() {
        return gHttpServletResponse;
    }

    public void setHttpServletResponse(HttpServletResponse httpServletResponse) {
        gHttpServletResponse = httpServletResponse;
    }
}
