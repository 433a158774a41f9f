package org.beltavex.soap.server.provider;

/**
 * Thrown when a provider cannot invoke the service.
 */
public class ProviderException extends Exception
{
	/**
	 * Checked; raised when a provider cannot make the service call.
	 */
	public ProviderException(String message)
	{
		super(message);
	}

	public ProviderException(Throwable cause)
	{
		super(cause);
	}

	public ProviderException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
