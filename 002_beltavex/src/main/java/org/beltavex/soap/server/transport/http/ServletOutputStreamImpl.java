/*
 * Exposes the response's innerOS as a ServletOutputStream, passing every write, flush and close
 * straight through to it.
 */
package org.beltavex.soap.server.transport.http;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

final class ServletOutputStreamImpl extends ServletOutputStream
{
    final HttpServletResponseImpl outer;
    
    ServletOutputStreamImpl(HttpServletResponseImpl outer)
    {
    	this.outer = outer;
    }
    
    /**
     * Bulk writes inherited from OutputStream reach this method one byte at a time.
     */
    public void write(int c) throws IOException
    {
        outer.innerOS.write(c);
    }
    
    public void flush() throws IOException
    {
        outer.innerOS.flush();
    }
    
    public void close() throws IOException {
    	outer.innerOS.close();
	}
}
