package org.beltavex.xdsec.extension.algorithm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.Log;
import org.beltavex.xdsec.util.XMLUtils;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * JCE算法抽象类
 * <p>
 * JCE算法是通过JCE(Java Crypto Extension)安全组件实现的算法
 *
 */
/*
 * JCE algorithms
 */
public abstract class JCEAlgorithm extends Algorithm
{
	/**
	 * 映射表的系统属性键值
	 */
	public static String config_KeyOfSysProperty = "org.beltavex.XDSec.config";
	/**
	 * 映射表文件的默认名字
	 */
	public static String config_DefaultName = Constant.JCE_CONFIG_FILE;

	private String  malgType = null;

	private String  mprovider = null;

	private String  malgName = null;

	/**
	 * Construct a JCEAlgorithm Object.
	 *
	 * @param algType the JCE algorithm types of the algorithm
	 */
	public JCEAlgorithm(String algType)
	{
		this.malgType = algType;
		// init is static and guarded, so only the first construction loads the mapping file. Every
		// later constructor returns immediately.
		init();
	}

	/**
	 * Get the algorithm type of the algorithm.
	 *
	 * @return JCE algorithm type of the algorithm.
	 */
	public String getAlgType()
	{
		return this.malgType;
	}

	/**
	 * Get the default jce privider of the algorithm with the URI.
	 *
	 * @return jce provider name
	 */
	public String getProvider()
	{
		// This resolves provider and algorithm name together from the URI mapping. If no mapped
		// provider is usable, both stay null and resolution is retried on the next call.
		if(mprovider == null)
			parseURItoJCEID(this,getURI());
		return mprovider;
	}

	/**
	 * Get the default jce algorithm name of the algorithm with the URI.
	 *
	 * @return jce algorithm name
	 */
	public String getAlgId()
	{
		if(malgName == null)
		{
			// When a provider is already set, only that provider's entry for this URI is
			// consulted. Otherwise the first available provider in mapping order wins.
			if(mprovider == null)
				parseURItoJCEID(this,getURI());
			else
				parseURItoJCEID(this, getURI(), getProvider());
		}

		return malgName;
	}

	/**
	 * Set the jce algorithm type of the algorithm.
	 *
	 * @param algType the JCE algorithm types of the algorithm
	 */
	protected void setAlgType(String algType)
	{
		this.malgType = algType;
	}

	/**
	 * Postponed privider and algorithm name.
	 *
	 * @param pd jce privider name.
	 */
	protected void setProvider(String pd)
	{
		//Validation the provider name
		if(pd == null || pd.equals(""))
			this.mprovider = pd;
		else if(malgName == null || malgName.equals(""))
			this.mprovider = pd;
		else if(this.isAlgAvailable(pd,this.malgType,this.malgName)==true)
		{
			//add this provider
			this.addProvider(pd);
			// This is reached only when both names are set and the provider offers the type and
			// name. An unavailable provider is ignored and the old value kept.
			this.mprovider = pd;
		}
	}

	/**
	 * Postponed privider and algorithm name.
	 *
	 * @param name jce algorithm name.
	 */
	protected void setAlgId(String name)
	{
		//Validation the algorithm name
		if(name == null || name.equals(""))
			this.malgName = name;
		else if(this.mprovider == null || this.mprovider.equals(""))
			this.malgName = name;
		else if(this.isAlgAvailable(this.mprovider,this.malgType,name)==true)
			this.malgName = name;
	}

	/**
	 * Get a cipher from the JCE.
	 *
	 * @return a cipher from the JCE.
	 */
	protected Cipher getCipherInstance()
	{
		// Returns null when the algorithm, padding or provider is unknown, because those
		// exceptions are swallowed here.
		Cipher cipher = null;

		try
		{
			// With no provider, JCE picks the first registered provider that supports the name.
			if(getProvider()==null)
				cipher = Cipher.getInstance(getAlgId());
			else
				cipher = Cipher.getInstance(getAlgId(),getProvider());
		}catch(NoSuchPaddingException ex)
		{}catch(NoSuchAlgorithmException ex)
		{}catch(NoSuchProviderException ex)
		{}

		return cipher;
	}

	//XML stuff
	private static Element _providerList = null;
	private static Element _nscontext = null;
	private static boolean _alreadyInitialized = false;

	/*
	 * Init
	 */
	public static synchronized void init()
	{
		if (_alreadyInitialized) {
			return;
		}

		// The flag is set before parsing, so a failed load is never retried. _providerList then
		// stays null, and the lookups below fail inside their own catch blocks.
		_alreadyInitialized = true;

		try
		{
			Document doc = null;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
	        dbf.setNamespaceAware (true);
	        dbf.setValidating (false);
	        // do not resolve external entities of the mapping file
	        dbf.setFeature ("http://xml.org/sax/features/external-general-entities", false);
	        dbf.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
	        DocumentBuilder db = dbf.newDocumentBuilder();

			InputStream is = readConfigFile();
			doc = db.parse(is);

			XMLUtils.createXSecCtx (doc, "x", "http://cscw.buaa.edu.cn/XDSec/NS/#configuration");

			// Only the first JCEAlgorithmMappings element is used. If none exists, this is null.
			_providerList =
				(Element) doc.getElementsByTagNameNS ("http://cscw.buaa.edu.cn/XDSec/NS/#configuration","JCEAlgorithmMappings").item(0);
			// Binds the prefix x used by the XPath expression in addProvider.
			_nscontext =
                XMLUtils.createXSecCtx (doc, "x", "http://cscw.buaa.edu.cn/XDSec/NS/#configuration");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 读映射表文件到输入流中
	 *
	 * @return	文件输入流
	 */
	protected static InputStream readConfigFile()
	{
		// sRtn records that a file was found, so later sources are skipped. The order is the
		// system property path, then a file beside the code source of JCE_MAP_CLASS, then a
		// classpath resource.
		String sRtn = null;
		String str = null;
		InputStream is = null;

		Log.enterFunc("JCEAlgorithm","readConfigFile");
		//read from the System Property
		if (sRtn == null)
		{
			str = System.getProperty(config_KeyOfSysProperty);

			if (str != null)
			{
				File oFile = new File(str);
				// A directory or missing path falls through to the next source.
				if (oFile.isFile())
				{
					Log.setMsg("Get the file from System Property");
					sRtn = str;
					try
					{
						is = new FileInputStream(sRtn);
					}
					catch(FileNotFoundException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}

		//read from the path of the jar file
		if (sRtn == null)
		{
			try
			{
				str = Class.forName(Constant.JCE_MAP_CLASS).getProtectionDomain().getCodeSource().getLocation().getPath();
			}
			catch(ClassNotFoundException ex)
			{
				str = null;
			}
			// The name is appended without a separator, so this matches only when the location
			// path already ends in one, as a classes directory does.
			str = str + config_DefaultName;
			File oFile = new File(str);
			if (oFile.isFile())
			{
				Log.setMsg("Get the file from the path of jar file");
				sRtn = str;
				try
				{
					is = new FileInputStream(sRtn);
				}
				catch(FileNotFoundException ex)
				{
					ex.printStackTrace();
				}
			}
		}

		//read from the default path of in the jar file
		if (sRtn == null)
		{
			try
			{
				is = Class.forName(Constant.JCE_MAP_CLASS).getResourceAsStream(config_DefaultName);
			}
			catch(ClassNotFoundException ex)
			{
				ex.printStackTrace();
			}
		}

		Log.exitFunc();
		// May return null when no source is found, so the parse in init fails inside its catch.
		return is;
	}

	/**
	 * 将特定名字的JCE算法提供者加入到JCE安全系统中
	 * <p>
	 * 实际上是读映射表文件中相应的提供者模块信息，加载相应的提供者类
	 *
	 * @param Id 待添加的提供者名字
	 */
	protected static void addProvider(String Id)
	{
		try
		{
			// Registered providers are left untouched, so repeated calls never add duplicates.
			if(Security.getProvider(Id)==null)
			{
				// The Id must equal Provider/@Id exactly. Unknown ids return without registering
				// anything.
				Element providerElem = (Element) XPathAPI.selectSingleNode(_providerList,
						"./x:Providers/x:Provider[@Id='"+Id+"']",_nscontext);
				if (providerElem == null)
					return;
				String providerClass = providerElem.getAttribute("Class");
				Provider prov = (Provider) Class.forName(providerClass).newInstance();

				// Added at the end of the preference order, behind the providers already
				// installed.
				Security.addProvider(prov);
			}
		}catch(TransformerException ex)
		{
		}catch(ClassNotFoundException ex)
		{}catch(IllegalAccessException ex)
		{}catch(InstantiationException ex)
		{}
	}

    /**
     * 判断特定的类型、算法名和提供者的组合是否可用
     *
     * @param providerId 提供者类提
     * @param algType 算法类型
     * @param algId 算法名
     * @return 判断结果
     */
    protected static boolean isAlgAvailable(String providerId, String algType, String algId)
    {
		//Verify the providerId valid.
		//If providerId is missing, regard as valid
		if(providerId==null||providerId.equals(""))
			return true;

		try
		{
			//This format should agree to 'addProvider(String Id)'
			addProvider(providerId);
			// The lookup uses the provider's own name, so the mapping Id must equal that name for
			// the check to pass.
			Provider prov = Security.getProvider(providerId);

			if(prov == null)
				return false;

			// A null algorithm name checks only that the provider is present.
			if(algId==null)
				return true;

			boolean available = false;
			// Example: type Cipher and name RSA check the keys "Cipher.RSA" and
			// "Alg.Alias.Cipher.RSA".
			if(prov.containsKey(algType+"."+algId)
					|| prov.containsKey("Alg.Alias."+algType+"."+algId))
			{
				available = true;
			}

			//Special for cipher: the cipher properties does't put in the provider properties
			if(available==false&&algType.equals("Cipher"))
			{
				// Transformation strings with mode and padding are not property keys, so an actual
				// getInstance decides. Failure throws and yields false.
				Cipher cipher = Cipher.getInstance(algId, providerId);
				if(cipher!=null)
					available = true;
			}

			return available;
		}catch(GeneralSecurityException ex)
		{
			Log.setMsg(ex.getMessage());
			return false;
		}
    }

	/**
	 * 根据URI得到所对应的JCE可用算法的提供者和算法名
	 * <p>
	 * 内部调用校验函数判断映射表中的提供者和算法名假设是否可用
	 * 如果不可用，那么依次判断众多提供者中哪一个提供者可用
	 *
	 *@param alg 欲处理的JCE算法
	 *@param AlgorithmURI 算法URI
	 */
	protected static void parseURItoJCEID(JCEAlgorithm alg, String AlgorithmURI)
	{
		try
	    {
			Log.setStartTime("getProviderNodeList");
			NodeList elt_Algorithms = _providerList.getElementsByTagNameNS
			("http://cscw.buaa.edu.cn/XDSec/NS/#configuration","Algorithms");

			Vector providers = new Vector();
			boolean find = false;
			for(int i=0; i<elt_Algorithms.getLength(); i++)
			{
				NodeList elt_Algorithm = ((Element)(elt_Algorithms.item(i))).getElementsByTagNameNS
				("http://cscw.buaa.edu.cn/XDSec/NS/#configuration","Algorithm");

				for(int j=0; j<elt_Algorithm.getLength(); j++)
				{
					Element focusElt = (Element) elt_Algorithm.item(j);

	                String strURI = focusElt.getAttribute("URI");
					if (strURI != null && strURI.equalsIgnoreCase(AlgorithmURI))
					{
						NodeList providerNodes =
							focusElt.getElementsByTagNameNS("http://cscw.buaa.edu.cn/XDSec/NS/#configuration","ProviderAlgo");

						// continue moves on to the next Algorithm, so a later entry with the same
						// URI can still supply providers.
						if(providerNodes==null || providerNodes.getLength()==0)
								continue;

						//put all providers into the array
						for(int m=0; m<providerNodes.getLength(); m++)
							providers.addElement(providerNodes.item(m));

						find = true;
						break;
					}
				}

				if(find)
					break;
			}
			Log.setEndTime("getProviderNodeList");

			// ProviderAlgo order in the mapping is the preference order. The first available pair
			// wins.
			Log.setStartTime("find the first available jce privider");
			//Check the providers one by one, find the first available provider
			for(int i=0; i<providers.size(); i++)
			{
				Element pro = (Element)providers.elementAt(i);
				String jcename = pro.getAttribute("JCEName");
				String providerid=pro.getAttribute("ProviderId");

				if(isAlgAvailable(providerid, alg.getAlgType(), jcename)==true)
				{
					// Fields are set directly, bypassing the setter validation, since availability
					// was just checked.
					alg.mprovider=providerid;
					//add this provider
					addProvider(providerid);

					alg.malgName=jcename;
					break;
				}
			}
			Log.setEndTime("find the first available jce privider");
	    }catch(Exception ex)
	    {}

		return;
	}

	/**
     * 根据URI和指定的提供者得到所对应的JCE提供者和算法名
     * <p>
     * 内部调用校验函数判断映射表中的提供者和算法名假设是否可用
     *
     *@param alg 欲处理的JCE算法
     *@param AlgorithmURI 算法URI
     * @param requestedProviderId 指定的提供者名字
     */
	protected static void parseURItoJCEID(JCEAlgorithm alg, String AlgorithmURI, String requestedProviderId)
	{
		try
	    {
			Element pro = null;
			NodeList elt_Algorithms = _providerList.getElementsByTagNameNS
			("http://cscw.buaa.edu.cn/XDSec/NS/#configuration","Algorithms");
			boolean find = false;

			for(int i=0; i<elt_Algorithms.getLength(); i++) {

				NodeList elt_Algorithm = ((Element)(elt_Algorithms.item(i))).getElementsByTagNameNS
				("http://cscw.buaa.edu.cn/XDSec/NS/#configuration","Algorithm");

				for(int j=0; j<elt_Algorithm.getLength(); j++) {

					Element focusElt = (Element) elt_Algorithm.item(j);

	                String strURI = focusElt.getAttribute("URI");

					if (strURI != null && strURI.equalsIgnoreCase(AlgorithmURI))
					{
						NodeList providerNodes = focusElt.getElementsByTagNameNS("http://cscw.buaa.edu.cn/XDSec/NS/#configuration","ProviderAlgo");

						if(providerNodes==null || providerNodes.getLength()==0)
								continue;

						for(int m=0; m<providerNodes.getLength(); m++) {

							String providerId = ((Element)(providerNodes.item(m))).getAttribute("ProviderId");

							// The Id is matched ignoring case, but the availability check below
							// uses requestedProviderId exactly as given.
							if (providerId != null && providerId.equalsIgnoreCase(requestedProviderId))
							{
								pro = (Element)providerNodes.item(m);
								find = true;
								break;
							}
						}

						// The URI matched but the requested provider is not listed, so the search
						// continues with later Algorithm entries.
						if(!find)
	                    	continue;
						else
							break;
					}
				}

				if(find)
					break;
			}

	        // If no entry lists the requested provider, or it is unavailable, both fields stay
	        // null.
	        if (pro != null)
	        {
				String jcename=pro.getAttribute("JCEName");

				if(isAlgAvailable(requestedProviderId, alg.getAlgType(), jcename)==true)
				{
					alg.mprovider=requestedProviderId;

					//add this provider
					addProvider(requestedProviderId);

					alg.malgName=jcename;
					return;
				}
	        }
	    }catch(Exception ex)
	    {}

		return;
	}

}
