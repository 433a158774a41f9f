package org.beltavex.soap.authen;

/**
 * Thrown when no login module could authenticate the request.
 */
public class LoginFailedException extends LoginException {

	/**
	 * Callers can catch this as either this package's or the JDK's LoginException.
	 */
	public LoginFailedException(String message) {
		super(message);
	}
}
