package org.beltavex.soap.soapsec.securitytoken.keyprocessor;

import java.security.Key;

import org.beltavex.soap.soapsec.securitytoken.SecurityToken;

/**
 * Takes the keys from the token itself: its sign key, or its verify key (an X509CertToken's
 * certificate public key).
 */
public class DefaultSecurityKeyProcessor implements SecurityTokenKeyProcessor {

	public Key getKey(SecurityToken token, int usage) {
		if (usage == USAGE_SIGN) {
			return token.getSignKey();
		}
		if (usage == USAGE_VERIFY) {
			return token.getVerifyKey();
		}
		// Any usage other than the two constants gives null, the interface's "no key" answer.
		return null;
	}
}
