/*
 * Reports a failure inside a service's own method, as opposed to a provider or framework error,
 * and reaches callers as a SOAPFaultException.
 */
package org.beltavex.soap.server.provider;

import org.beltavex.soap.server.exception.SOAPFaultException;

public class ServiceImplementationException extends SOAPFaultException {

    public ServiceImplementationException() {
        super();
    }

    public ServiceImplementationException(String message) {
        super(message);
    }

    public ServiceImplementationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceImplementationException(Throwable cause) {
        super(cause);
    }

}
