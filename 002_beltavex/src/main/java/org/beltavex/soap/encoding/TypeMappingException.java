package org.beltavex.soap.encoding;

/**
 * Thrown when a value cannot be serialized or deserialized.
 */
public class TypeMappingException extends Exception
{
	public TypeMappingException(String message)
	{
		super(message);
	}

	/**
	 * Throwable sets the message to cause.toString(), or to null when the cause is null.
	 */
	public TypeMappingException(Throwable cause)
	{
		super(cause);
	}

	public TypeMappingException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
