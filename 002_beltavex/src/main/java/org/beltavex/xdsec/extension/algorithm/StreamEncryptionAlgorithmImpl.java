/*
 * Builds keys for a stream encryption algorithm: generateKey cuts the algorithm id at its first
 * slash and asks a KeyGenerator for that name, using the configured provider when one is set.
 */
package org.beltavex.xdsec.extension.algorithm;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.KeyGenerator;

import org.beltavex.xdsec.util.Log;

public class StreamEncryptionAlgorithmImpl extends StreamEncryptionAlgorithm
{
	public byte[] encrypt(byte[] data,Key key)
	{
		Log.enterFunc("");
		Log.setMsg("");
		Log.exitFunc();
		return null;
	}
	
	public byte[] decrypt(byte[] data,Key key)
	{
		Log.enterFunc("");
		Log.setMsg("");
		Log.exitFunc();
		return null;
	}
	
	public Key generateKey()
	{
		String salgname = getAlgId(); 
		// E.g. "AES/CBC/PKCS5Padding" becomes "AES"; an id with no slash, or one that starts with
		// a slash, is used whole.
		int index = salgname.indexOf("/");
		if(index > 0) 
			salgname = salgname.substring(0,index);

		Key key = null;
		try
		{
			KeyGenerator keyg = getProvider() == null ? KeyGenerator.getInstance(salgname) : KeyGenerator.getInstance(salgname, getProvider());
			key = keyg.generateKey();
		}
		catch (NoSuchProviderException ex)
		{}
		catch (NoSuchAlgorithmException ex)
		{}	
		// Null when the algorithm or provider lookup fails.
		return key;
	}
	
	public Key generateKey(byte[] keyData)
	{
		return null;
	}
}
