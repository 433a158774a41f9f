package org.beltavex.soap.server.exception;

/**
 * Thrown when an exception handler cannot be created.
 */
public class ExceptionHandlerException extends Exception
{
	/**
	 * Checked; it reports a handler that cannot be created, not one that fails while processing.
	 */
	public ExceptionHandlerException(String message)
	{
		super(message);
	}

	public ExceptionHandlerException(Throwable cause)
	{
		super(cause);
	}

	public ExceptionHandlerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
