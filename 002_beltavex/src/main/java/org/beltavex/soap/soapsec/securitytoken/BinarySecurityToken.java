package org.beltavex.soap.soapsec.securitytoken;

import org.beltavex.soap.soapsec.Constants;
import org.beltavex.soap.soapsec.SOAPException;
import org.w3c.dom.Element;

/**
 * Reads wsse:BinarySecurityToken elements into the token class of their ValueType.
 */
public class BinarySecurityToken {

	/**
	 * @param eToken a wsse:BinarySecurityToken element
	 * @return an X509CertToken for an X509v3 value, else a plain SecurityToken
	 */
	public static SecurityToken createBinarySecurityToken(Element eToken) throws SOAPException {
		// the ValueType is a QName such as wsse:X509v3, under whatever prefix the sender used
		String valueType = eToken.getAttribute(Constants.ATTR_WSSE_VALUETYPE);
		// A suffix test, so X509v3 matches under any prefix; a missing ValueType matches nothing.
		if (valueType.endsWith("X509v3")) {
			return new X509CertToken(eToken);
		}
		// Every other ValueType, or none, is read as a plain SecurityToken.
		return new SecurityToken(eToken);
	}
}
