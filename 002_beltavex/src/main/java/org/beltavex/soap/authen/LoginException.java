package org.beltavex.soap.authen;

/**
 * A general login error; the JDK's login exception under this package's name.
 */
public class LoginException extends javax.security.auth.login.LoginException {

	/**
	 * This carries only a message, like the JDK login exception it extends.
	 */
	public LoginException(String message) {
		super(message);
	}
}
