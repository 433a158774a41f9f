package org.beltavex.soap.server;

import org.beltavex.soap.server.exception.SOAPFaultException;

/**
 * This class is used for a fault in a ACT knowledge domain.
 * These faults indicate that the ACT understands the message,
 * but cannot process it due to a external problem, such as
 * an invalid <code>org.beltavex.soap.server.WebServiceObject</code> is specified
 * in the message header. Classes that derive from SOAPFaultException can be 
 * used to create extended faults for a specific application 
 */
public class InvalidWSOException extends SOAPFaultException {

	/**
	 * Construct a new exception with no specified detail message. 
	 */
	public InvalidWSOException() {
		// Each constructor only delegates, so faults raised with this type carry the same message
		// and nesting behaviour as SOAPFaultException.
		super();
	}

	/**
	 * Construct a new exception with the specified
	 * detail message as the faultString. 
	 * 
	 * @param message   The detail message of the exception
	 */
	public InvalidWSOException(String message) 
	{
		// The message becomes the fault string sent back to the caller.
		super(message);		
	}

	/**
	 * Construct a new exception with the specified 
	 * nested exception as the faultString.
	 *
	 * @param nested    Nested exception
	 */
	public InvalidWSOException(Throwable nested) 
	{
		// The nested throwable supplies the fault string when no message is given.
		super(nested);
	}

	/**
	 * Construct a new exception with the specified 
	 * detail message and nested exception as the faultString.
	 * 
	 * @param message   The detail message of the exception 
	 * @param nested    Nested exception
	 */
	public InvalidWSOException(String message, Throwable nested) 
	{
		super(message, nested);
	}

	/**
	 * Construct a new exception with the specified 
	 * detail message, nested exception and fault code.
	 * 
	 * @param message   The detail message of the exception 
	 * @param nested    Nested exception
	 * @param newcode   The fault code
	 */
	public InvalidWSOException(String message, Throwable nested, String newcode) 
	{
		super(message, nested);
		// The fault code is assigned after the super constructor, overriding whatever code the
		// parent set; a null newcode is stored as given.
		code = newcode;		
	}

}
