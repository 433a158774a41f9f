package org.beltavex.soap.server.exception;

/**
 * An error inside the engine; its cause is written into the fault detail.
 */
public class ServerInternalException extends Exception
{
	public ServerInternalException()
	{
		super();
	}

	public ServerInternalException(String message)
	{
		super(message);
	}

	/**
	 * Pass the cause rather than only a message, since the fault detail is built from it.
	 */
	public ServerInternalException(Throwable cause)
	{
		super(cause);
	}

	public ServerInternalException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
