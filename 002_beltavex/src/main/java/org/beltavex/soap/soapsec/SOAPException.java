package org.beltavex.soap.soapsec;

/**
 * A WS-Security error with the SOAP fault code it is answered with.
 */
public class SOAPException extends Exception
{
	private String faultCode;

	public SOAPException(String faultCode, String message)
	{
		super(message);
		// Set only by the constructors; the fault code the error is answered with.
		this.faultCode = faultCode;
	}

	public SOAPException(String faultCode, String message, Exception cause)
	{
		super(message, cause);
		this.faultCode = faultCode;
	}

	public String getFaultCode()
	{
		return faultCode;
	}
}
