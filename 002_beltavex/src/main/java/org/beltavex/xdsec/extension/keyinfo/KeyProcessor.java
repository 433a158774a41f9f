package org.beltavex.xdsec.extension.keyinfo;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Node;

/**
 * A processor of one kind of KeyInfo child: it gives the key the node describes, or null.
 */
public interface KeyProcessor {

	/**
	 * @param node the KeyInfo child
	 * @param ispublic whether a public key is wanted
	 * @return the key, or null if this processor does not find one
	 */
	public Key getKey(Node node, boolean ispublic) throws InvalidKeyException,
			NoSuchAlgorithmException;
}
