package org.beltavex.soap.server.exception;

/**
 * An exception that the engine answers with a SOAP fault of its code.
 */
public class SOAPFaultException extends Exception
{
	/**
	 * Defaults to the SOAP 1.1 Server code, so a fault raised without setCode is laid on the
	 * server.
	 */
	protected String code = DefaultExceptionHandler.CODE_11_SERVER;

	public SOAPFaultException()
	{
		super();
	}

	public SOAPFaultException(String message)
	{
		super(message);
	}

	public SOAPFaultException(Throwable cause)
	{
		super(cause);
	}

	public SOAPFaultException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}
}
