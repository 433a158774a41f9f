/*
 * Handles an xenc:EncryptedKey element set through setEncKey. Encryption takes the encoded bytes
 * of the key to be wrapped as plaintext for the shared innerEncrypt. Each decrypt overload
 * forwards to the four-argument form, which returns the raw decrypted key bytes without building a
 * Key object.
 */
package org.beltavex.xdsec.core.enc;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import org.beltavex.xdsec.core.exception.CipherDataNotFoundException;
import org.beltavex.xdsec.core.exception.DataObjectNotFoundException;
import org.beltavex.xdsec.core.exception.DecryptException;
import org.beltavex.xdsec.core.exception.EncryptException;
import org.beltavex.xdsec.core.exception.KeyResolverException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.w3c.dom.Element;

/** 
* @ClassName: EncryptedKey 
* @Description: 这个类是用来处理<xenc:EncryptedKey>元素
* @ 注意:作为EncryptedItem的一个子类，EncryptedKey要求配置
		1）算法工厂类：所用算法必须是已经注册可用的；
		2）若有使用KeyInfo，KeyInfo解析器必须已经配置好可用的KeyProcessor,否则将无法处理KeyInfo
		3）若有使用URI，必须为EncryptedKey配置ResourceResolver
 */
public class EncryptedKey extends EncryptedItem {
  
	public EncryptedKey()
	{
		// Marks this item as encrypting a key.
		super(ENCRYPTEDKEY);
	}
	
	/**
	* @Title: setEncKey
	* @Description:设置<xenc:EncryptedKey>
	* @param encKey
	*/
	public final void setEncKey(Element encKey)
	{
		mencItem = encKey;
	}
	
	/**
	* @Title: encrypt
	* @Description: 根据提供的密钥加密密钥
	* @param keyData：要加密的密钥
	* @param key：加密密钥
	* @return byte[]加密后的结果，密钥密文
	*/
	public byte[] encrypt(Key keyData,Key key)
		throws CipherDataNotFoundException,DataObjectNotFoundException,NoSuchAlgorithmException, EncryptException  {
		
		return encrypt(keyData,key,null);
	}

	/**
	* @Title: encrypt
	* @Description: 对传入的密钥执行加密操作
	* @param keyData：明文密钥
	* @param key：加密密钥
	* @param algName：所用算法的名称
	* @return byte[]加密后的密钥
	*/
	public byte[] encrypt(Key keyData,Key key,String algName) 
	throws CipherDataNotFoundException, DataObjectNotFoundException,NoSuchAlgorithmException, EncryptException {
		// Key.getEncoded returns null for keys that support no encoding; that value goes to
		// innerEncrypt as the plaintext.
		byte[] cipher = innerEncrypt(keyData.getEncoded(),key,algName);
		return cipher;
	}
	
	
	public byte[] decrypt(String baseURI)
		throws CipherDataNotFoundException,DataObjectNotFoundException,NoSuchAlgorithmException,TransformationException,KeyResolverException,DecryptException
	{
		// With no key or key bytes, the key must come from the element's KeyInfo through the
		// configured resolver.
		return decrypt(null,null,baseURI,null);
	}

	
	public byte[] decrypt(byte[] keyData,String baseURI)
		throws CipherDataNotFoundException,DataObjectNotFoundException,NoSuchAlgorithmException,TransformationException,KeyResolverException,DecryptException
	{
		// The algorithm's generateKey turns keyData into the decryption key, and only if that
		// yields nothing is KeyInfo tried.
		return decrypt(null,keyData,baseURI,null);
	}

	
	public byte[] decrypt(Key key,String baseURI)
		throws CipherDataNotFoundException,DataObjectNotFoundException,NoSuchAlgorithmException,TransformationException,KeyResolverException,DecryptException
	{
		return decrypt(key,null,baseURI,null);
	}

	
	public byte[] decrypt(String baseURI,String algName)
		throws CipherDataNotFoundException,DataObjectNotFoundException,NoSuchAlgorithmException,TransformationException,KeyResolverException,DecryptException
	{
		return decrypt(null,null,baseURI,algName);
	}

	
	/**
	 * The inherited plaintext field is not set here, so callers must use the returned bytes.
	 */
	public byte[] decrypt(Key key,byte[] keyData,String baseURI,String algName)
		throws CipherDataNotFoundException,DataObjectNotFoundException,NoSuchAlgorithmException,TransformationException,KeyResolverException,DecryptException
	{
		byte[] data = innerDecrypt(key,keyData,baseURI,algName);
		return data;
	}

	}
