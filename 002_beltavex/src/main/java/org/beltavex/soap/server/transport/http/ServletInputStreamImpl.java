package org.beltavex.soap.server.transport.http;

import java.io.IOException;

import javax.servlet.ServletInputStream;

/**
 * Servlet view of the request body. Every call goes to outer.innerIS, looked up anew each time, so
 * this wrapper keeps no state or buffer of its own.
 */
final class ServletInputStreamImpl extends ServletInputStream
{
    final HttpServletRequestImpl outer;
    
    ServletInputStreamImpl(HttpServletRequestImpl outer)
    {
    	this.outer = outer;
    }
    
    public int read() throws IOException
    {
        int c = outer.innerIS.read();

        return c;
    }

	/**
	 * Skips over <code>n</code> bytes of the input stream
	 *
	 * @param  n                   the number of bytes to be skipped
	 * @return                     the number of bytes skipped
	 * @exception  IOException     If an I/O error occurs
	 */
	public long skip( long n ) throws IOException
	{
		return outer.innerIS.skip(n);
	}
	
	
	/**
	 * Returns an estimation of the number of bytes that can be read from this input stream without blocking
	 *
	 * @exception  IOException     If an I/O error occurs
	 */
	public int available() throws IOException
	{
		return outer.innerIS.available();
	}
	
	
	/**
	 * Closes this input stream
	 *
	 * @exception  IOException     If an I/O error occurs
	 */
	public void close() throws IOException
	{
		// Closes the request's shared stream itself, not just this view.
		outer.innerIS.close();
	}
	

	/**
	 * Marks the current position in this input stream.
	 * A subsequent call to the <code>reset</code> method repositions this
	 * stream at the last marked position so that subsequent reads re-read
	 * the same bytes.  The <code>readlimit</code> argument tells this input
	 * stream to allow that many bytes to be read before the mark position
	 * gets invalidated.
	 *
	 * @param  readlimit  the maximum limit of bytes that can be read before
	 *		      the mark position becomes invalid.
	 */
  public synchronized void mark( int readlimit )
	{
		outer.innerIS.mark( readlimit);
	}

  /**
   * Works only if innerIS supports marks, and markSupported passes that answer on unchanged. The
   * lock is this wrapper, not innerIS.
   */
  public synchronized void reset() throws IOException
	{
		outer.innerIS.reset();
	}
	
  public boolean markSupported()
	{
		return outer.innerIS.markSupported();
	}

}
