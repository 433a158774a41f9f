/*
 * Declares what a key storage device offers: a device name and configuration properties (type,
 * implementing class name, keystore file and password, credential types), credential lookup by
 * type and tags, certificate validation, import of certificates and key pairs, listing of stored
 * entries, and removal of an entry by name.
 */
package org.beltavex.soap.server.secmanager.keymanager;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Vector;

public interface KeyDevice {
	
	public void setDeviceName( String deviceName );
	
	public String getDeviceName();
	
	public String getType();
	/**
	 * The configuration setters declare Exception, so an implementation may reject a value; for
	 * example, KeyStoreImpl rejects null or empty strings.
	 */
	public void setType(String type) throws Exception;
	
	public String getClassName();
	
	public void setClassName(String className) throws Exception;
	
	public void setKeyStoreFile(String keyStoreFile) throws Exception;

	public String getKeyStoreFile();

	public void setKeyStorePassWord(String keyStorePassWord) throws Exception;
	
	public String getKeyStorePassWord();

	
	public String getCredType();
	
	public void setCredType(String credType) throws Exception;
	
	public Vector getCredTypes();
	
	public void setCredTypes(Vector credTypes);
	
	/**
	 * Looks up a credential of the given type.
	 * @param credType kind of credential to fetch
	 * @param keyTags names and passwords identifying the credential
	 */
	public Object getCredential( String credType, String[] keyTags );
	
	public boolean validateCert(X509Certificate cert);
	
	public boolean importCertificate(String alias, X509Certificate cert);
	
	public boolean importKeyPair(String alias, KeyPair kp, X509Certificate cert, String passwd);

	public Vector EnumerationKey();
	
	public boolean removeKey(String keyname);
	

}
