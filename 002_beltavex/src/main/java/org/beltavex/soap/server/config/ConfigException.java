package org.beltavex.soap.server.config;

/**
 * Thrown for a configuration that cannot be read, written or used.
 */
public class ConfigException extends Exception
{
	/**
	 * Checked, so callers must handle a bad configuration explicitly.
	 */
	public ConfigException(String message)
	{
		super(message);
	}

	public ConfigException(Throwable cause)
	{
		super(cause);
	}

	public ConfigException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
