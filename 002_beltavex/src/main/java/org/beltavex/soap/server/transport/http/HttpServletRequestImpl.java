/*
 * Standalone HttpServletRequest whose headers and body come from a MimeHeaders and an InputStream
 * supplied through the setters. It answers getHeaderNames, getHeader and getInputStream, the
 * request methods HTTPTransport.process uses. The setters must run before those readers: with no
 * headers set, the header methods return null. With no stream set, each method of the stream from
 * getInputStream throws NullPointerException. Apart from these and four methods returning fixed
 * values, every method throws UnsupportedOperationException.
 */
package org.beltavex.soap.server.transport.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;

public class HttpServletRequestImpl implements HttpServletRequest {
    /**
     * Package-private and read on each call by the wrapper from getInputStream rather than
     * captured. A later setInputStream therefore redirects wrappers already handed out.
     */
    InputStream innerIS = null;
    /**
     * Null until setMimeHeaders runs; while null, getHeader, getHeaders and getHeaderNames return
     * null instead of empty results.
     */
    private MimeHeaders mHeaders = null;

    public String getAuthType() {
        throw new UnsupportedOperationException("Method getAuthType() not yet implemented.");
    }

    public Cookie[] getCookies() {
        throw new UnsupportedOperationException("Method getCookies() not yet implemented.");
    }

    public long getDateHeader(String name) {
        throw new UnsupportedOperationException("Method getDateHeader() not yet implemented.");
    }

    public int getIntHeader(String name) {
        throw new UnsupportedOperationException("Method getIntHeader() not yet implemented.");
    }

    public String getMethod() {
        throw new UnsupportedOperationException("Method getMethod() not yet implemented.");
    }

    public String getPathInfo() {
        throw new UnsupportedOperationException("Method getPathInfo() not yet implemented.");
    }

    public String getPathTranslated() {
        throw new UnsupportedOperationException("Method getPathTranslated() not yet implemented.");
    }

    public String getContextPath() {
        throw new UnsupportedOperationException("Method getContextPath() not yet implemented.");
    }

    public String getRemoteUser() {
        throw new UnsupportedOperationException("Method getRemoteUser() not yet implemented.");
    }

    public boolean isUserInRole(String role) {
        throw new UnsupportedOperationException("Method isUserInRole() not yet implemented.");
    }

    public Principal getUserPrincipal() {
        throw new UnsupportedOperationException("Method getUserPrincipal() not yet implemented.");
    }

    public String getRequestedSessionId() {
        throw new UnsupportedOperationException("Method getRequestedSessionId() not yet implemented.");
    }

    public String getRequestURI() {
        throw new UnsupportedOperationException("Method getRequestURI() not yet implemented.");
    }

    public StringBuffer getRequestURL() {
        throw new UnsupportedOperationException("Method getRequestURL() not yet implemented.");
    }

    public String getServletPath() {
        throw new UnsupportedOperationException("Method getServletPath() not yet implemented.");
    }

    public HttpSession getSession(boolean create) {
        throw new UnsupportedOperationException("Method getSession() not yet implemented.");
    }

    public HttpSession getSession() {
        throw new UnsupportedOperationException("Method getSession() not yet implemented.");
    }

    public boolean isRequestedSessionIdValid() {
        throw new UnsupportedOperationException("Method isRequestedSessionIdValid() not yet implemented.");
    }

    public boolean isRequestedSessionIdFromCookie() {
        throw new UnsupportedOperationException("Method isRequestedSessionIdFromCookie() not yet implemented.");
    }

    public boolean isRequestedSessionIdFromURL() {
        throw new UnsupportedOperationException("Method isRequestedSessionIdFromURL() not yet implemented.");
    }

    public boolean isRequestedSessionIdFromUrl() {
        throw new UnsupportedOperationException("Method isRequestedSessionIdFromUrl() not yet implemented.");
    }

    public Object getAttribute(String name) {
        throw new UnsupportedOperationException("Method getAttribute() not yet implemented.");
    }

    public Enumeration getAttributeNames() {
        throw new UnsupportedOperationException("Method getAttributeNames() not yet implemented.");
    }

    public String getCharacterEncoding() {
        throw new UnsupportedOperationException("Method getCharacterEncoding() not yet implemented.");
    }

    public void setCharacterEncoding(String env) throws UnsupportedEncodingException {
        throw new UnsupportedOperationException("Method setCharacterEncoding() not yet implemented.");
    }

    public int getContentLength() {
        throw new UnsupportedOperationException("Method getContentLength() not yet implemented.");
    }

    public String getContentType() {
        throw new UnsupportedOperationException("Method getContentType() not yet implemented.");
    }

    public String getParameter(String name) {
        throw new UnsupportedOperationException("Method getParameter() not yet implemented.");
    }

    public Enumeration getParameterNames() {
        throw new UnsupportedOperationException("Method getParameterNames() not yet implemented.");
    }

    public String[] getParameterValues(String name) {
        throw new UnsupportedOperationException("Method getParameterValues() not yet implemented.");
    }

    public Map getParameterMap() {
        throw new UnsupportedOperationException("Method getParameterMap() not yet implemented.");
    }

    public String getProtocol() {
        throw new UnsupportedOperationException("Method getProtocol() not yet implemented.");
    }

    public String getScheme() {
        throw new UnsupportedOperationException("Method getScheme() not yet implemented.");
    }

    public String getServerName() {
        throw new UnsupportedOperationException("Method getServerName() not yet implemented.");
    }

    public int getServerPort() {
        throw new UnsupportedOperationException("Method getServerPort() not yet implemented.");
    }

    public int getRemotePort() {
        throw new UnsupportedOperationException("Method getRemotePort() not yet implemented.");
    }

    public BufferedReader getReader() throws IOException {
        throw new UnsupportedOperationException("Method getReader() not yet implemented.");
    }

    public String getRemoteAddr() {
        throw new UnsupportedOperationException("Method getRemoteAddr() not yet implemented.");
    }

    public String getRemoteHost() {
        throw new UnsupportedOperationException("Method getRemoteHost() not yet implemented.");
    }

    public void setAttribute(String name, Object o) {
        throw new UnsupportedOperationException("Method setAttribute() not yet implemented.");
    }

    public void removeAttribute(String name) {
        throw new UnsupportedOperationException("Method removeAttribute() not yet implemented.");
    }

    public Locale getLocale() {
        throw new UnsupportedOperationException("Method getLocale() not yet implemented.");
    }

    public Enumeration getLocales() {
        throw new UnsupportedOperationException("Method getLocales() not yet implemented.");
    }

    public boolean isSecure() {
        throw new UnsupportedOperationException("Method isSecure() not yet implemented.");
    }

    public RequestDispatcher getRequestDispatcher(String path) {
        throw new UnsupportedOperationException("Method getRequestDispatcher() not yet implemented.");
    }

    public String getRealPath(String path) {
        throw new UnsupportedOperationException("Method getRealPath() not yet implemented.");
    }

    /**
     * Wraps the stream set through setInputStream.
     */
    public ServletInputStream getInputStream() throws IOException {
        // Each call returns a new wrapper, and all of them share innerIS. Bulk reads are not
        // overridden, so InputStream's default read(byte[], int, int) calls read() once per byte.
        return new ServletInputStream() {
            public int read() throws IOException {
                // Returns the inner stream's result unchanged: a byte as 0 to 255, or -1 at end of
                // stream.
                int c = innerIS.read();
                return c;
            }

            public long skip(long n) throws IOException {
                return innerIS.skip(n);
            }


            public int available() throws IOException {
                return innerIS.available();
            }

            public void close() throws IOException {
                // Closes the shared stream, so every other wrapper from getInputStream sees it
                // closed too.
                innerIS.close();
            }


            public synchronized void mark(int readlimit) {
                // mark and reset behave as the inner stream's do; markSupported reports the inner
                // stream's answer, for instance true for a ByteArrayInputStream.
                innerIS.mark(readlimit);
            }

            public synchronized void reset() throws IOException {
                innerIS.reset();
            }

            public boolean markSupported() {
                return innerIS.markSupported();
            }
        };
    }

    public String getQueryString(){
        // Always empty rather than null, so callers that test for null see a query present but
        // with no content.
        return "";
    }

    public String getHeader(String name){
        if(mHeaders==null)
        return null;
        // MimeHeaders.getHeader yields null when no header has this name, which is mapped to null
        // here.
        String[] values=mHeaders.getHeader(name);
        if(values==null)
        return null;
        // Only the first stored value is returned; with X:a then X:b this gives "a".
        return values[0];
    }

    public Enumeration getHeaders(String name){
        if(mHeaders==null)
        return null;
        // Once headers are set, an unknown name gives an empty enumeration rather than null; a
        // known name gives all of its values in the order they were added.
        Vector v=new Vector();
        String[] values=mHeaders.getHeader(name);
        if(values!=null)
        v.addAll(Arrays.asList(values));
        return v.elements();
    }

    public Enumeration getHeaderNames(){
         if(mHeaders==null)
        return null;
         Vector v=new Vector();
         Iterator i=mHeaders.getAllHeaders();
         while(i.hasNext()){
             // One name per stored header, duplicates included: headers X:a and X:b enumerate "X"
             // twice.
             v.add(((MimeHeader)i.next()).getName());
         }
        return v.elements();
    }

    public void setMimeHeaders(MimeHeaders headers){
        // Keeps the caller's object, so later changes to that MimeHeaders show up in the header
        // methods.
        mHeaders=headers;
    }

    public void setInputStream(InputStream ins){
        // Keeps the caller's stream; reads through getInputStream consume it directly.
        innerIS=ins;
    }

    public String getLocalName() {
        // Fixed empty value, as is getLocalAddr.
        return "";
    }

    public String getLocalAddr() {
        return "";
    }

    public int getLocalPort() {
        // Always reports port 0.
        return 0;
    }
}
