/*
 * Signals failures in Types while mapping Java classes to schema types or writing them into a WSDL
 * definition.
 */
package org.beltavex.soap.wsdl.java2wsdl;

import org.beltavex.soap.server.exception.ServerInternalException;

public class TypesException extends ServerInternalException {

	public TypesException() {
	}

	public TypesException(String message) {
		super(message);
	}

	public TypesException(Throwable cause) {
		super(cause);
	}

	public TypesException(String message, Throwable cause) {
		super(message, cause);
	}

}
