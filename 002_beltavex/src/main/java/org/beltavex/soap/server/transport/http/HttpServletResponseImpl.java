/*
 * Collects a servlet-style response in memory so a caller can read it back after a handler has
 * written it. setStatus(int), addHeader and setContentType record into fields, and getOutputStream
 * writes into a shared byte buffer. getStatus, getMimeHeaders and getMessageContent then expose
 * those values. StandAloneWebServer creates one of these for each POST and hands it to the SOAP
 * engine through an HTTPTransportContext. It then reads the status, headers and body back to write
 * the raw HTTP reply.
 */
package org.beltavex.soap.server.transport.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.MimeHeaders;

public class HttpServletResponseImpl implements HttpServletResponse
{
  /**
   * Stays 0 until setStatus(int) is called; the server turns any code other than 500 or 400,
   * including this 0, into "200 OK".
   */
  private int mStatus = 0; 
  /**
   * Keeps headers in the order added; each entry is later written as one "Name: value" line of the
   * reply.
   */
  private MimeHeaders mHeaders = new MimeHeaders();     
  /**
   * A single buffer backs every stream that getOutputStream returns, so bytes from several streams
   * add up here in call order.
   */
  ByteArrayOutputStream innerOS = new ByteArrayOutputStream();  

  public void addCookie(Cookie cookie)
  {
    throw new UnsupportedOperationException("Method addCookie() not yet implemented.");
  }

  public boolean containsHeader(String name)
  {
    throw new UnsupportedOperationException("Method containsHeader() not yet implemented.");
  }

  public String encodeURL(String url)
  {
    throw new UnsupportedOperationException("Method encodeURL() not yet implemented.");
  }

  public String encodeRedirectURL(String url)
  {
    throw new UnsupportedOperationException("Method encodeRedirectURL() not yet implemented.");
  }

  public String encodeUrl(String url)
  {
    throw new UnsupportedOperationException("Method encodeUrl() not yet implemented.");
  }

  public String encodeRedirectUrl(String url)
  {
    throw new UnsupportedOperationException("Method encodeRedirectUrl() not yet implemented.");
  }

  public void sendError(int sc, String msg) throws IOException
  {
    throw new UnsupportedOperationException("Method sendError() not yet implemented.");
  }

  public void sendError(int sc) throws IOException
  {
    throw new UnsupportedOperationException("Method sendError() not yet implemented.");
  }

  public void sendRedirect(String location) throws IOException
  {
    throw new UnsupportedOperationException("Method sendRedirect() not yet implemented.");
  }

  public void setDateHeader(String name, long date)
  {
    throw new UnsupportedOperationException("Method setDateHeader() not yet implemented.");
  }

  public void addDateHeader(String name, long date)
  {
    throw new UnsupportedOperationException("Method addDateHeader() not yet implemented.");
  }

  public void setHeader(String name, String value)
  {
    throw new UnsupportedOperationException("Method setHeader() not yet implemented.");
  }

  public void setIntHeader(String name, int value)
  {
    throw new UnsupportedOperationException("Method setIntHeader() not yet implemented.");
  }

  public void addIntHeader(String name, int value)
  {
    throw new UnsupportedOperationException("Method addIntHeader() not yet implemented.");
  }

  /**
   * The code is stored as given, with no range check.
   */
  public void setStatus(int sc) { mStatus = sc; }

  public void setStatus(int sc, String sm)
  {
    throw new UnsupportedOperationException("Method setStatus() not yet implemented.");
  }

  public String getCharacterEncoding()
  {
    throw new UnsupportedOperationException("Method getCharacterEncoding() not yet implemented.");
  }

  public void setCharacterEncoding(String s)
  {
  }

  public PrintWriter getWriter() throws IOException
  {
    throw new UnsupportedOperationException("Method getWriter() not yet implemented.");
  }

  public void setContentLength(int len)
  {
    throw new UnsupportedOperationException("Method setContentLength() not yet implemented.");
  }

  public void setBufferSize(int size)
  {
    throw new UnsupportedOperationException("Method setBufferSize() not yet implemented.");
  }

  public int getBufferSize()
  {
    throw new UnsupportedOperationException("Method getBufferSize() not yet implemented.");
  }

  public void flushBuffer() throws IOException
  {
    throw new UnsupportedOperationException("Method flushBuffer() not yet implemented.");
  }

  public void resetBuffer()
  {
    throw new UnsupportedOperationException("Method resetBuffer() not yet implemented.");
  }

  public boolean isCommitted()
  {
    throw new UnsupportedOperationException("Method isCommitted() not yet implemented.");
  }

  public void reset()
  {
    throw new UnsupportedOperationException("Method reset() not yet implemented.");
  }

  public void setLocale(Locale loc)
  {
    throw new UnsupportedOperationException("Method setLocale() not yet implemented.");
  }

  public Locale getLocale()
  {
    throw new UnsupportedOperationException("Method getLocale() not yet implemented.");
  }

  /**
   * Returns a stream that writes into the in-memory message buffer.
   *
   * @throws IOException
   */
  public ServletOutputStream getOutputStream() throws IOException
  {
  	// Only write(int) is overridden, so the array-based writes inherited from OutputStream arrive
  	// here one byte at a time. Closing a ByteArrayOutputStream has no effect, so the bytes stay
  	// readable after close.
  	return new ServletOutputStream() {
  		public void write(int c) throws IOException {
  			innerOS.write(c);
  		}
  		public void flush() throws IOException {
  			innerOS.flush();
  		}
  		public void close() throws IOException {
  			innerOS.close();
  		}
  	};
  }

  /**
   * Appends even when the name already exists, so two calls with "X" give two separate "X"
   * entries.
   */
  public void addHeader(String name, String value) { mHeaders.addHeader(name, value); }

  public void setContentType(String type)
  {
    // MimeHeaders.setHeader replaces the first Content-Type entry and drops any later ones, or
    // appends a new entry if none exists.
    mHeaders.setHeader("Content-Type", type);
  }

  public String getContentType()
  {
    // Returns "" whatever setContentType stored; the stored type can only be read through
    // getMimeHeaders.
    return "";
  }
  /**
   * Returns a copy of the bytes written so far, so a later call after more writes gives a longer
   * array.
   */
  public byte[] getMessageContent() {return innerOS.toByteArray();}
  /**
   * Returns the live header set, so changes the caller makes to it change this response.
   */
  public MimeHeaders getMimeHeaders() {return mHeaders;}
  public int getStatus() {return mStatus;}
  
}
