package org.beltavex.soap.authen;

import java.security.Principal;

/**
 * The principal a login module adds to the user's subject: its name is the
 * numeric user ID, as text, that the RBAC check parses ("0" is the guest).
 */
public class LoginPrincipal implements Principal {

	/**
	 * The ID is kept as given, and getName returns it unchanged for the RBAC check to parse.
	 */
	private String userID;

	/** How the user was authenticated: GUEST, PASSWORD or X509CERTIFICATE. */
	private String authType;

	public LoginPrincipal(String userID) {
		this.userID = userID;
	}

	public String getName() {
		return userID;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}
}
