package org.beltavex.soap.authen;

import javax.security.auth.Subject;

import org.beltavex.soap.soapsec.SOAPSecurity;

/** LoginContext is a simple container for storing information
 * about the current login sequence.  For instance it keeps
 * a reference to the current user's subject and the loginModules
 * that are available to do authentication.
 */

public class LoginContext {
	
	/**
	 * Created once per context; modules add their principals to this same subject.
	 */
	private Subject subject;
	private LoginModule[] loginModules;
	private SOAPSecurity soapsec = null;
	
	
	/**
	 * Create a new LoginContext object for
	 * storing information about the current authentication 
	 * attempt.
	 */
	public LoginContext() {
		subject = new Subject();
		loginModules = null;
		soapsec = null;
	}
	
	
	/**
	 * Attempt to log the user in.  This method goes
	 * through the array of loginModules that have been
	 * assigned to this login context and attempts to
	 * execute their login process.
	 * @return true if the user was logged in false otherwise
	 * @exception LoginException: A general login error occurred.
	 */
	public boolean login() throws LoginException, Exception {
		// Modules run in array order and the first one that returns true ends the loop, so order
		// sets which authentication wins. Null slots are skipped. A null or empty array means
		// login fails.
		if (loginModules != null) {
			for (int i = 0; i < loginModules.length; i++) {
				if (loginModules[i] != null) {
					// An exception from a module propagates at once and the remaining modules are
					// not tried.
					if (loginModules[i].login(this)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Get the current user's subject.  This method
	 * may return a subject whose principles have not
	 * yet been set if the user has not yet been logged in.
	 * @return the current user's subject or a newly created one
	 * if the user has not yet been authenticated
	 */
	public Subject getSubject() {
		return subject;
	}
	
	
	/**
	 * Attempt to log the user out.
	 * @return true if the user was logged out
	 * @throws LoginException if the user could not be logged out.
	 */
	public boolean logout() throws LoginException {
		if (loginModules != null) {
			for (int i = 0; i < loginModules.length; i++) {
				if (loginModules[i] != null) {
					// Like login, the first module that returns true ends the loop.
					if (loginModules[i].logout(this)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * The array is stored as given, not copied, so later changes to it change which modules run.
	 */
	public void setLoginModules(LoginModule[] loginModules) {
		this.loginModules = loginModules;
	}
	
	public LoginModule[] getLoginModules() {
		return loginModules;
	}
	
	
	public void setSOAPSecurity(SOAPSecurity soapsec) {
		this.soapsec = soapsec;
	}

	public SOAPSecurity getSOAPSecurity() {
		return soapsec;
	}	
	
}
