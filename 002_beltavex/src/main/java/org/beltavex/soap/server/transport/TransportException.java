package org.beltavex.soap.server.transport;

/**
 * Thrown when a transport cannot read a request or write a response.
 */
public class TransportException extends Exception
{
	/**
	 * Checked; covers both reading the request and writing the response.
	 */
	public TransportException(String message)
	{
		super(message);
	}

	public TransportException(Throwable cause)
	{
		super(cause);
	}

	public TransportException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
