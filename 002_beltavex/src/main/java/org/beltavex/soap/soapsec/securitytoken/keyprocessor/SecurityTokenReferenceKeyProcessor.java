package org.beltavex.soap.soapsec.securitytoken.keyprocessor;

import java.security.Key;

import org.beltavex.soap.soapsec.Constants;
import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.soapsec.securitytoken.SecurityTokenReference;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.xdsec.extension.keyinfo.KeyProcessor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Resolves a wsse:SecurityTokenReference in a ds:KeyInfo to the token it points at in the same
 * document, and asks a SecurityTokenKeyProcessor for that token's key.
 */
public class SecurityTokenReferenceKeyProcessor implements KeyProcessor {

	private SecurityTokenKeyProcessor processor = null;

	private SecurityToken securityToken = null;

	/**
	 * @param processor gives the key of the referenced token; null takes the DefaultSecurityKeyProcessor
	 */
	public SecurityTokenReferenceKeyProcessor(SecurityTokenKeyProcessor processor) {
		// After this, processor is never null.
		this.processor = processor != null ? processor : new DefaultSecurityKeyProcessor();
	}

	public Key getKey(Node node, boolean ispublic) {
		// Anything but an element named SecurityTokenReference in the WSSE namespace yields no
		// key.
		if (!(node instanceof Element) || !Constants.NS_URI_WSSE.equals(node.getNamespaceURI())
				|| !Constants.ELEM_SECURITYTOKENREFERENCE.equals(node.getLocalName())) {
			return null;
		}
		String[] uris = new SecurityTokenReference((Element) node).getReferenceURIs();
		// A null array skips the loop; references are tried in order and the first one giving a
		// key wins.
		for (int i = 0; uris != null && i < uris.length; i++) {
			// only same-document references of the form #id
			if (!uris[i].startsWith("#")) {
				continue;
			}
			// The leading '#' is dropped, so "#tok1" looks up the id "tok1".
			Element eToken = XMLUtils.getElementById(node.getOwnerDocument(), uris[i].substring(1));
			if (eToken == null) {
				continue;
			}
			try {
				SecurityToken token = SecurityToken.createToken(eToken);
				// ispublic true asks for the verify key, false for the sign key.
				Key key = processor.getKey(token, ispublic ? SecurityTokenKeyProcessor.USAGE_VERIFY
						: SecurityTokenKeyProcessor.USAGE_SIGN);
				if (key != null) {
					// Recorded only on success, so a call that finds no key leaves the previous
					// token in place.
					this.securityToken = token;
					return key;
				}
			} catch (Exception ex) {
				// an unreadable token gives no key; the next reference is tried
			}
		}
		return null;
	}

	/**
	 * @return the token whose key getKey last returned, or null
	 */
	public SecurityToken getSecurityToken() {
		return securityToken;
	}
}
