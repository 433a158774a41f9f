package org.beltavex.soap.server.exception;

import org.beltavex.soap.server.MessageContext;

/**
 * Turns an exception raised while a request is served into the response message of the message
 * context. Implementations are loaded by class name and need a public no-argument constructor.
 */
public interface ExceptionHandler {

	/**
	 * Nothing is returned: the handler must put the response into msgContext itself.
	 */
	public void process(Throwable ex, MessageContext msgContext);

}
