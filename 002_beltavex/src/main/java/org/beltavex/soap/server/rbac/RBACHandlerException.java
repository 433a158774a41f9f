package org.beltavex.soap.server.rbac;

/**
 * Thrown by the RBAC check; unchecked, since the RBAC objects throw it from equals and compareTo.
 */
public class RBACHandlerException extends RuntimeException
{
	/**
	 * Callers of equals or compareTo on RBAC objects can receive this without any throws clause.
	 */
	public RBACHandlerException(String message)
	{
		super(message);
	}

	public RBACHandlerException(Throwable cause)
	{
		super(cause);
	}

	public RBACHandlerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
