/*
 * Loads an XML configuration for a SOAP engine into one shared instance, exposes the values
 * through getters and setters, and can write the settings back to the same file. getInstance
 * creates the instance, which takes the file path from a system property or a relative default.
 * load walks the direct children of the root Configuration element and hands each known section to
 * an init method. These methods fill scalar fields and type-to-class-name maps through validating
 * setters, or build user, RBAC and credential objects plus key material. save builds a new
 * document from the current fields and maps, copies the security sections as they stand in the
 * file on disk, and overwrites that file.
 */
package org.beltavex.soap.server.config;

import java.io.File;
import java.io.FileWriter;
import java.security.Key;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Vector;

import org.beltavex.soap.server.secmanager.CredManager;
import org.beltavex.soap.server.secmanager.RBACManager;
import org.beltavex.soap.server.secmanager.UserManager;
import org.beltavex.soap.server.secmanager.keymanager.KeyStoreImpl;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Class holds the configuration information of the <code>SOAPEngine</code>.
 */
public class ConfigManager {

	/** Field log */
	private static Log log =
		LogFactory.getLog(ConfigManager.class.getName());

	/* Constants for Config File node tag names */
	public static final String TAG_NAME_CONFIGURATION = "Configuration";
	/**
	 * Each tag constant is compared exactly, case included, against a DOM node name by
	 * isValidElement, or passed to getElementsByTagName; renaming one changes both what load
	 * accepts and what save writes.
	 */
	public static final String TAG_NAME_ENGINE = "Engine";
	public static final String TAG_NAME_NAME = "Name";
	public static final String TAG_NAME_DESCRIPTION = "Description";
	public static final String TAG_NAME_MAXPROCESSORS = "MaxProcessors";
	public static final String TAG_NAME_DEPLOYER = "Deployer";
	public static final String TAG_NAME_DEPLOYERUPDATEINTERVAL =
		"DeployerUpdateInterval";
	public static final String TAG_NAME_DEPLOYSPACE = "DeploySpace";
	public static final String TAG_NAME_WORKSAPCE = "WorkSpace";
	public static final String TAG_NAME_TRANSPORTFACTORY = "TransportFactory";
	public static final String TAG_NAME_TRANSPORT = "Transport";
	public static final String TAG_NAME_PROVIDERFACTORY = "ProviderFactory";
	public static final String TAG_NAME_PROVIDER = "Provider";
	public static final String TAG_NAME_HANDLERFACTORY = "HandlerFactory";
	public static final String TAG_NAME_HANDLER = "Handler";
	public static final String TAG_NAME_RBACFACTORY = "RBACFactory";
	public static final String TAG_NAME_RBAC = "RBAC";
	public static final String TAG_NAME_EXCEPTIONHANDLERFACTORY =
		"ExceptionHandlerFactory";
	public static final String TAG_NAME_EXCEPTIONHANDLER = "ExceptionHandler";
	public static final String TAG_NAME_CREDMANAGER = "CredManager";
	public static final String TAG_NAME_CREDDEVICE = "CredDevice";
	public static final String TAG_NAME_USERDEVICE = "UserDevice";
	public static final String TAG_NAME_RBACDEVICE = "RBACDevice";
	public static final String TAG_NAME_DEVICENAME = "DeviceName";
	public static final String TAG_NAME_DEVICECONFIG = "DeviceConfig";
	public static final String TAG_NAME_KEYSTOREFILE = "KeyStoreFile";
	public static final String TAG_NAME_KEYSTOREPASSWORD = "KeyStorePassWord";
	public static final String TAG_NAME_SUPPORTEDCREDTYPES =
		"SupportedCredTypes";
	public static final String TAG_NAME_CREDTYPE = "CredType";
	public static final String TAG_NAME_RBACMANAGER = "RBACManager";
	public static final String TAG_NAME_DRIVER = "Driver";
	public static final String TAG_NAME_FILENAME = "FileName";
	public static final String TAG_NAME_URL = "URL";
	public static final String TAG_NAME_USERNAME = "Username";
	public static final String TAG_NAME_PASSWORD = "Password";
	public static final String TAG_NAME_USERMANAGER = "UserManager";
	public static final String TAG_NAME_KEYINFO = "KeyInfo";
	public static final String TAG_NAME_AUTHENKEY = "AuthenKey";
	public static final String TAG_NAME_SIGNKEY = "SignKey";
	public static final String TAG_NAME_AUTHENALIAS = "AuthenAlias";
	public static final String TAG_NAME_AUTHENPASSWORD = "AuthenPassword";
	public static final String TAG_NAME_SIGNALIAS = "SignAlias";
	public static final String TAG_NAME_SIGNPASSWORD = "SignPassword";

	/* Constants for Attribute names and values */
	public static final String ATTR_NAME_TYPE = "Type";
	/**
	 * Read with Element.getAttribute, which under the DOM API yields an empty string, not null,
	 * when the attribute is missing, so factory and device maps can receive empty keys or values.
	 */
	public static final String ATTR_NAME_CLASSNAME = "ClassName";

	/* Singleton Instance */
	private static ConfigManager mConfigManager = null;

	/* Configuration File */
	private String gEngineName = null;
	/**
	 * The Engine and Deployer values live in these fields; load fills them through the setters
	 * below, and save writes them out with makeElementEngine and makeElementDeployer.
	 */
	private String gEngineDescription = null;
	private int gMaxProcessors = 0;
	/**
	 * These four fields are the values makeElementKeyInfo writes into the AuthenKey and SignKey
	 * sub-elements.
	 */
	private String gAuthenAlias = null;
	private String gAuthenPassword = null;
	private String gSignAlias = null;
	private String gSignPassword = null;
	private String gDeployPath = null;
	private String gWorkingPath = null;
	/**
	 * Zero here means no positive interval has been set yet, because setDeployerUpdateInterval
	 * accepts only values of one or more.
	 */
	private long gDeployerUpdateInterval = 0;

	/**
	 * The key and certificate fields are filled by initKeyInfoElement from credential manager
	 * lookups; each stays null when its KeyInfo sub-element is missing.
	 */
	private Key authenPrivateKey = null;
	private Certificate authenCert = null;
	private Key signPrivateKey = null;
	private String signPrivateKeyName = null;
	private Certificate signCert = null;

	/**
	 * Each map goes from a Type attribute to a ClassName attribute. Because HashMap.put replaces,
	 * a later element with the same Type overrides an earlier one. A null map makes save leave out
	 * its whole section.
	 */
	private HashMap gTransportFactory = new HashMap();
	private HashMap gProviderFactory = new HashMap();
	private HashMap gHandlerFactory = new HashMap();
	private HashMap gRBACFactory = new HashMap();
	private HashMap gExceptionHandlerFactory = new HashMap();

	/**
	 * Set once by the constructor. Path resolution, the XML user and RBAC file lookup,
	 * getCredManager, save and the security-section copy all depend on it.
	 */
	private String configFileName = null;

	/**
	 * credDevices maps each CredDevice Type to the KeyStoreImpl built for it by
	 * initCredManagerElement; a second device with the same Type replaces the first.
	 */
	private HashMap credDevices = new HashMap();
	private HashMap userDevices = new HashMap();
	private HashMap rbacDevices = new HashMap();

	/** Field credManager */
	private CredManager credManager;

	/** Field userManager */
	private UserManager userManager;
	
	/** Field rbacManager */
	private RBACManager rbacManager;
	/**
	 * Private.
	 */
	private ConfigManager() {
		/* check if the config file is given as a system property. */
		configFileName =
			System.getProperty("org.beltavex.soap.server.engine.configfile");
		// The system property takes precedence; without it the default relative path is resolved
		// by java.io against the process working directory.
		if (null == configFileName) {
			configFileName = "conf/SoapEngine.config";
		}
		new File(configFileName);
	}

	/**
	 * Gets the singleton instance of <code>ConfigManager</code>.
	 *
	 * @return the instance of <code>ConfigManager</code>.
	 */
	public static ConfigManager getInstance() {
		// The first call creates the instance; later calls return that same object until clear()
		// resets the static reference. Creating the instance does not read the file, so load()
		// must still be called.
		if (null == mConfigManager) {
			mConfigManager = new ConfigManager();
		}
		return mConfigManager;
	}

	/**
	 * Checks if the <code>Node</code> is a right <code>Element</code>.
	 *
	 * @param node
	 * @param tagName
	 * @return true if it is a right node, false otherwise
	 */
	private static boolean isValidElement(Node node, String tagName) {
		// Returns true only for an element node whose name equals tagName. Whitespace text nodes
		// and comments between elements therefore return false, which is how the child loops in
		// load and the init methods skip them.
		boolean result = true;

		if (null == node) {
			result = false;
		}

		if (node.getNodeType() != Node.ELEMENT_NODE) {
			result = false;
		} else if (!node.getNodeName().equals(tagName)) {
			result = false;
		}
		return result;
	}

	/**
	 * Loads the configuration information.
	 *
	 * @throws ConfigException if an error occurs during loading.
	 */
	public void load() throws ConfigException {
		Node childNode;
		int childNodeLength = 0;
		// A null result from XMLUtils is reported as the ERR_CONF_File message naming the path.
		// Nothing is parsed and no field changes in that case.
		Element eConfiguration = XMLUtils.getElementFromFile(configFileName);
		if (null == eConfiguration) {
			throw new ConfigException(
				Message.getMessage("ERR_CONF_File", configFileName));
		}

		// The document's root element must be named Configuration, or loading stops before any
		// section is read.
		if (!isValidElement(eConfiguration, TAG_NAME_CONFIGURATION)) {
			throw new ConfigException(
				Message.getMessage("ERR_CONF_wrongConfiguration",
					TAG_NAME_CONFIGURATION));
		}

		// Only direct children of the root are examined, in document order. Unknown tags are
		// ignored. A repeated section is processed again: scalar values are overwritten, and map
		// entries are added to what is already there. Maps are not cleared first, so calling load
		// twice merges both reads.
		childNodeLength = eConfiguration.getChildNodes().getLength();
		for (int i = 0; i < childNodeLength; i++) {
			childNode = eConfiguration.getChildNodes().item(i);

			if (isValidElement(childNode, TAG_NAME_ENGINE)) {
				initEngineElement((Element) childNode);
			} else if (isValidElement(childNode, TAG_NAME_DEPLOYER)) {
				initDeployerElement((Element) childNode);
			} else if (isValidElement(childNode, TAG_NAME_TRANSPORTFACTORY)) {
				initTransportFactoryElement((Element) childNode);
			} else if (isValidElement(childNode, TAG_NAME_PROVIDERFACTORY)) {
				initProviderFactoryElement((Element) childNode);
			} else if (isValidElement(childNode, TAG_NAME_RBACFACTORY)) {
				initRBACFactoryElement((Element) childNode);
			} else if (isValidElement(childNode, TAG_NAME_HANDLERFACTORY)) {
				initHandlerFactoryElement((Element) childNode);
			} else if (isValidElement(childNode,
				TAG_NAME_EXCEPTIONHANDLERFACTORY)) {
				initExceptionHandlerFactoryElement((Element) childNode);
			} else if (isValidElement(childNode, TAG_NAME_CREDMANAGER)) {
				initCredManagerElement((Element) childNode);
			} else if (isValidElement(childNode, TAG_NAME_USERMANAGER)) {
				initUserManagerElement((Element) childNode);
			} else if (isValidElement(childNode, TAG_NAME_RBACMANAGER)) {
				initRBACManagerElement((Element) childNode);
			} else if (isValidElement(childNode, TAG_NAME_KEYINFO)) {
				initKeyInfoElement((Element) childNode);
			}
		}
	}

	/**
	 * Saves the configuration information back to the original configuration
	 * file.
	 *
	 * @throws ConfigException if error occures during the savings.
	 */
	public void save() throws ConfigException {
		// open the configFile
		FileWriter fw = null;
		// Any failure while building or writing is wrapped in a ConfigException with the
		// ERR_CONF_wrongSave message and the original exception as its cause.
		try {
			File file = null;
			Document doc = XMLUtils.createDocument();

			// Write the configuration into the config file
			Element eConfiguration = makeElementConfiguration(doc);
			doc.appendChild(eConfiguration);
			file = new File(configFileName);
			// FileWriter without the append flag replaces the file's contents, using the platform
			// default character encoding.
			fw = new FileWriter(file);
			fw.write(XMLUtils.nodeToPrettyString(doc));
		} catch (Exception ex) {
			throw new ConfigException(
				Message.getMessage("ERR_CONF_wrongSave"), ex);
		} finally {
			try {
				// Under Java's finally rules, a ConfigException thrown here replaces any exception
				// already propagating from the try block.
				fw.close();
			} catch (Exception ex) {
				throw new ConfigException(
					Message.getMessage("ERR_CONF_wrongSave"), ex);
			}
		}
	}

	/**
	 * Returns the name of the configuration file.
	 *
	 * @return The name of the configuration file.
	 */
	public String getConfigFileName() {
		// Returns the path exactly as chosen in the constructor, relative or absolute, without
		// resolving it.
		return this.configFileName;
	}

	/** @return UserManager */
	public UserManager getUserManager() {
		return this.userManager;
	}

	/** Sets the UserManager
	 *
	 * @param userManager
	 */
	void setUserManager(UserManager userManager) {
		// The setters for the managers have package access, so only classes in the same package
		// can replace them.
		this.userManager = userManager;
	}

	/** Returns the class <code>CredManager</code>
	 *
	 * @return CredManager
	 */
	public CredManager getCredManager() {
		// Each call builds a new CredManager from the config file name; the credManager field
		// written by setCredManager is not read here. Two calls therefore return two separate
		// instances.
		CredManager credManager = new CredManager(getConfigFileName());
		return credManager;
	}

	/** Sets the <code>CredManager</code> class
	 *
	 * @param credManager
	 */
	void setCredManager(CredManager credManager) {
		this.credManager = credManager;
	}

	/** Returns the <code>RBACManager</code> class
	 *
	 * @return RBACManager
	 */
	public RBACManager getRBACManager() {
		// Holds whatever initRBACManagerElement built, or a value set through setRBACManager; null
		// until one of them has run.
		return rbacManager;
	}
	
	/** Sets the <code>RBACManager</code> class
	 *
	 * @param rbacManager
	 */
	void setRBACManager(RBACManager rbacManager) {
		this.rbacManager = rbacManager;
	}
	
	/**
	 * Returns the name of the SOAPEngine.
	 * @return The name of the SOAPEngine.
	 */
	public String getEngineName() {
		return gEngineName;
	}

	/**
	 * Sets the name of the soap engine.
	 *
	 * @param engineName
	 */
	public void setEngineName(String engineName) throws ConfigException {
		// Null and empty names are both rejected, with the Name tag given in the error message.
		if ((null == engineName) || ("".equals(engineName))) {
			throw new ConfigException(
				Message.getMessage("ERR_CONF_badConfigFormat",
					TAG_NAME_NAME));
		}
		gEngineName = engineName;
	}

	/**
	 * Returns the description of the SOAPEngine.
	 * @return The description of the SOAPEngine.
	 */
	public String getEngineDescription() {
		return gEngineDescription;
	}

	/**
	 * Sets the description of the soap engine.
	 *
	 * @param engineDescription
	 */
	public void setEngineDescription(String engineDescription) {
		// Null is stored as an empty string, so the description field holds text once this setter
		// has run.
		if (null == engineDescription) {
			gEngineDescription = "";
		} else {
			gEngineDescription = engineDescription;
		}
	}

	/** Returns the key
	 * @return Key
	 * */
	public Key getAuthenPrivateKey() {
		return authenPrivateKey;
	}

	/** Sets the key
	 * @param key
	 * */
	public void setAuthenPrivateKey(Key key) {
		// Called by initKeyInfoElement with the key looked up under the AuthenAlias and
		// AuthenPassword values.
		authenPrivateKey = key;
	}

	/** Returns the certificate
	 * @return Certificate
	 * */
	public Certificate getAuthenCert() {
		return authenCert;
	}

	/** Sets the certificate
	 * @param cert
	 * */
	public void setAuthenCert(Certificate cert) {
		authenCert = cert;
	}

	/** Returns the key
	 * @return Key
	 * */
	public Key getSignPrivateKey() {
		return signPrivateKey;
	}

	/** Sets the key
	 * @param key
	 * */
	public void setSignPrivateKey(Key key) {
		signPrivateKey = key;
	}

	/** Returns the key name
	 * @return String
	 * */
	public String getSignPrivateKeyName() {
		return signPrivateKeyName;
	}

	/** Sets the key name
	 * @param name
	 * */
	public void setSignPrivateKeyName(String name) {
		// Holds the SignAlias text so callers can tell which alias the signing key was read under.
		signPrivateKeyName = name;
	}

	/** Returns the certificate
	 * @return Certificate
	 * */
	public Certificate getSignCert() {
		return signCert;
	}

	/** Sets the certificate
	 * @param cert
	 * */
	public void setSignCert(Certificate cert) {
		signCert = cert;
	}

	/**
	 * Returns the maximum processors.
	 * @return The maximum processors.
	 */
	public int getMaxProcessors() {
		return gMaxProcessors;
	}

	/**
	 * Sets the maximum processors of the server.
	 *
	 * @param maxProcessors
	 */
	public void setMaxProcessors(int maxProcessors) throws ConfigException {
		// Only values of one or more are kept; zero and negative numbers raise ConfigException and
		// leave the previous value in place.
		if (0 >= maxProcessors) {
			throw new ConfigException(
				Message.getMessage("ERR_CONF_badConfigFormat",
					TAG_NAME_MAXPROCESSORS));
		}
		gMaxProcessors = maxProcessors;
	}

	/**
	 * Returns the space of the deployed services.
	 * @return The space of the deployed services.
	 */
	public String getDeployPath() {
		// A relative path is resolved against the parent of the config file's directory. For
		// example, config conf/SoapEngine.config run from /opt/app has absolute path
		// /opt/app/conf/SoapEngine.config; two getParentFile calls give /opt/app, so deploy
		// becomes /opt/app/deploy. The path must have been set first, since new File(null) throws
		// NullPointerException.
		File d = new File(gDeployPath);
		if (!d.isAbsolute()) {
			File f = (new File(configFileName)).getAbsoluteFile().getParentFile()
							.getParentFile();

			d = new File(f, gDeployPath);
			return d.getAbsolutePath();
		} else {
			// Absolute paths are returned exactly as stored, without normalising them.
			return gDeployPath;
		}
	}

	/**
	 * Sets the space of the deployed services.
	 *
	 * @param deployPath
	 */
	public void setDeployPath(String deployPath) throws ConfigException {
		// Null or empty values are rejected with the DeploySpace tag named in the error; any other
		// string is stored without being checked.
		if ((null == deployPath) || ("".equals(deployPath))) {
			throw new ConfigException(
				Message.getMessage("ERR_CONF_badConfigFormat",
					TAG_NAME_DEPLOYSPACE));
		}
		gDeployPath = deployPath;
	}

	/**
	 * Returns the working path of the SOAPEngine.
	 * @return The working path of the SOAPEngine.
	 */
	public String getWorkingPath() {
		// Resolves the working path the same way as getDeployPath: relative paths hang off the
		// directory above the config file's folder, and absolute ones come back unchanged.
		File d = new File(gWorkingPath);

		if (!d.isAbsolute()) {
			File f = (new File(configFileName)).getAbsoluteFile().getParentFile()
							.getParentFile();

			d = new File(f, gWorkingPath);
			return d.getAbsolutePath();
		} else {
			return gWorkingPath;
		}
	}

	/**
	 * Sets the working path of the specified SOAPEngine.
	 *
	 * @param workingPath
	 * @throws ConfigException
	 */
	public void setWorkingPath(String workingPath) throws ConfigException {
		if ((null == workingPath) || ("".equals(workingPath))) {
			throw new ConfigException(
				Message.getMessage("ERR_CONF_badConfigFormat",
					TAG_NAME_WORKSAPCE));
		}
		// The stored value stays as given; only getWorkingPath turns it into an absolute path, and
		// save writes the unresolved form.
		gWorkingPath = workingPath;
	}

	/**
	 * Returns the interval time the deployer will scan the deploy space.
	 * @return The interval time the deployer will scan the deploy space.
	 */
	public long getDeployerUpdateInterval() {
		return gDeployerUpdateInterval;
	}

	/**
	 * Sets the interval time the deployer will scan the deploy space.
	 *
	 * @param deployerUpdateInterval
	 */
	public void setDeployerUpdateInterval(long deployerUpdateInterval)
			throws ConfigException {
		// A zero or negative interval is rejected, so a stored value of zero can only mean nothing
		// has been set yet.
		if (0 >= deployerUpdateInterval) {
			throw new ConfigException(
				Message.getMessage("ERR_CONF_badConfigFormat",
					TAG_NAME_DEPLOYERUPDATEINTERVAL));
		}
		gDeployerUpdateInterval = deployerUpdateInterval;
	}

	/**
	 * Returns the transport factory.
	 * @return The transport factory.
	 */
	public HashMap getTransportFactory() {
		// Returns the live map, not a copy, so entries a caller adds or removes are written by the
		// next save.
		return gTransportFactory;
	}

	/**
	 * Sets the transport factory.
	 *
	 * @param transportFactory
	 */
	public void setTransportFactory(HashMap transportFactory) {
		// Replaces the map reference itself. Passing null makes save leave out the
		// TransportFactory section, and a later load would fail when it tries to put into the null
		// map.
		gTransportFactory = transportFactory;
	}

	/**
	 * Returns the provider factory.
	 * @return The provider factory.
	 */
	public HashMap getProviderFactory() {
		return gProviderFactory;
	}

	/**
	 * Sets the provider factory.
	 *
	 * @param providerFactory
	 */
	public void setProviderFactory(HashMap providerFactory) {
		gProviderFactory = providerFactory;
	}

	/**
	 * Returns the rbac factory.
	 * @return The rbac factory.
	 */
	public HashMap getRBACFactory() {
		return gRBACFactory;
	}

	/**
	 * Sets the rbac factory
	 *
	 * @param RBACFactory
	 */
	public void setRBACFactory(HashMap RBACFactory) {
		gRBACFactory = RBACFactory;
	}

	/**
	 * Returns the handler factory.
	 * @return The handler factory.
	 */
	public HashMap getHandlerFactory() {
		return gHandlerFactory;
	}

	/**
	 * Sets the handler factory
	 *
	 * @param handlerFactory
	 */
	public void setHandlerFactory(HashMap handlerFactory) {
		gHandlerFactory = handlerFactory;
	}

	/**
	 * Returns the exception handler factory.
	 * @return The exception handler factory.
	 */
	public HashMap getExceptionHandlerFactory() {
		return gExceptionHandlerFactory;
	}

	/**
	 * Sets the exception handler factory
	 *
	 * @param exceptionHandlerFactory
	 */
	public void setExceptionHandlerFactory(HashMap exceptionHandlerFactory) {
		gExceptionHandlerFactory = exceptionHandlerFactory;
	}

	/**
	 * Initiates the <code>Element</code> Engine in the configuration file
	 *
	 * @param e
	 */
	private void initEngineElement(Element e) throws ConfigException {
		Node childNode;
		int childNodesLength;
		String nodeValue = null;

		// Looks at direct children only; Name, Description and MaxProcessors may appear in any
		// order, and a repeated one overwrites the earlier value.
		childNodesLength = e.getChildNodes().getLength();
		for (int i = 0; i < childNodesLength; i++) {
			childNode = e.getChildNodes().item(i);

			if (isValidElement(childNode, TAG_NAME_NAME)) {
				nodeValue = XMLUtils.getTextValueOfElement((Element) childNode);

				// An element with no text is an error for Name and MaxProcessors. A textless
				// Description becomes an empty string instead.
				if (null == nodeValue) {
					throw new ConfigException(
						Message.getMessage("ERR_CONF_nullConfigElement",
							TAG_NAME_NAME));
				}
				setEngineName(nodeValue);
			} else if (isValidElement(childNode, TAG_NAME_DESCRIPTION)) {
				nodeValue = XMLUtils.getTextValueOfElement((Element) childNode);
				setEngineDescription((null != nodeValue) ? nodeValue : "");
			} else if (isValidElement(childNode, TAG_NAME_MAXPROCESSORS)) {
				nodeValue = XMLUtils.getTextValueOfElement((Element) childNode);

				if (null == nodeValue) {
					throw new ConfigException(
						Message.getMessage("ERR_CONF_nullConfigElement",
							TAG_NAME_MAXPROCESSORS));
				}

				try {
					// The text must be a plain decimal int: 8 is stored, 0 or -1 fail the positive
					// check, and text such as 8x throws NumberFormatException, which is rewrapped.
					// The ConfigException from the positive check is not a NumberFormatException,
					// so it passes the catch unchanged.
					int intTemp = Integer.parseInt(nodeValue);

					if (0 >= intTemp) {
						throw new ConfigException(
							Message.getMessage(
								"ERR_CONF_badConfigFormat",
								TAG_NAME_MAXPROCESSORS));
					}
					setMaxProcessors(intTemp);
				} catch (NumberFormatException ex) {
					throw new ConfigException(
						Message.getMessage("ERR_CONF_badConfigFormat",
							TAG_NAME_MAXPROCESSORS), ex);
				}
			}
		}
	}

	/**
	 * Initates the deployer element
	 *
	 * @param e
	 * @throws ConfigException if error occurs
	 */
	private void initDeployerElement(Element e)
			throws ConfigException {
		Node childNode;
		int childNodesLength;
		String nodeValue = null;

		// Children absent from the Deployer element keep their earlier values. A missing
		// DeploySpace or WorkSpace leaves its path null, and getDeployPath or getWorkingPath would
		// then fail.
		childNodesLength = e.getChildNodes().getLength();
		for (int i = 0; i < childNodesLength; i++) {
			childNode = e.getChildNodes().item(i);

			if (isValidElement(childNode, TAG_NAME_DEPLOYERUPDATEINTERVAL)) {
				nodeValue = XMLUtils.getTextValueOfElement((Element) childNode);
				if (null == nodeValue) {
					throw new ConfigException(
						Message.getMessage("ERR_CONF_nullConfigElement",
							TAG_NAME_DEPLOYERUPDATEINTERVAL));
				}

				try {
					// Parsed as a decimal long and required to be positive; both failures report
					// the DeployerUpdateInterval tag, with the parse error chained as the cause.
					long lngTemp = Long.parseLong(nodeValue);

					if (0 >= lngTemp) {
						throw new ConfigException(
							Message.getMessage(
								"ERR_CONF_badConfigFormat",
								TAG_NAME_DEPLOYERUPDATEINTERVAL));
					}
					setDeployerUpdateInterval(lngTemp);
				} catch (NumberFormatException ex) {
					throw new ConfigException(
						Message.getMessage("ERR_CONF_badConfigFormat",
							TAG_NAME_DEPLOYERUPDATEINTERVAL), ex);
				}
			} else if (isValidElement(childNode, TAG_NAME_DEPLOYSPACE)) {
				nodeValue = XMLUtils.getTextValueOfElement((Element) childNode);

				if (null == nodeValue) {
					throw new ConfigException(
						Message.getMessage("ERR_CONF_nullConfigElement",
							TAG_NAME_DEPLOYSPACE));
				}
				// The path is stored as written, relative or absolute; resolution happens only in
				// the getters.
				setDeployPath(nodeValue);
			} else if (isValidElement(childNode, TAG_NAME_WORKSAPCE)) {
				nodeValue = XMLUtils.getTextValueOfElement((Element) childNode);

				if (null == nodeValue) {
					throw new ConfigException(
						Message.getMessage("ERR_CONF_nullConfigElement",
							TAG_NAME_WORKSAPCE));
				}
				setWorkingPath(nodeValue);
			}
		}
	}

	/**
	 * Initiates the transport factory
	 *
	 * @param e
	 */
	private void initTransportFactoryElement(Element e) {
		Element childElement;
		String type;
		String className;
		// getElementsByTagName matches Transport elements at any depth below this element, in
		// document order, not only direct children. Because put replaces, the last element with a
		// given Type wins.
		NodeList nodeList = e.getElementsByTagName(TAG_NAME_TRANSPORT);

		for (int i = 0, nodeListLength = nodeList.getLength(); i < nodeListLength;
				i++) {
			childElement = (Element) nodeList.item(i);
			type = childElement.getAttribute(ATTR_NAME_TYPE);
			className = childElement.getAttribute(ATTR_NAME_CLASSNAME);
			gTransportFactory.put(type, className);
		}
	}

	/**
	 * Initiates the provider factory
	 *
	 * @param e
	 */
	private void initProviderFactoryElement(Element e) {
		String type;
		String className;
		Element childElement;
		NodeList nodeList = e.getElementsByTagName(TAG_NAME_PROVIDER);

		// Fills the provider map the same way: every Provider descendant adds its Type to
		// ClassName pair, with empty strings for missing attributes.
		for (int i = 0; i < nodeList.getLength(); i++) {
			childElement = (Element) nodeList.item(i);
			type = childElement.getAttribute(ATTR_NAME_TYPE);
			className = childElement.getAttribute(ATTR_NAME_CLASSNAME);
			gProviderFactory.put(type, className);
		}
	}

	/**
	 * Initiates the Rbac factory
	 *
	 * @param e
	 */
	private void initRBACFactoryElement(Element e) {
		String type;
		String className;
		Element childElement;
		NodeList nodeList = e.getElementsByTagName(TAG_NAME_RBAC);

		// Each RBAC descendant becomes one entry in the RBAC factory map, keyed by its Type
		// attribute.
		for (int i = 0; i < nodeList.getLength(); i++) {
			childElement = (Element) nodeList.item(i);
			type = childElement.getAttribute(ATTR_NAME_TYPE);
			className = childElement.getAttribute(ATTR_NAME_CLASSNAME);
			gRBACFactory.put(type, className);
		}
	}

	/**
	 * Initiates the handler factory
	 *
	 * @param e
	 */
	private void initHandlerFactoryElement(Element e) {
		String type;
		String className;
		Element childElement;
		NodeList nodeList = e.getElementsByTagName(TAG_NAME_HANDLER);

		// Handler elements are matched by exact tag name, so ExceptionHandler elements are not
		// picked up here; they go to their own map.
		for (int i = 0; i < nodeList.getLength(); i++) {
			childElement = (Element) nodeList.item(i);
			type = childElement.getAttribute(ATTR_NAME_TYPE);
			className = childElement.getAttribute(ATTR_NAME_CLASSNAME);
			gHandlerFactory.put(type, className);
		}
	}

	/**
	 * Initiates the exception handler factory
	 *
	 * @param e
	 */
	private void initExceptionHandlerFactoryElement(Element e) {
		String type;
		String className;
		Element childElement;
		NodeList nodeList = e.getElementsByTagName(TAG_NAME_EXCEPTIONHANDLER);

		// Collects ExceptionHandler descendants into their own map, with the same last-wins rule
		// for repeated Type values.
		for (int i = 0; i < nodeList.getLength(); i++) {
			childElement = (Element) nodeList.item(i);
			type = childElement.getAttribute(ATTR_NAME_TYPE);
			className = childElement.getAttribute(ATTR_NAME_CLASSNAME);
			gExceptionHandlerFactory.put(type, className);
		}
	}

	/**
	 * Initiates the element CredManager
	 *
	 * @param e
	 * @throws ConfigException
	 */
	private void initCredManagerElement(Element e)
			throws MissingResourceException, ConfigException {
		String type;
		String className;
		Element eCredDevice;
		Element eDeviceConfig;
		Element eCredType;
		// Every CredDevice found at any depth gets its own KeyStoreImpl, keyed in credDevices by
		// the Type attribute.
		NodeList nodeList = e.getElementsByTagName(TAG_NAME_CREDDEVICE);

		for (int i = 0; i < nodeList.getLength(); i++) {
			// get values of CredDevice element
			eCredDevice = (Element) nodeList.item(i);
			type = eCredDevice.getAttribute(ATTR_NAME_TYPE);
			className = eCredDevice.getAttribute(ATTR_NAME_CLASSNAME);

			// get values of sub elements of CredDevice element
			KeyStoreImpl credDevice = new KeyStoreImpl();
			// The device is stored in the map before its children are read, so an exception thrown
			// below leaves a partly filled device in credDevices.
			credDevices.put(type, credDevice);

			credDevice.setType(type);
			credDevice.setClassName(className);

			Node childNode;
			int childNodesLength;
			String nodeValue = null;
			childNodesLength = eCredDevice.getChildNodes().getLength();

			for (int j = 0; j < childNodesLength; j++) {
				childNode = eCredDevice.getChildNodes().item(j);

				// DeviceName must carry text; a textless DeviceName throws ConfigException and
				// ends the whole load.
				if (isValidElement(childNode, TAG_NAME_DEVICENAME)) {
					nodeValue =
						XMLUtils.getTextValueOfElement((Element) childNode);

					if (null == nodeValue) {
						throw new ConfigException(
							Message.getMessage(
								"ERR_CONF_nullConfigElement",
								TAG_NAME_DEVICENAME));
					}
					credDevice.setDeviceName(nodeValue);
				} else {
					if (isValidElement(childNode, TAG_NAME_DEVICECONFIG)) {
						eDeviceConfig = (Element) childNode;
						// Only direct children of DeviceConfig are read. A textless KeyStoreFile
						// or KeyStorePassWord throws, other children are ignored, and a repeated
						// one overwrites the earlier value on the device.
						int childlength = eDeviceConfig.getChildNodes().getLength();

						for (int m = 0; m < childlength; m++) {
							// get value of sub element of "KeyStoreFile"
							Node DeviceConfigchild = (Node) eDeviceConfig.getChildNodes().item(m);

							if (isValidElement(DeviceConfigchild, TAG_NAME_KEYSTOREFILE)) {
								nodeValue = XMLUtils.getTextValueOfElement((Element) DeviceConfigchild);

								if (null == nodeValue) {
									throw new ConfigException(Message.getMessage("ERR_CONF_nullConfigElement",
											TAG_NAME_KEYSTOREFILE));
								}

								credDevice.setKeyStoreFile(nodeValue);
							}

							else if (isValidElement(DeviceConfigchild, TAG_NAME_KEYSTOREPASSWORD)) {
								// get value of sub element of "KeyStorePassWord"
								nodeValue = XMLUtils.getTextValueOfElement((Element) DeviceConfigchild);

								if (null == nodeValue) {
									throw new ConfigException(Message.getMessage("ERR_CONF_nullConfigElement",
											TAG_NAME_KEYSTOREPASSWORD));
								}

								credDevice.setKeyStorePassWord(nodeValue);
							}
						}
					}

					// This test is separate from the DeviceConfig test above, but a node has only
					// one name, so at most one of them matches any child.
					if (isValidElement(childNode, TAG_NAME_SUPPORTEDCREDTYPES)) {
						Vector credTypes;
						Vector strCredTypes = new Vector();
						// The CredType texts are collected in document order; child elements with
						// other names are skipped. An empty SupportedCredTypes gives the device an
						// empty vector, and a second SupportedCredTypes replaces the first list.
						credTypes = XMLUtils.getAllChildElements(childNode);

						for (int k = 0; k < credTypes.size(); k++) {
							eCredType = (Element) credTypes.elementAt(k);

							if (isValidElement(eCredType, TAG_NAME_CREDTYPE)) {
								nodeValue =
									XMLUtils.getTextValueOfElement(
										eCredType);

								if (null == nodeValue) {
									throw new ConfigException(Message
											.getMessage("ERR_CONF_nullConfigElement",
											TAG_NAME_CREDTYPE));
								}
								strCredTypes.addElement(nodeValue);
							}
						}
						credDevice.setCredTypes(strCredTypes);
					}
				}
			}
		}
	}

	/**
	 * Initiates the element UserManager
	 *
	 * @param e
	 */
	private void initUserManagerElement(Element e)
			throws ConfigException {
		String sType;
		try {
			// Only the first UserDevice below UserManager is used. If there is none, item(0) is
			// null and the next line throws, which the catch below turns into the generic error.
			Element elmUserDevice =
				(Element) e.getElementsByTagName(TAG_NAME_USERDEVICE)
							   .item(0);
			sType = elmUserDevice.getAttribute(ATTR_NAME_TYPE);
			elmUserDevice.getAttribute(ATTR_NAME_CLASSNAME);

			// Type is compared without regard to case, so database and XML select the same
			// branches as Database and Xml.
			if (sType.equalsIgnoreCase("Database")) {
				String sDatabaseURL = "";
				String sDatabaseUser = "";
				String sDatabasePass = "";
				String sDatabaseDriver = "";

				// Each of Driver, URL, Username and Password must exist, or the chained
				// getFirstChild fails. An element with no child keeps its empty-string default,
				// and the first child is cast to Text.
				Text txtDriver = (Text) elmUserDevice.getElementsByTagName(
						TAG_NAME_DRIVER).item(0).getFirstChild();

				if (txtDriver != null) {
					sDatabaseDriver = txtDriver.getNodeValue();
				}

				Text txtURL = (Text) elmUserDevice.getElementsByTagName(TAG_NAME_URL)
												  .item(0)
												  .getFirstChild();

				if (txtURL != null) {
					sDatabaseURL = txtURL.getNodeValue();
				}

				Text txtUsername = (Text) elmUserDevice.getElementsByTagName(
						TAG_NAME_USERNAME).item(0).getFirstChild();

				if (txtUsername != null) {
					sDatabaseUser = txtUsername.getNodeValue();
				}

				Text txtPassword = (Text) elmUserDevice.getElementsByTagName(
						TAG_NAME_PASSWORD).item(0).getFirstChild();

				if (txtPassword != null) {
					sDatabasePass = txtPassword.getNodeValue();
				}
				userManager =
					new UserManager(sDatabaseDriver, sDatabaseURL, sDatabaseUser,
							sDatabasePass);

			} else if (sType.equalsIgnoreCase("XML")) {
				String fileName = null;
				Text txtFileName = (Text) elmUserDevice.getElementsByTagName(
						TAG_NAME_FILENAME).item(0).getFirstChild();

				if (txtFileName != null) {
					fileName = txtFileName.getNodeValue();
				}
				int indexWin, indexLin;

				indexWin = configFileName.lastIndexOf('\\');
				indexLin = configFileName.lastIndexOf('/');

				StringBuffer buffer = new StringBuffer(80);
				buffer.append(configFileName);

				if (0 > indexLin) {
					buffer.delete(indexWin + 1, configFileName.length());
				} else {
					buffer.delete(indexLin + 1, configFileName.length());
				}
				buffer.append(fileName);

				String filePath = buffer.toString();

				userManager = new UserManager(filePath);
			} else {
				throw new ConfigException("Undefined user manager Type!");
			}
		}

		catch (Exception ex) {
			throw new ConfigException("Malformed user manager config file or it is not found!");
		}
	}

	/**
	 * Initiates the element RBACManager
	 *
	 * @param e
	 */
	private void initRBACManagerElement(Element e)
			throws ConfigException {
		String sType;
		try {
			// Follows the same rules as the user manager: the first RBACDevice only, a Type
			// compared without case, and a Database or XML branch that builds an RBACManager
			// instead.
			Element elmRBACDevice =
				(Element) e.getElementsByTagName(TAG_NAME_RBACDEVICE).item(0);
			sType = elmRBACDevice.getAttribute(ATTR_NAME_TYPE);
			elmRBACDevice.getAttribute(ATTR_NAME_CLASSNAME);

			if (sType.equalsIgnoreCase("Database")) {
				String sDatabaseURL = "";
				String sDatabaseUser = "";
				String sDatabasePass = "";
				String sDatabaseDriver = "";

				// With a Database Type, the four connection values come from the first Driver,
				// URL, Username and Password elements; a missing text child leaves an empty
				// string.
				Text txtDriver = (Text) elmRBACDevice.getElementsByTagName(TAG_NAME_DRIVER)
					.item(0).getFirstChild();

				if (txtDriver != null) {
					sDatabaseDriver = txtDriver.getNodeValue();
				}

				Text txtURL = (Text) elmRBACDevice.getElementsByTagName(TAG_NAME_URL)
												  .item(0)
												  .getFirstChild();

				if (txtURL != null) {
					sDatabaseURL = txtURL.getNodeValue();
				}

				Text txtUsername = (Text) elmRBACDevice.getElementsByTagName(TAG_NAME_USERNAME)
					.item(0).getFirstChild();

				if (txtUsername != null) {
					sDatabaseUser = txtUsername.getNodeValue();
				}

				Text txtPassword = (Text) elmRBACDevice.getElementsByTagName(TAG_NAME_PASSWORD)
					.item(0).getFirstChild();

				if (txtPassword != null) {
					sDatabasePass = txtPassword.getNodeValue();
				}
				
				rbacManager =
					new RBACManager(sDatabaseDriver, sDatabaseURL, sDatabaseUser,
							sDatabasePass);

			} else if (sType.equalsIgnoreCase("XML")) {
				String fileName = null;
				Text txtFileName = (Text) elmRBACDevice.getElementsByTagName(TAG_NAME_FILENAME)
					.item(0).getFirstChild();

				if (txtFileName != null) {
					fileName = txtFileName.getNodeValue();
				}
				int indexWin, indexLin;

				// Same separator handling as the user manager's XML branch: a FileName of
				// roles.xml next to conf/SoapEngine.config resolves to conf/roles.xml.
				indexWin = configFileName.lastIndexOf('\\');
				indexLin = configFileName.lastIndexOf('/');

				StringBuffer buffer = new StringBuffer(80);
				buffer.append(configFileName);

				if (0 > indexLin) {
					buffer.delete(indexWin + 1, configFileName.length());
				} else {
					buffer.delete(indexLin + 1, configFileName.length());
				}
				buffer.append(fileName);

				String filePath = buffer.toString();

				rbacManager = new RBACManager(filePath);
			} else {
				throw new ConfigException("Undefined rbac manager Type!");
			}
		}

		catch (Exception ex) {
			// Whatever failed above, the caller sees only this fixed message, with no cause
			// chained.
			throw new ConfigException("Malformed rbac manager config file or it is not found!");
		}
	}

	/**
	 * Initiates the element KeyInfo
	 *
	 * @throws ConfigException
	 */
	private void initKeyInfoElement(Element e)
			throws ConfigException {
		String sAuthenAlias = null;
		String sAuthenPassword = null;
		String sSignAlias = null;
		String sSignPassword = null;

		// load always passes a non-null element; the check covers other callers. AuthenKey and
		// SignKey are handled separately, so either may be missing without affecting the other.
		if (e != null) {
			// get value of sub element of "AuthenKey"
			Element elmAuthenKey =
				(Element) e.getElementsByTagName(TAG_NAME_AUTHENKEY)
						   .item(0);

			if (elmAuthenKey != null) {
				// get the AuthenAlias
				Element elmAuthenAlias =
					(Element) elmAuthenKey.getElementsByTagName(TAG_NAME_AUTHENALIAS)
						   .item(0);
				// AuthenAlias and AuthenPassword must both exist inside AuthenKey. Otherwise
				// item(0) is null, the chained getFirstChild throws NullPointerException, and that
				// exception is not converted to ConfigException.
				Text txtAuthenAlias =
					(Text) elmAuthenKey.getElementsByTagName(TAG_NAME_AUTHENALIAS)
									   .item(0)
									   .getFirstChild();

				if (txtAuthenAlias != null) {
					sAuthenAlias = txtAuthenAlias.getNodeValue();
				}

				// get the AuthenPassword
				Element elmAuthenPassword =
					(Element) elmAuthenKey.getElementsByTagName(TAG_NAME_AUTHENPASSWORD)
						   .item(0);
				Text txtAuthenPassword =
					(Text) elmAuthenKey.getElementsByTagName(TAG_NAME_AUTHENPASSWORD)
										.item(0)
										.getFirstChild();

				if (txtAuthenPassword != null) {
					sAuthenPassword = txtAuthenPassword.getNodeValue();
				}

				// getCredManager makes a new CredManager on each call, so the private key and the
				// certificate are read through two separate instances built from the same config
				// file name.
				CredManager credManager = getCredManager();
				Key prikey = credManager.getPrivateKey(sAuthenAlias, sAuthenPassword);
				Certificate cert = getCredManager().getX509Cert(sAuthenAlias);
				setAuthenPrivateKey(prikey);
				setAuthenCert(cert);
				// The success message is logged once both setters have run; an exception from
				// either lookup skips it and propagates out of load.
				log.info(Message.getMessage("successautheninfo"));
			} else {
				log.info(Message.getMessage("failautheninfo"));
			}

			// get value of sub element of "SignKey"
			Element elmSignKey =
				(Element) e.getElementsByTagName(TAG_NAME_SIGNKEY)
						   .item(0);

			// Signing works like authentication, but also keeps the alias as signPrivateKeyName. A
			// missing SignKey only logs failsigninfo and leaves the signing fields as they were.
			if (elmSignKey != null) {
				// get the SignAlias
				Element elmSignAlias =
					(Element) elmSignKey.getElementsByTagName(TAG_NAME_SIGNALIAS)
						   .item(0);
				Text txtSignAlias =
					(Text) elmSignKey.getElementsByTagName(TAG_NAME_SIGNALIAS)
									   .item(0)
									   .getFirstChild();

				if (txtSignAlias != null) {
					sSignAlias = txtSignAlias.getNodeValue();
				}

				// get the SignPassword
				Element elmSignPassword =
					(Element) elmSignKey.getElementsByTagName(TAG_NAME_SIGNPASSWORD)
						   .item(0);
				Text txtSignPassword =
					(Text) elmSignKey.getElementsByTagName(TAG_NAME_SIGNPASSWORD)
										.item(0)
										.getFirstChild();

				if (txtSignPassword != null) {
					sSignPassword = txtSignPassword.getNodeValue();
				}
				Key prikey = getCredManager().getPrivateKey(sSignAlias, sSignPassword);
				Certificate cert = getCredManager().getX509Cert(sSignAlias);
				setSignPrivateKey(prikey);
				setSignPrivateKeyName(sSignAlias);
				setSignCert(cert);
				log.info(Message.getMessage("successsigninfo"));
			} else {
				log.info(Message.getMessage("failsigninfo"));
			}
		}
	}

	/**
	 * Returns an <code>Element</code> of the configuration.
	 *
	 * @param doc
	 * @return Element
	 */
	private Element makeElementConfiguration(Document doc) {
		// Engine and Deployer are always written. Each factory section is written only if its map
		// reference is not null, even when the map is empty.
		Element result = doc.createElement(TAG_NAME_CONFIGURATION);
		result.appendChild(makeElementEngine(doc));
		result.appendChild(makeElementDeployer(doc));

		if (null != gTransportFactory) {
			result.appendChild(makeElementTransportFactory(doc));
		}

		if (null != gProviderFactory) {
			result.appendChild(makeElementProviderFactory(doc));
		}

		if (null != gRBACFactory) {
			result.appendChild(makeElementRBACFactory(doc));
		}

		if (null != gHandlerFactory) {
			result.appendChild(makeElementHandlerFactory(doc));
		}

		if (null != gExceptionHandlerFactory) {
			result.appendChild(makeElementExceptionHandlerFactory(doc));
		}

		// Load keeps only the managers and keys the security sections build, not the sections, so
		// they are written back as the config file holds them.
		Element eFile = XMLUtils.getElementFromFile(configFileName);
		String[] securityTags = { TAG_NAME_CREDMANAGER, TAG_NAME_USERMANAGER,
			TAG_NAME_RBACMANAGER, TAG_NAME_KEYINFO };
		// The security sections are copied in a fixed order, CredManager, UserManager,
		// RBACManager, KeyInfo, whatever their order in the file, and only the first match of each
		// is taken. If the file cannot be read, eFile is null and none are written.
		for (int i = 0; null != eFile && i < securityTags.length; i++) {
			NodeList nodeList = eFile.getElementsByTagName(securityTags[i]);
			if (nodeList.getLength() > 0) {
				// importNode with deep set to true copies the node and its subtree into the new
				// document. Under the DOM API, a node owned by another document cannot be appended
				// directly.
				result.appendChild(doc.importNode(nodeList.item(0), true));
			}
		}

		return result;
	}

	/**
	 * Returns an <code>Element</code> of the Engine.
	 *
	 * @param doc
	 * @return Element
	 */
	private Element makeElementEngine(Document doc) {
		// The three children are written in the order initEngineElement reads them. MaxProcessors
		// goes through Integer.toString, so 8 is written as 8 and parses back unchanged on the
		// next load.
		Element childElement = null;
		Element result = doc.createElement(TAG_NAME_ENGINE);
		childElement = doc.createElement(TAG_NAME_NAME);
		childElement.appendChild(doc.createTextNode(gEngineName));
		result.appendChild(childElement);

		childElement = doc.createElement(TAG_NAME_DESCRIPTION);
		childElement.appendChild(doc.createTextNode(gEngineDescription));
		result.appendChild(childElement);

		childElement = doc.createElement(TAG_NAME_MAXPROCESSORS);
		childElement.appendChild(doc.createTextNode(Integer.toString(gMaxProcessors)));
		result.appendChild(childElement);

		return result;
	}

	/**
	 * Returns an <code>Element</code> of the Deployer.
	 *
	 * @param doc
	 * @return Element
	 */
	private Element makeElementDeployer(Document doc) {
		Element childElement;
		Element result = doc.createElement(TAG_NAME_DEPLOYER);
		childElement = doc.createElement(TAG_NAME_DEPLOYERUPDATEINTERVAL);
		// The interval is written as a decimal long, and the paths are written as stored, not as
		// the getters resolve them, so relative paths stay relative in the saved file.
		childElement.appendChild(doc.createTextNode(Long.toString(gDeployerUpdateInterval)));
		result.appendChild(childElement);

		childElement = doc.createElement(TAG_NAME_DEPLOYSPACE);
		childElement.appendChild(doc.createTextNode(gDeployPath));
		result.appendChild(childElement);

		childElement = doc.createElement(TAG_NAME_WORKSAPCE);
		childElement.appendChild(doc.createTextNode(gWorkingPath));
		result.appendChild(childElement);

		return result;
	}

	/**
	 * Returns an <code>Element</code> of the TransportFactory.
	 *
	 * @param doc
	 * @return Element
	 */
	private Element makeElementTransportFactory(Document doc) {
		Element childElement = null;
		Element result = doc.createElement(TAG_NAME_TRANSPORTFACTORY);
		// HashMap iteration order is unspecified, so the Transport elements can come out in a
		// different order from the original file. Keys and values are cast to String, and each
		// pair becomes the Type and ClassName attributes that initTransportFactoryElement reads.
		Iterator it = gTransportFactory.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			childElement = doc.createElement(TAG_NAME_TRANSPORT);
			childElement.setAttribute(ATTR_NAME_TYPE, (String) entry.getKey());
			childElement.setAttribute(ATTR_NAME_CLASSNAME,
				(String) entry.getValue());
			result.appendChild(childElement);
		}
		return result;
	}

	/**
	 * Returns an <code>Element</code> of the ProviderFactory.
	 *
	 * @param doc
	 * @return Element
	 */
	private Element makeElementProviderFactory(Document doc) {
		Element childElement = null;
		Element result = doc.createElement(TAG_NAME_PROVIDERFACTORY);
		// Writes one Provider element per map entry, in map iteration order, with the entry's key
		// as Type and its value as ClassName.
		Iterator it = gProviderFactory.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			childElement = doc.createElement(TAG_NAME_PROVIDER);
			childElement.setAttribute(ATTR_NAME_TYPE, (String) entry.getKey());
			childElement.setAttribute(ATTR_NAME_CLASSNAME,
				(String) entry.getValue());
			result.appendChild(childElement);
		}
		return result;
	}

	/**
	 * Returns an <code>Element</code> of the RBACFactory.
	 *
	 * @param doc
	 * @return Element
	 */
	private Element makeElementRBACFactory(Document doc) {
		Element childElement = null;
		Element result = doc.createElement(TAG_NAME_RBACFACTORY);
		// Each RBAC factory entry becomes an RBAC element with Type and ClassName attributes,
		// matching what initRBACFactoryElement collects.
		Iterator it = gRBACFactory.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			childElement = doc.createElement(TAG_NAME_RBAC);
			childElement.setAttribute(ATTR_NAME_TYPE, (String) entry.getKey());
			childElement.setAttribute(ATTR_NAME_CLASSNAME,
				(String) entry.getValue());
			result.appendChild(childElement);
		}
		return result;
	}

	/**
	 * Returns an <code>Element</code> of the ExceptionHandlerFactory.
	 *
	 * @param doc
	 * @return Element
	 */
	private Element makeElementExceptionHandlerFactory(Document doc) {
		Element childElement = null;
		Element result = doc.createElement(TAG_NAME_EXCEPTIONHANDLERFACTORY);
		// Writes the exception-handler map as ExceptionHandler elements; a non-String key or value
		// would fail the cast here.
		Iterator it = gExceptionHandlerFactory.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			childElement = doc.createElement(TAG_NAME_EXCEPTIONHANDLER);
			childElement.setAttribute(ATTR_NAME_TYPE, (String) entry.getKey());
			childElement.setAttribute(ATTR_NAME_CLASSNAME,
				(String) entry.getValue());
			result.appendChild(childElement);
		}
		return result;
	}

	/**
	 * Returns an <code>Element</code> of the HandlerFactory.
	 *
	 * @param doc
	 * @return Element
	 */
	private Element makeElementHandlerFactory(Document doc) {
		Element childElement = null;
		Element result = doc.createElement(TAG_NAME_HANDLERFACTORY);
		// Produces the HandlerFactory section; an empty map gives an element with no children,
		// which loads back as no handlers.
		Iterator it = gHandlerFactory.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			childElement = doc.createElement(TAG_NAME_HANDLER);
			childElement.setAttribute(ATTR_NAME_TYPE, (String) entry.getKey());
			childElement.setAttribute(ATTR_NAME_CLASSNAME,
				(String) entry.getValue());
			result.appendChild(childElement);
		}
		return result;
	}

	/**
	 * Returns an <code>Element</code> of the CredManager.
	 *
	 * @param doc
	 * @return Element
	 */
	private Element makeElementCredManager(Document doc) {
		// Builds a CredManager section in the layout initCredManagerElement reads. Each map value
		// is cast to CredDevice and written as a CredDevice element with DeviceName, a
		// DeviceConfig holding KeyStoreFile and KeyStorePassWord, and SupportedCredTypes.
		Element eCredManager = (org.w3c.dom.Element) doc.createElement(ConfigManager.TAG_NAME_CREDMANAGER);
		Iterator it = credDevices.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Element eCredDevice = doc.createElement(ConfigManager.TAG_NAME_CREDDEVICE);

			CredDevice credDevice = (CredDevice) entry.getValue();
			eCredDevice.setAttribute(ConfigManager.ATTR_NAME_TYPE,
				credDevice.getType());
			eCredDevice.setAttribute(ConfigManager.ATTR_NAME_CLASSNAME,
				credDevice.getClassName());

			// append sub nodes into DeviceName node
			Element eDeviceName = doc.createElement(ConfigManager.TAG_NAME_DEVICENAME);
			eDeviceName.appendChild(doc.createTextNode(credDevice.getDeviceName()));
			eCredDevice.appendChild(eDeviceName);

			// append sub nodes into eDeviceConfig node
			Element eDeviceConfig = doc.createElement(ConfigManager.TAG_NAME_DEVICECONFIG);

			// append sub nodes into KeyStoreFile node
			Element eKeyStoreFile = doc.createElement(ConfigManager.TAG_NAME_KEYSTOREFILE);
			eKeyStoreFile.appendChild(doc.createTextNode(credDevice.getKeyStoreFile()));
			eDeviceConfig.appendChild(eKeyStoreFile);

			// append sub nodes into KeyStorePassWord node
			Element eKeyStorePassWord = doc.createElement(ConfigManager.TAG_NAME_KEYSTOREPASSWORD);
			eKeyStorePassWord.appendChild(doc.createTextNode(credDevice.getKeyStorePassWord()));
			eDeviceConfig.appendChild(eKeyStorePassWord);

			eCredDevice.appendChild(eDeviceConfig);
			
			// append sub nodes into SupportedCredTypes node
			Element eSupportedCredTypes = doc.createElement(ConfigManager.TAG_NAME_SUPPORTEDCREDTYPES);
			// One CredType element is written per vector entry, in vector order, so the list
			// round-trips in the order it was read.
			Vector strCredTypes = credDevice.getCredTypes();
			for (int i = 0; i < strCredTypes.size(); i++) {
				// append sub nodes into CredType node
				Element eCredType = doc.createElement(ConfigManager.TAG_NAME_CREDTYPE);
				eCredType.appendChild(doc.createTextNode((String) strCredTypes.elementAt(i)));
				eSupportedCredTypes.appendChild(eCredType);
			}
			eCredDevice.appendChild(eSupportedCredTypes);

			eCredManager.appendChild(eCredDevice);
		}
		return eCredManager;
	}

	/**
	 * Returns an <code>Element</code> of the UserManager.
	 *
	 * @param doc
	 * @return Element
	 */
	private Element makeElementUserManager(Document doc) {
		// Produces a UserManager section with one UserDevice per map entry, each cast to
		// UserDevice and written in the Database layout: Driver, URL, Username and Password. No
		// FileName child is written, so the XML form is not covered.
		Element eUserManager = (org.w3c.dom.Element) doc.createElement(ConfigManager.TAG_NAME_USERMANAGER);
		Iterator it = userDevices.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Element eUserDevice = doc.createElement(ConfigManager.TAG_NAME_USERDEVICE);

			UserDevice userDevice = (UserDevice) entry.getValue();
			eUserDevice.setAttribute(ConfigManager.ATTR_NAME_TYPE,
				userDevice.getType());
			eUserDevice.setAttribute(ConfigManager.ATTR_NAME_CLASSNAME,
				userDevice.getClassName());

			// append sub nodes into "Driver" node
			Element eDriver = doc.createElement(ConfigManager.TAG_NAME_DRIVER);
			eDriver.appendChild(doc.createTextNode(userDevice.getDriver()));
			eUserDevice.appendChild(eDriver);

			// append sub nodes into "URL" node
			Element eURL = doc.createElement(ConfigManager.TAG_NAME_URL);
			eURL.appendChild(doc.createTextNode(userDevice.getURL()));
			eUserDevice.appendChild(eURL);

			// append sub nodes into "Username" node
			Element eUsername = doc.createElement(ConfigManager.TAG_NAME_USERNAME);
			eUsername.appendChild(doc.createTextNode(userDevice.getUsername()));
			eUserDevice.appendChild(eUsername);

			// append sub nodes into "Password" node
			Element ePassword = doc.createElement(ConfigManager.TAG_NAME_PASSWORD);
			ePassword.appendChild(doc.createTextNode(userDevice.getPassword()));
			eUserDevice.appendChild(ePassword);

			eUserManager.appendChild(eUserDevice);
		}
		return eUserManager;
	}

	/**
	 * Returns an <code>Element</code> of the RBACManager.
	 *
	 * @param doc
	 * @return Element
	 */
	private Element makeElementRBACManager(Document doc) {
		// Produces an RBACManager section in the same Database layout, casting each entry of the
		// iterated map to RBACDevice.
		Element eRBACManager = (org.w3c.dom.Element) doc.createElement(ConfigManager.TAG_NAME_RBACMANAGER);
		Iterator it = userDevices.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Element eRBACDevice = doc.createElement(ConfigManager.TAG_NAME_RBACDEVICE);

			RBACDevice rbacDevice = (RBACDevice) entry.getValue();
			eRBACDevice.setAttribute(ConfigManager.ATTR_NAME_TYPE,
				rbacDevice.getType());
			eRBACDevice.setAttribute(ConfigManager.ATTR_NAME_CLASSNAME,
				rbacDevice.getClassName());

			// append sub nodes into "Driver" node
			Element eDriver = doc.createElement(ConfigManager.TAG_NAME_DRIVER);
			eDriver.appendChild(doc.createTextNode(rbacDevice.getDriver()));
			eRBACDevice.appendChild(eDriver);

			// append sub nodes into "URL" node
			Element eURL = doc.createElement(ConfigManager.TAG_NAME_URL);
			eURL.appendChild(doc.createTextNode(rbacDevice.getURL()));
			eRBACDevice.appendChild(eURL);

			// append sub nodes into "Username" node
			Element eUsername = doc.createElement(ConfigManager.TAG_NAME_USERNAME);
			eUsername.appendChild(doc.createTextNode(rbacDevice.getUsername()));
			eRBACDevice.appendChild(eUsername);

			// append sub nodes into "Password" node
			Element ePassword = doc.createElement(ConfigManager.TAG_NAME_PASSWORD);
			ePassword.appendChild(doc.createTextNode(rbacDevice.getPassword()));
			eRBACDevice.appendChild(ePassword);

			eRBACManager.appendChild(eRBACDevice);
		}
		return eRBACManager;
	}
	
	/**
	 * Returns an <code>Element</code> of the KeyInfo.
	 *
	 * @param doc
	 * @return Element
	 */
	private Element makeElementKeyInfo(Document doc) {
		// Writes the alias and password fields as text under AuthenKey and SignKey, the same
		// nesting initKeyInfoElement reads. The loaded Key and Certificate objects are not
		// written.
		Element result = doc.createElement(TAG_NAME_KEYINFO);

		Element eAuthenKey = doc.createElement(TAG_NAME_AUTHENKEY);
		Element eAuthenAlias = doc.createElement(TAG_NAME_AUTHENALIAS);
		eAuthenAlias.appendChild(doc.createTextNode(gAuthenAlias));
		eAuthenKey.appendChild(eAuthenAlias);

		Element eAuthenPassword = doc.createElement(TAG_NAME_AUTHENPASSWORD);
		eAuthenPassword.appendChild(doc.createTextNode(gAuthenPassword));
		eAuthenKey.appendChild(eAuthenPassword);
		result.appendChild(eAuthenKey);

		Element eSignKey = doc.createElement(TAG_NAME_SIGNKEY);
		Element eSignAlias = doc.createElement(TAG_NAME_SIGNALIAS);
		eSignAlias.appendChild(doc.createTextNode(gSignAlias));
		eSignKey.appendChild(eSignAlias);

		Element eSignPassword = doc.createElement(TAG_NAME_SIGNPASSWORD);
		eSignPassword.appendChild(doc.createTextNode(gSignPassword));
		eSignKey.appendChild(eSignPassword);
		result.appendChild(eSignKey);

		return result;
	}

	/**
	 * Only the static reference is reset. An instance a caller already holds keeps its state. The
	 * next getInstance builds a new instance, reads the system property again, and needs load()
	 * before its values are set.
	 */
	public void clear() {
		mConfigManager = null;
	}
}
