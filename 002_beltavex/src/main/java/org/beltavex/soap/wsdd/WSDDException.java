package org.beltavex.soap.wsdd;

import org.beltavex.soap.server.exception.ServerInternalException;

/**
 * Thrown, for example, when a WSDD element has the wrong name or namespace; each constructor
 * passes its message and cause to ServerInternalException.
 */
public class WSDDException extends ServerInternalException{
	public WSDDException (){
		super();
	}
	
	public WSDDException (String msg){
		super(msg);
	}
	
	public WSDDException (Throwable cause){
		super(cause);
	}
	
	public WSDDException (String msg, Throwable cause){
		super(msg, cause);
	}
}
