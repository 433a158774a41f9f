/*
 * Implements KeyDevice over a JKS keystore file whose relative path and password are set through
 * setters. Each lookup, import or removal reopens the file from disk and resolves the path against
 * the org.beltavex.soap.server.engine.rootpath system property. getCredential picks a private
 * lookup by alias or subject DN from the credential-type string. Imports and removals load the
 * store, change one entry and write the whole store back to the same file. Lookups, EnumerationKey
 * and removeKey return null or false until both setKeyStoreFile and setKeyStorePassWord have
 * succeeded.
 */
package org.beltavex.soap.server.secmanager.keymanager;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import org.beltavex.soap.server.config.ConfigException;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.util.i18n.Message;

/**
 * The <code>KeyStoreImpl</code> class implements the <code>KeyDevice</code>
 * interface ,  is a implementation of java keyStore
 * 
 */
public class KeyStoreImpl implements KeyDevice {
	
	
	/**
	 * Path of the keystore relative to the root path; it stays null until setKeyStoreFile
	 * succeeds.
	 */
	private String sKeyStorePath = null;
	
	/**
	 * One password both opens the store file and protects it when it is written back.
	 */
	private String sKeyStorePwd = null;
	
	private String type = "";
	
	private String className = "";
	
	/**
	 * Used as the first element of every row that EnumerationKey returns.
	 */
	private String deviceName = "KeyStore";
	
	private String credType = "";
	
	/**
	 * Stored and returned as given; no method in this class reads it.
	 */
	private Vector credTypes = new Vector();
	
	ConfigManager configManager = ConfigManager.getInstance();
	

	/* 
	 * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#getType()
	 */
	public String getType() {

		return type;
	}

	/* 
	 * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#setType(java.lang.String)
	 */
	public void setType(String type) throws ConfigException {
		// Null or empty input throws and leaves the previous value in place; the other validating
		// setters follow the same rule.
		if(type == null || type.equals("")) {
			throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "Type"));
		}else{
			this.type = type;
		}
	}
	
	/* 
	 * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#getClassName()
	 */
	public String getClassName() {

		return className;
	}

	/* 
	 * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#setClassName(java.lang.String)
	 */
	public void setClassName(String className) throws ConfigException {
		if(className == null || className.equals("")) {
			throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "ClassName"));
		}else{
			this.className = className;
		}

	}
	
	/**
	 * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#getDeviceName()
	 */
	public String getDeviceName() {
		
		return deviceName;
	}

	/**
	 * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#setDeviceName(java.lang.String)
	 */
	public void setDeviceName(String deviceName) {
		// Unlike the other setters, this one accepts any value, null included.
		this.deviceName = deviceName;
		
	}
	
	/* 
	 * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#getKeyStoreFile()
	 */
	public String getKeyStoreFile(){
		return sKeyStorePath;
	}
	/* 
	 * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#setKeyStoreFile(java.lang.String)
	 */
	public void setKeyStoreFile(String keyStoreFile) throws ConfigException
	{
		if(keyStoreFile == null || keyStoreFile.equals("")) {
			throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "KeyStoreFile"));
		}else{
				sKeyStorePath = keyStoreFile;
		}
	}

	/* 
	 * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#getKeyStorePassWord()
	 */
	public String getKeyStorePassWord(){
		return sKeyStorePwd;
	}
	
	/* 
	 * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#setKeyStorePassWord(java.lang.String)
	 */
	public void setKeyStorePassWord(String keyStorePassWord) throws ConfigException
	{
		if(keyStorePassWord == null || keyStorePassWord.equals("")) {
			throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "KeyStorePassWord"));
		}else{
				sKeyStorePwd = keyStorePassWord;
		}
	}
	
	/**
	 * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#getCredType()
	 */
	public String getCredType() {
		
		return credType;
	}
	
	/**
	 * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#setCredType(java.lang.String)
	 */
	public void setCredType(String credType) throws ConfigException {
		if(credType == null || credType.equals("")) {
			throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "CredType"));
		}else{
			this.credType = credType;
		}
	}
	
	/**
	 * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#getCredTypes()
	 */
	public Vector getCredTypes() {
		
		return credTypes;
	}

	/**
	 * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#setCredTypes(java.util.Vector)
	 */
	public void setCredTypes(Vector credTypes) {
		this.credTypes = credTypes;
	}
	
	/**
	 * Chooses a lookup by exact, case-sensitive credType; null keyTags or an unknown type gives
	 * null, and credType must not be null because equals is called on it. Example:
	 * "PrivateKeyName" with {"server", "pw"} reads the alias "server" with entry password "pw".
	 */
	public Object getCredential(String credType, String[] keyTags){
		
		if( null == keyTags ) {
			
			return null;
			
		}
		
		if(credType.equals("PrivateKeyName")){
			// Only this branch checks the tag count; a single tag gives null here.
			if (keyTags.length > 1 ) {
				
				return getPrivateKeyWithKeyName(keyTags[0], keyTags[1]);
				
			} else {
				
				return null;
				
			}
		}else if(credType.equals("PublicKeyName")){

			// The remaining branches read keyTags[0], and PrivateKey_DN also reads keyTags[1], so
			// they expect that many tags.
			return getPublicKeyWithKeyName(keyTags[0]);
			
		}else if(credType.equals("X509CertName")){

			return getCertificateWithName(keyTags[0]);
			
		}else if(credType.equals("PrivateKey_DN")){

			return getPrivateKeyWithDN(keyTags[0], keyTags[1]);
			
		}else if(credType.equals("X509_DN")){

			return getCertificateWithDN(keyTags[0]);
			
		} else {
			
			return null;
			
		} 
	
	}
	
	/**
	 * get private key in keystore by alias name
	 * @param keyName
	 * @param psword
	 * @return Key, or null on failure
	 */
	private Key getPrivateKeyWithKeyName(String keyName, String psword){
		
	      String keyStorePath = sKeyStorePath;

	      if( null != sKeyStorePwd && null != keyStorePath ) {
	    	  
	    	  // The store password opens the file; psword opens the key entry itself, and it must
	    	  // not be null.
	    	  char[] keyStorePwd = sKeyStorePwd.toCharArray();
	    	  
	          char[] keyPwd = psword.toCharArray();	          
	          
	          String alias = keyName;	
	          
	          KeyStore keyStore = null;
		      Key key = null;

			try {
				/* 
				 * Get keyStore
				 */
				keyStore = KeyStore.getInstance("JKS");
				
				/*
				 * Generate complete path of keystore
				 */
				String strKeyStorePath = null;
				// When the engine root property is missing, this lookup falls back to the
				// clientConfigPath property instead of "."; a missing value appends as the text
				// "null". Example: root "/srv" and file "keys/a.jks" give "/srv/keys/a.jks" on
				// Unix.
				String rootPath = System.getProperty("org.beltavex.soap.server.engine.rootpath");
				if (null == rootPath)
					rootPath = System.getProperty("clientConfigPath");
				strKeyStorePath = new StringBuffer().append(rootPath).append(File.separator).append(keyStorePath).toString();
				
				/*
				 * Load keyStore
				 */
				keyStore.load(new FileInputStream(strKeyStorePath), keyStorePwd);
				
				// Gives null when the alias is absent or is not a key entry; a wrong entry
				// password throws and ends in the catch below.
				key = keyStore.getKey(alias, keyPwd);
				
			} catch (Exception e) {
				// Every failure, such as a missing file or a wrong password, becomes null, so
				// callers cannot tell the causes apart.
				e.printStackTrace();
				return null;
			}
	          
		      return key;
	      }
	      
	      else {
	    	  
	    	  return null;
	    	  
	      }		

	}
	
	/**
	 * get public key in keystore by alias name
	 * @param keyName
	 * @return Key, or null on failure
	 */
	private Key getPublicKeyWithKeyName(String keyName){
		
	      String keyStorePath = sKeyStorePath;

	      if( null != sKeyStorePwd && null != keyStorePath ) {
	          String alias = keyName;	
	          
	          char[] keyStorePass = new String(sKeyStorePwd).toCharArray();
	          
	          KeyStore keyStore = null;
		      Key key = null;

			try {
				/*
				 * Get keyStore
				 */
				keyStore = KeyStore.getInstance("JKS");
				
				/*
				 * Generate complete path of keystore
				 */
				String strKeyStorePath = null;
				String rootPath = System.getProperty("org.beltavex.soap.server.engine.rootpath");
				if (null == rootPath)
					rootPath = ".";
				strKeyStorePath = new StringBuffer().append(rootPath).append(File.separator).append(keyStorePath).toString();
				
				/*
				 * Load keyStore
				 */
				keyStore.load(new FileInputStream(strKeyStorePath), keyStorePass);
				
				// The public key comes from the certificate stored under the alias; an unknown
				// alias yields a null certificate, and the exception that follows is caught as
				// null.
				key = keyStore.getCertificate(alias).getPublicKey();
			} catch (Exception e) {
				// This lookup returns null without printing the exception.
				return null;
			}
	          
		      return key;
	      }
	      
	      else {
	    	  
	    	  return null;
	    	  
	      }		

	}
	
	/**
	 * get certificate in keystore by alias name
	 * @param certName
	 * @return Certificate, or null on failure
	 */
	private X509Certificate getCertificateWithName(String certName){
		
	      String keyStorePath = sKeyStorePath;

	      if( null != sKeyStorePwd && null != keyStorePath )
	      {

	          char[] keyStorePwd = sKeyStorePwd.toCharArray();	          
	          String alias = certName;	          
	          KeyStore keyStore = null;
		      X509Certificate cert = null;

			try {
				/* 
				 * Get keyStore
				 */
				keyStore = KeyStore.getInstance("JKS");
				
				/*
				 * Generate complete path of keystore
				 */
				String strKeyStorePath = null;
				String rootPath = System.getProperty("org.beltavex.soap.server.engine.rootpath");
				if (null == rootPath)
					rootPath = ".";
				strKeyStorePath = new StringBuffer().append(rootPath).append(File.separator).append(keyStorePath).toString();
				
				/*
				 * Load keyStore
				 */
				keyStore.load(new FileInputStream(strKeyStorePath), keyStorePwd);
				
				// An unknown alias gives null; a certificate that is not X.509 fails the cast and
				// is caught as null.
				cert = (X509Certificate) keyStore.getCertificate(alias);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
	          
		      return cert;
	      }
	      
	      else {
	    	  
	    	  return null;
	    	  
	      }		

	}
	
	/**
	 * get certificate in keystore by DN
	 * @param DN
	 * @return Certificate, or null if none matches
	 */
	private X509Certificate getCertificateWithDN(String DN){
		
	      String keyStorePath = sKeyStorePath;

	      if( null != sKeyStorePwd && null != keyStorePath )
	      {
	          
	          char[] keyStorePwd = sKeyStorePwd.toCharArray();	          
	         
	          KeyStore keyStore = null;
		      X509Certificate cert = null;

			try {

				keyStore = KeyStore.getInstance("JKS");
				
				keyStore.load(new FileInputStream(storePath()), keyStorePwd);
				
				Enumeration aliases = keyStore.aliases();
				// Scans the aliases in the order the store enumerates them and returns the first
				// certificate whose subject matches.
				while(aliases.hasMoreElements()){

					cert =(X509Certificate) keyStore.getCertificate((String) aliases.nextElement());

					// Matches on the subject's toString text while ignoring case only, so the DN
					// must have the same attribute order and spacing.
					if(cert.getSubjectDN().toString().equalsIgnoreCase(DN)){

						return cert;
					}else {
						continue;
					}
					
				}
								
			} catch (Exception e) {
				
				e.printStackTrace();
				
				return null;
				
			}
	          
		      // Reached when no alias matches the DN.
		      return null;
		      
	      }  else {
	    	  
	    	  return null;
	    	  
	      }		

	}
	
	private Key getPrivateKeyWithDN(String DN, String password){
		
		Key key = null;
		
	      String keyStorePath = sKeyStorePath;
	      if( null != sKeyStorePwd && null != keyStorePath ) {
	          
	          char[] keyStorePwd = sKeyStorePwd.toCharArray();	          
	         
	          KeyStore keyStore = null;
		      X509Certificate cert = null;

			try {

				keyStore = KeyStore.getInstance("JKS");
				
				keyStore.load(new FileInputStream(storePath()), keyStorePwd);
				
				Enumeration aliases = keyStore.aliases();
				while(aliases.hasMoreElements()){
					String alias = (String) aliases.nextElement();

					cert =(X509Certificate) keyStore.getCertificate(alias);

					if(cert.getSubjectDN().toString().equalsIgnoreCase(DN)){

						// The given password opens the matching entry; a trusted-certificate entry
						// yields null here, so the scan goes on to later aliases that have the
						// same DN.
						key = keyStore.getKey(alias, password.toCharArray());

						if(key != null){

							return key;
						}	
					}else {
						continue;
					}
					

				}

				return null;
								
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

	      }  else {
	    	  
	    	  return null;
	    	  
	      }
	}
	
	/**
	 * Checks the date range first, then asks a SunX509 trust manager built from this store whether
	 * the one-certificate chain is trusted, passing the key algorithm (for example "RSA") as the
	 * auth type. It returns true only if every step completes; any exception gives false.
	 */
	public boolean validateCert(X509Certificate cert){
		
		boolean validate = false;
		
		try {
			//verify the validity of the date
			cert.checkValidity();

				//get the store name
				String KeyStoreName = sKeyStorePath;
				String KeyStorePassword = sKeyStorePwd;
				KeyStore store = KeyStore.getInstance("JKS","SUN");

				/*
				 * Generate complete path of keystore
				 */
				String strKeyStorePath = null;
				// Unlike storePath(), this has no fallback when the root property is missing, so
				// the property must be set for the file to be found.
				strKeyStorePath = new StringBuffer().append(System.getProperty("org.beltavex.soap.server.engine.rootpath")).append(File.separator).append(KeyStoreName).toString();

				InputStream in = new FileInputStream(strKeyStorePath);
				char[] password=KeyStorePassword.toCharArray();
				//load the password to read file
				store.load(in,password);
				in.close();

				String trustManagerAlgorithm="SunX509";
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(trustManagerAlgorithm);
				tmf.init(store);
				// The cast takes the factory's first trust manager as the X.509 one.
				X509TrustManager x509TM =(X509TrustManager) tmf.getTrustManagers()[0];
				//initlialize the certchain
				X509Certificate[] certChain = { cert };
				//verify the certificate that it can be trustful or not
				x509TM.checkClientTrusted(certChain, cert.getPublicKey().getAlgorithm());
				validate = true;

			
		} catch (Exception e){
			e.printStackTrace();
			return false;
		}
		return validate;


	}
	
	/**
	 * The store file resolved against the engine root, as the lookups by name resolve it.
	 */
	private String storePath() {
		String rootPath = System.getProperty("org.beltavex.soap.server.engine.rootpath");
		if (null == rootPath)
			rootPath = ".";
		return new StringBuffer().append(rootPath).append(File.separator).append(sKeyStorePath).toString();
	}

	public boolean importCertificate(String alias, X509Certificate cert){
		
		boolean issuccess = false;

		try {		
				//get the store name
				String KeyStoreName = storePath();
				String KeyStorePassword = sKeyStorePwd;
				KeyStore store = KeyStore.getInstance("JKS","SUN");

				//load the file through FileInputstream
				InputStream in = new FileInputStream(KeyStoreName);
				char[] password=KeyStorePassword.toCharArray();
				//load the password to read file
				store.load(in,password);
				in.close();

				// Clears the alias first because setCertificateEntry refuses an alias that already
				// holds a key entry; this way the alias ends up holding only the new certificate.
				store.deleteEntry(alias);
				store.setCertificateEntry(alias, cert);
					// output
				FileOutputStream fos = new FileOutputStream(KeyStoreName);
				store.store(fos, password);
				fos.close();
				
				issuccess=true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return issuccess;
	}
	
	public boolean importKeyPair(String alias, KeyPair kp, X509Certificate cert,String passwd){
		boolean issuccess = false;
		

		try {		
				//get the store name
				String KeyStoreName = storePath();
				String KeyStorePassword = sKeyStorePwd;
				KeyStore store = KeyStore.getInstance("JKS","SUN");

				//load the file through FileInputstream
				InputStream in = new FileInputStream(KeyStoreName);
				char[] password=KeyStorePassword.toCharArray();
				//load the password to read file
				store.load(in,password);
				in.close();

				// The given certificate alone becomes the entry's chain; only the private key of
				// kp is stored, and the public key is kept through the certificate.
				X509Certificate[] certchain={cert};
				store.deleteEntry(alias);
				// passwd protects this entry apart from the store password;
				// getPrivateKeyWithKeyName later needs the same value as its second tag.
				store.setKeyEntry(alias, kp.getPrivate(), passwd.toCharArray(), certchain);
				// output
				FileOutputStream fos = new FileOutputStream(KeyStoreName);
				store.store(fos, password);
				fos.close();
					
				issuccess=true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}


		return issuccess;
	}
	
	/**
	 * Builds one row per alias as [deviceName, alias, key algorithm, "KeyPair" or "Certificate"].
	 * Example: ["KeyStore", "server", "RSA", "KeyPair"]. It returns null when the store is not
	 * configured or any entry fails to read.
	 */
	public Vector EnumerationKey(){
		Vector vecKey = new Vector();
	      String keyStorePath = sKeyStorePath;

	      if( null != sKeyStorePwd && null != keyStorePath ) {
	          char[] keyStorePwd = sKeyStorePwd.toCharArray();	          
	          KeyStore keyStore = null;

			try {

				keyStore = KeyStore.getInstance("JKS");
				
				keyStore.load(new FileInputStream(storePath()), keyStorePwd);
				Enumeration aliases = keyStore.aliases();
				while(aliases.hasMoreElements()){
					
					Vector item = new Vector();
					item.addElement(deviceName);
					String alias = (String) aliases.nextElement();
					item.addElement(alias);
					// Private-key entries are labelled "KeyPair"; both branches take the algorithm
					// from the certificate stored under the alias.
					if (keyStore.isKeyEntry(alias)) {
						
						String strAlg = keyStore.getCertificate(alias).getPublicKey().getAlgorithm();

						item.addElement(strAlg);
						item.addElement("KeyPair");
						
					} else {

						String strAlg = keyStore.getCertificate(alias).getPublicKey().getAlgorithm();
						
						item.addElement(strAlg);
						item.addElement("Certificate");
					}
					
					if (item.size()==4)
						vecKey.addElement(item);

				}
				
								
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return vecKey;
	      } else {
	    	  return null;
	      }
	}
	
	
	/**
	 * Loads the store, deletes the named entry and writes the whole store back to the same file.
	 * It returns false when the store is not configured or any step throws.
	 */
	public boolean removeKey(String keyname){
		
		boolean issuccess = false;
	    String keyStorePath = sKeyStorePath;

		      if( null != sKeyStorePwd && null != keyStorePath ) {
		          char[] keyStorePwd = sKeyStorePwd.toCharArray();	          
		          KeyStore keyStore = null;

				try {

					keyStore = KeyStore.getInstance("JKS");
					
					keyStore.load(new FileInputStream(storePath()), keyStorePwd);
					keyStore.deleteEntry(keyname);
					
					// output
					FileOutputStream fos = new FileOutputStream(storePath());
					// Writes with the same store password, so later loads keep opening the file.
					keyStore.store(fos, keyStorePwd);
					fos.close();

					issuccess=true;
									
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}


				return issuccess;
		      } else {
		    	  return false;
		      }
	}

}
