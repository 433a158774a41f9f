package org.beltavex.soap.server;

/**
 * Thrown when the SOAP engine cannot start, stop or process a message.
 */
public class SOAPEngineException extends Exception
{
	/**
	 * All three constructors pass straight to Exception; there is no extra state.
	 */
	public SOAPEngineException(String message)
	{
		super(message);
	}

	public SOAPEngineException(Throwable cause)
	{
		super(cause);
	}

	public SOAPEngineException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
