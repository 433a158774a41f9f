package org.beltavex.soap.authen;

/**
 * A module that tries to authenticate the request held by a login context; the
 * LoginContext asks its modules in turn until one of them logs the user in.
 */
public interface LoginModule {

	/**
	 * Attempt to log the user in.
	 * @param loginContext the login context of the request
	 * @return true if the user was logged in false otherwise
	 */
	boolean login(LoginContext loginContext) throws LoginException, Exception;

	/**
	 * Attempt to log the user out.
	 * @param loginContext the login context of the request
	 * @return true if the user was logged out
	 */
	boolean logout(LoginContext loginContext) throws LoginException;
}
