/*
 * Exception type that Emitter.emit throws for setup failures such as a class that cannot be
 * loaded; each constructor simply forwards to ServerInternalException.
 */
package org.beltavex.soap.wsdl.java2wsdl;

import org.beltavex.soap.server.exception.ServerInternalException;

public class EmitterException extends ServerInternalException {

    public EmitterException() {
        super();
    }

    public EmitterException(String msg) {
        super(msg);
    }

    public EmitterException(Throwable cause) {
        super(cause);
    }

    public EmitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
