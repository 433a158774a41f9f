/*
 * Loads key devices from an XML configuration file and routes credential requests to them by
 * credential type. The constructor parses the file and hands its Configuration element to init.
 * init builds one KeyDevice per CredDevice entry and registers it under each CredType that entry
 * lists. Lookups, validation, imports and listings then read two shared structures: a map from
 * credential type to devices in config order, and a list of distinct devices. Methods without a
 * device name try each registered device in turn, while those with one act only on the first
 * device whose name matches, ignoring case.
 */
package org.beltavex.soap.server.secmanager;

import java.io.File;
import java.security.Key;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.secmanager.keymanager.KeyDevice;
import org.beltavex.soap.server.secmanager.keymanager.KeyStoreImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Holds no state beyond what the constructor builds, so every query answers from the devices read
 * at construction time.
 */
public class CredManager 
{
	//CredType list
	public static final String CREDTYPE_PUBLICKEYNAME   = "PublicKeyName";
	/**
	 * These values are Hashtable keys, matched case-sensitively against the CredType text in the
	 * config, so a spelling or case difference there leaves a device unreachable for that type.
	 */
	public static final String CREDTYPE_PRIVATEKEYNAME  = "PrivateKeyName";
	public static final String CREDTYPE_CERTIFICATENAME = "X509CertName";
	public static final String CREDTYPE_X509_DN         = "X509_DN";
	public static final String CREDTYPE_PRIVATEKEYDN    = "PrivateKey_DN";
	public static final String CREDTYPE_SAML            = "SAML";
	public static final String CREDTYPE_VERIFYCERTVALIDATE = "VerifyCertificate";
	public static final String CREDTYPE_IMPORTKEY = "ImportKey";
	
	/**
	 * Maps a credential type string to a Vector of KeyDevice, ordered by the first time each
	 * device registered that type; this order decides which device answers first.
	 */
	Hashtable hDeviceWithCapability = null;
	/**
	 * Each device appears once; stays null until the first registration, so with an empty or
	 * unreadable config it is still null.
	 */
	Vector keyDevices = null;
	ConfigManager configManager = ConfigManager.getInstance();
	
	public CredManager(String configFile)
	{
		
		Element config = null;
		
		try
		{	
			// try to get xml file
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Both entity features are set before newDocumentBuilder, because builders take the
			// factory settings at creation.
			dbf.setNamespaceAware(true);
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			File file = new File(configFile);
			Document doc = db.parse(file);
			Element elt = doc.getDocumentElement();
			
			// check if the root is the Configuration element
			if(elt.getNodeName().equalsIgnoreCase("Configuration"))
				config = elt;
			else
				config = (Element)elt.getElementsByTagName("Configuration").item(0);
		}
		catch(Exception e)
		{
			// A parse failure is only printed, leaving config null so the manager starts with no
			// devices.
			e.printStackTrace();
		}
		
		// Created before init so that lookups on an empty manager get null from the map instead of
		// failing.
		hDeviceWithCapability = new Hashtable();
		init(config);
		
	}

	/**
	 * @methodName getPublicKey
	 * @description Get publickey from Keymanager
	 */
	public Key getPublicKey(String keyTag)
	{
		// Wraps the single tag in an array because device lookups take an array of tags.
		String[] keyTags = new String[1];
		keyTags[0] = keyTag;
		Object cred = getCredential(CREDTYPE_PUBLICKEYNAME, keyTags);
		
		if(cred instanceof Key)
			return (Key)cred;
		else
			return null;
	}
	
	/**
	 * @methodName getPublicKey
	 * @description Get publickey from one device
	 */
	public Key getPublicKey(String keyTag, String keydevice)
	{
		String[] keyTags = new String[1];
		keyTags[0] = keyTag;
		Object cred = getCredential(CREDTYPE_PUBLICKEYNAME, keyTags, keydevice);
		
		if(cred instanceof Key)
			return (Key)cred;
		else
			return null;
	}
	/**
	 * @methodName getPrivateKey
	 * @description Get privatekey from Keymanager
	 */
	public Key getPrivateKey(String[] keyTags)
	{
		// Tries lookup by key name first, then by DN with the same tags; the first Key found is
		// returned, anything else gives null.
		Object cred = getCredential(CREDTYPE_PRIVATEKEYNAME, keyTags);
		
		if(cred instanceof Key)
			return (Key)cred;
		
		cred = getCredential(CREDTYPE_PRIVATEKEYDN, keyTags);
		
		if(cred instanceof Key)
			return (Key)cred;
		
		return null;
	}
	
	/**
	 * @methodName getPrivateKey
	 * @description Get privatekey from Keymanager
	 */
	public Key getPrivateKey(String alias, String password)
	{
		// The array order is fixed: index 0 is the alias and index 1 the password.
		String[] keyTags = {alias, password};
		return getPrivateKey(keyTags);
	}
	/**
	 * @methodName getPrivateKey
	 * @description Get privatekey from one device
	 */
	public Key getPrivateKey(String[] keyTags, String keydevice)
	{
		Object cred = getCredential(CREDTYPE_PRIVATEKEYNAME, keyTags, keydevice);
		
		if(cred instanceof Key)
			return (Key)cred;
		
		cred = getCredential(CREDTYPE_PRIVATEKEYDN, keyTags, keydevice);
		
		if(cred instanceof Key)
			return (Key)cred;
		
		return null;
	}
	/**
	 * @methodName getPrivateKey
	 * @description Get privatekey from one device
	 */
	public Key getPrivateKey(String alias, String password, String keydevice)
	{
		String[] keyTags = {alias, password};
		return getPrivateKey(keyTags, keydevice);
	}
	/**
	 * @methodName getX509Cert
	 * @description Get cert from Keymanager
	 */
	public X509Certificate getX509Cert(String keyTag)
	{
		String[] keyTags = new String[1];
		keyTags[0] = keyTag;
		
		// Falls back from certificate name to subject DN, returning null if neither lookup yields
		// an X509Certificate.
		Object cred = getCredential(CREDTYPE_CERTIFICATENAME, keyTags);
		
		if(cred instanceof X509Certificate)
			return (X509Certificate)cred;
		
		cred = getCredential(CREDTYPE_X509_DN, keyTags);
		
		if(cred instanceof X509Certificate)
			return (X509Certificate)cred;
		
		return null;
	}
	/**
	 * @methodName getX509Cert
	 * @description Get cert from one device
	 */
	public X509Certificate getX509Cert(String keyTag, String keydevice)
	{
		String[] keyTags = new String[1];
		keyTags[0] = keyTag;
		
		Object cred = getCredential(CREDTYPE_CERTIFICATENAME, keyTags, keydevice);
		
		if(cred instanceof X509Certificate)
			return (X509Certificate)cred;
		
		cred = getCredential(CREDTYPE_X509_DN, keyTags, keydevice);
		
		if(cred instanceof X509Certificate)
			return (X509Certificate)cred;
		
		return null;
	}
	/**
	 * @methodName getCredential
	 * @description This function is used to get credential from devices
	 */
	public Object getCredential(String credType, String[] keyTags)
	{
		Object cred = null;
		int i;
		
		// Returns the first non-null result in device order; with devices [A, B] where A gives
		// null and B a key, B's key is returned. Yields null if no device is registered for the
		// type or none finds the credential.
		Vector devices = (Vector)hDeviceWithCapability.get(credType);
		
		if(devices != null)
		{
			for(i = 0; i < devices.size(); i++)
			{
				KeyDevice device = (KeyDevice)devices.elementAt(i);
				cred = device.getCredential(credType, keyTags);
				if(cred == null)
					continue;
				else
					return cred;					
				
			}
		}
		else
			return null;
		
		return cred;
	}
	/**
	 * @methodName getCredential
	 * @description This function is used to get credential from one device
	 */
	public Object getCredential(String credType, String[] keyTag, String keydevice)
	{
		Object cred = null;
		int i;
		
		Vector devices = (Vector)hDeviceWithCapability.get(credType);
		
		if(devices != null)
		{
			for(i = 0; i < devices.size(); i++)
			{
				KeyDevice device = (KeyDevice)devices.elementAt(i);
				
				// Only the first device with a matching name is asked, and its answer, even null,
				// is returned without trying others; a name not registered for this type gives
				// null.
				if(device.getDeviceName().equalsIgnoreCase(keydevice))
				{
					cred = device.getCredential(credType, keyTag);
					break;
				}
			}
		}
		else
			return null;
		
		return cred;
	}
	
	/**
	 * @methodName init
	 * @description This function is used to get credmanager's initial parameter
	 */
	private void init(Element config)
	{
		int i;
		String sDeviceName = null;
		String sKeyStoreFile = null;
		String sKeyStoreFilePassWord = null;
		String sCredType = null;
		
		// A null config leaves both structures empty, so every lookup returns null or false.
		if(config == null)
			return;
		
		// The config must contain a CredManager element, and each CredDevice must contain
		// DeviceName, DeviceConfig with KeyStoreFile and KeyStorePassWord, and SupportedCredTypes;
		// a missing one throws NullPointerException out of the constructor.
		Element elmCredManager = (Element)config.getElementsByTagName("CredManager").item(0);
		NodeList devices = elmCredManager.getElementsByTagName("CredDevice");
		
		for(i = 0; i < devices.getLength(); i++)
		{
			Element device = (Element) devices.item(i);
			String sType = device.getAttribute("Type");
			String sClassName = device.getAttribute("ClassName");
			
			Element elmDeviceName = (Element) device.getElementsByTagName("DeviceName").item(0);
			Text txtDeviceName = (Text)device.getElementsByTagName("DeviceName").item(0).getFirstChild();
			if(txtDeviceName != null)
				sDeviceName = txtDeviceName.getNodeValue();
			
			Element elmDeviceConfig = (Element)device.getElementsByTagName("DeviceConfig").item(0);
			Element elmKeyStoreFile = (Element) elmDeviceConfig.getElementsByTagName("KeyStoreFile").item(0);
			Text txtKeyStoreFile = (Text)elmDeviceConfig.getElementsByTagName("KeyStoreFile").item(0).getFirstChild();
			if(txtKeyStoreFile != null)
				sKeyStoreFile = txtKeyStoreFile.getNodeValue();
			
			Element elmKeyStoreFilePassWord = (Element) elmDeviceConfig.getElementsByTagName("KeyStorePassWord").item(0);
			Text txtKeyStoreFilePassWord = (Text)elmDeviceConfig.getElementsByTagName("KeyStorePassWord").item(0).getFirstChild();
			if(txtKeyStoreFilePassWord != null)
				sKeyStoreFilePassWord = txtKeyStoreFilePassWord.getNodeValue();
			
			// The device is built once per CredDevice entry and the same instance is registered
			// under every type it lists, so all types share one device state.
			KeyDevice keyDevice = createKeyDevice(sType, sClassName, sDeviceName, sKeyStoreFile, sKeyStoreFilePassWord);
			
			Element elmSupportedCredTypes = (Element) device.getElementsByTagName("SupportedCredTypes").item(0);
			NodeList elmCredTypes = elmSupportedCredTypes.getElementsByTagName("CredType");
						
			for(int k = 0; k < elmCredTypes.getLength(); k++)
			{
				Element elmCredType = (Element) elmCredTypes.item(k);
				// Re-queries the CredType list and takes item k, which is the same element as
				// elmCredType.
				Text txtCredType = (Text)elmSupportedCredTypes.getElementsByTagName("CredType").item(k).getFirstChild();
				if(txtCredType != null)
					sCredType = txtCredType.getNodeValue();
				
				addCredTypeAndDevice(sCredType, keyDevice);
			}			
						

		}
	}
	
	/**
	 * @methodName createKeyDevice
	 * @description this method is used to create a key device
	 */
	private KeyDevice createKeyDevice(String deviceType, String deviceClass, String deviceName, String keyStorePath, String keyStorePwd)
	{
		// Always builds a KeyStoreImpl; deviceType and deviceClass are only stored on it. An
		// exception while setting it up is printed and may leave the result null.
		KeyDevice credDevice = null;
		
		try
		{
			credDevice = new KeyStoreImpl();
			credDevice.setType(deviceType);
			credDevice.setDeviceName(deviceName);
			credDevice.setClassName(deviceClass);
			credDevice.setKeyStoreFile(keyStorePath);
			credDevice.setKeyStorePassWord(keyStorePwd);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return credDevice;
	}
	
	/**
	 * @methodName addCredTypeAndDevice
	 * @description Register a device as supporting a credential type
	 */
	private void addCredTypeAndDevice(String sCredType, KeyDevice device)
	{
		if(keyDevices == null)
		{
			keyDevices = new Vector();
		}
		// Uses contains so a device listed under several types is kept once in keyDevices.
		if(!keyDevices.contains(device))
			keyDevices.addElement(device);

		Vector devices = (Vector)hDeviceWithCapability.get(sCredType);
		if(devices == null)
		{
			devices = new Vector();
			devices.add(device);
			hDeviceWithCapability.put(sCredType, devices);
		}
		else
		{
			// Prevents the same device being asked twice when a CredType is listed more than once.
			if(!devices.contains(device))
				devices.add(device);
		}		
	}
	
	/**
	 * @methodName validateCert
	 * @description Validate certificate
	 */
	public boolean validateCert(X509Certificate cert)
	{
		boolean validate = false;
		
		// Returns true as soon as any VerifyCertificate device accepts the certificate; false if
		// none is registered or all reject it.
		Vector devices = (Vector)hDeviceWithCapability.get(CREDTYPE_VERIFYCERTVALIDATE);
		
		if(devices != null){
			for(int i = 0; i < devices.size(); i++)
			{
				KeyDevice device = (KeyDevice)devices.elementAt(i);
				validate = device.validateCert(cert);
				if(validate)
					break;					
				
			}
		}

		return validate;
	}
	/**
	 * @methodName validateCert
	 * @description Validate certificate from one device
	 */
	public boolean validateCert(X509Certificate cert, String keydevice)
	{
		boolean validate = false;
		
		// Unlike the overload above, only the named device decides; an unknown name gives false.
		Vector devices = (Vector)hDeviceWithCapability.get(CREDTYPE_VERIFYCERTVALIDATE);
		
		if(devices != null){
			for(int i = 0; i < devices.size(); i++)
			{
				KeyDevice device = (KeyDevice)devices.elementAt(i);
				if(device.getDeviceName().equalsIgnoreCase(keydevice)){
					validate = device.validateCert(cert);
					break;
				}
			}
		}

		return validate;
	}
	
	public static Key getKey(byte[] key, String AlgName)
	{
		// Wraps the raw bytes as a secret key for the given algorithm without checking the length
		// against it; SecretKeySpec rejects null or empty bytes with IllegalArgumentException.
		SecretKeySpec mykey = new SecretKeySpec(key, AlgName);
		return mykey;
	}
	
	/**
	 * @methodName importKeyPair
	 * @description import Keypair
	 */
	public boolean importKeyPair(String alias, KeyPair kp, X509Certificate cert, String passwd, String keydevice)
	{
		boolean issuccess = false;
		// Imports go only to a device registered for ImportKey whose name matches; otherwise the
		// result stays false.
		Vector devices = (Vector)hDeviceWithCapability.get(CREDTYPE_IMPORTKEY);
		if(devices != null)
		{
			for(int i = 0; i < devices.size(); i++)
			{
				KeyDevice device = (KeyDevice)devices.elementAt(i);
				if(device.getDeviceName().equalsIgnoreCase(keydevice)){
					issuccess = device.importKeyPair(alias, kp, cert, passwd);
					break;
				}
			}
		}
		return issuccess;
	}
	/**
	 * @methodName importCertificate
	 * @description import certificate
	 */
	public boolean importCertificate(String alias, X509Certificate cert, String keydevice)
	{
		boolean issuccess = false;
		// Same device selection as importKeyPair: the ImportKey type and a case-insensitive name
		// match.
		Vector devices = (Vector)hDeviceWithCapability.get(CREDTYPE_IMPORTKEY);
		if(devices != null)
		{
			for(int i = 0; i < devices.size(); i++)
			{
				KeyDevice device = (KeyDevice)devices.elementAt(i);
				if(device.getDeviceName().equalsIgnoreCase(keydevice)){
					issuccess = device.importCertificate(alias, cert);
					break;
				}
			}
		}
		return issuccess;
	}
	/**
	 * @methodName EnumerationKey
	 * @description get the key informaion
	 */
	public Vector EnumerationKey()
	{
		Vector keyInfo = new Vector();
		// Only devices registered for VerifyCertificate are listed; their entries are merged in
		// device order, and a device returning null adds nothing.
		Vector devices = (Vector)hDeviceWithCapability.get(CREDTYPE_VERIFYCERTVALIDATE);
		if(devices != null)
		{
			for(int i = 0; i < devices.size(); i++)
			{
				KeyDevice device = (KeyDevice)devices.elementAt(i);
				Vector item = device.EnumerationKey();
				if(item != null)
				{
					for(int j = 0; j < item.size(); j++)
						keyInfo.addElement(item.elementAt(j));
				}
			}
		}
		return keyInfo;
	}
	/**
	 * @methodName EnumerationKeyDevice
	 * @description get the name and type of each keystore device
	 */
	public Vector EnumerationKeyDevice()
	{
		// Returns null, not an empty Vector, when no device was ever registered.
		Vector data = null;
		if(keyDevices != null){
			data = new Vector();
			for(int i = 0; i < keyDevices.size(); i++)
			{
				KeyDevice kd = (KeyDevice)keyDevices.elementAt(i);
				Vector item = new Vector();
				item.addElement(kd.getDeviceName());
				// Each item starts with the device name and gets "KeyStore" only for an exact
				// KeyStoreImpl class; any other class, XKMSImpl included, leaves one element and
				// is dropped by the size check below.
				if(!kd.getClass().getName().equalsIgnoreCase("org.beltavex.soap.server.secmanager.keymanager.XKMSImpl"))
				{
					if(kd.getClass().getName().equalsIgnoreCase(KeyStoreImpl.class.getName()))
						item.addElement("KeyStore");					
				}
				if(item.size() == 2)
					data.addElement(item);
			}
		}
		return data;
	}
	
	/**
	 * @methodName importCertFromTS
	 * @description get the certificate from XKMSDevice and store it to keystore device
	 */
	public boolean importCertFromTS(String keyname, String xkms, String keystore)
	{
		boolean issuccess = false;
		boolean isxkms = false;
		boolean iskeystore = false;
		// keyDevices must be non-null here, so at least one device must have been configured.
		for(int i = 0; i < keyDevices.size(); i++)
		{
			KeyDevice kd = (KeyDevice)keyDevices.elementAt(i);
			// Requires the source name to belong to a device whose runtime class is XKMSImpl and
			// the target to an exact KeyStoreImpl; if either is missing, false is returned without
			// any lookup.
			if(kd.getDeviceName().equalsIgnoreCase(xkms) && kd.getClass().getName().equalsIgnoreCase("org.beltavex.soap.server.secmanager.keymanager.XKMSImpl"))
			{
				isxkms = true;
				break;
			}
		}
		for(int i = 0; i < keyDevices.size(); i++)
		{
			KeyDevice kd = (KeyDevice)keyDevices.elementAt(i);
			if(kd.getDeviceName().equalsIgnoreCase(keystore) && kd.getClass().getName().equalsIgnoreCase(KeyStoreImpl.class.getName()))
			{
				iskeystore = true;
				break;
			}
		}
		if(isxkms && iskeystore)
		{
			// The source device must also be registered for X509CertName or X509_DN, since
			// getX509Cert searches those types; the certificate is stored under the same keyname
			// in the target, which must be registered for ImportKey.
			X509Certificate cert = getX509Cert(keyname, xkms);
			if(cert == null)
				return false;
			issuccess = importCertificate(keyname, cert, keystore);
		}
		
		return issuccess;
	}
	/**
	 * @methodName removeKey
	 * @description remove key from one device
	 */
	public boolean removeKey(String keyname, String keydevice)
	{
		boolean issuccess = false;
		// Searches all distinct devices whatever types they registered, and acts on the first name
		// match only; keyDevices must be non-null.
		for(int i = 0; i < keyDevices.size(); i++)
		{
			KeyDevice kd = (KeyDevice)keyDevices.elementAt(i);
			if(kd.getDeviceName().equalsIgnoreCase(keydevice))
			{
				issuccess = kd.removeKey(keyname);
				break;
			}
		}
		return issuccess;
	}

}
