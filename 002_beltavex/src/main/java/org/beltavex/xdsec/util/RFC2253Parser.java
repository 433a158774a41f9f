package org.beltavex.xdsec.util;

import javax.security.auth.x500.X500Principal;

/**
 * Distinguished names in RFC 2253 form.
 */
public class RFC2253Parser {

	/**
	 * @param dn a distinguished name, e.g. "CN=a, O=b"
	 * @return the same name in RFC 2253 form, e.g. "CN=a,O=b"
	 */
	public static String normalize(String dn) {
		// A malformed name makes X500Principal throw IllegalArgumentException, which propagates
		// from here.
		return new X500Principal(dn).getName(X500Principal.RFC2253);
	}
}
