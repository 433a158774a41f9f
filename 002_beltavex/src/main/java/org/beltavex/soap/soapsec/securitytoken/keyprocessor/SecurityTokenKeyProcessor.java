package org.beltavex.soap.soapsec.securitytoken.keyprocessor;

import java.security.Key;

import org.beltavex.soap.soapsec.securitytoken.SecurityToken;

/**
 * Gives the key a security token stands for.
 */
public interface SecurityTokenKeyProcessor {

	/**
	 * usage: the key signs
	 */
	public static final int USAGE_SIGN = 1;

	/**
	 * usage: the key verifies a signature
	 */
	public static final int USAGE_VERIFY = 2;

	/**
	 * @param token the security token
	 * @param usage USAGE_SIGN or USAGE_VERIFY
	 * @return the key, or null if the token gives none
	 */
	public Key getKey(SecurityToken token, int usage);
}
