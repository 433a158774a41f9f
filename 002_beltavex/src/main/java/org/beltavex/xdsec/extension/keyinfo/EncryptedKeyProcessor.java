package org.beltavex.xdsec.extension.keyinfo;

import java.security.Key;

/**
* This interface defines the methods of the KeyInfo/EncryptedKey processor.
* It can decrypt the EncryptedKey. 
*/
public interface EncryptedKeyProcessor extends KeyProcessor {
	
	/**
	 * Sets the key used to decrypt the EncryptedKey
	 * 
	 * @param prik
	 */
	public void setPrivateKey(Key prik);
	
	/**
	 * Sets the KeyInfoResolver on the keyinfo processor
	 * 
	 * @param resolver
	 */
	public void setKeyInfoResolver(KeyInfoResolver resolver);
}
