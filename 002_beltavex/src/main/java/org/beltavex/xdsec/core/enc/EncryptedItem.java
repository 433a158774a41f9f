/*
 * Encrypts and decrypts one xenc item element, held in mencItem, which a subclass setter must
 * supply before any call. Both innerEncrypt and innerDecrypt first get an EncryptionAlgorithm from
 * createEncAlg, which prefers the EncryptionMethod element, then the caller's algorithm name, then
 * EncAlgName. Encryption writes Base64 ciphertext into CipherData/CipherValue when that child
 * exists. Decryption resolves a key, then reads ciphertext from CipherValue or a CipherReference.
 * The factory and resolvers built in the constructor can be swapped by the setters, which only
 * take effect if called before encrypting or decrypting.
 */
package org.beltavex.xdsec.core.enc;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.dsig.Reference;
import org.beltavex.xdsec.core.exception.CipherDataNotFoundException;
import org.beltavex.xdsec.core.exception.DataObjectNotFoundException;
import org.beltavex.xdsec.core.exception.DecryptException;
import org.beltavex.xdsec.core.exception.EncryptException;
import org.beltavex.xdsec.core.exception.KeyResolverException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.AlgorithmFactory;
import org.beltavex.xdsec.extension.algorithm.EncryptionAlgorithm;
import org.beltavex.xdsec.extension.keyinfo.AgreementMethodProcessor;
import org.beltavex.xdsec.extension.keyinfo.EncryptedKeyProcessor;
import org.beltavex.xdsec.extension.keyinfo.KeyInfoResolver;
import org.beltavex.xdsec.extension.keyinfo.KeyNameProcessor;
import org.beltavex.xdsec.extension.keyinfo.KeyProcessor;
import org.beltavex.xdsec.extension.resource.ResourceResolver;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
* @ClassName: EncryptedItem 
* @Description: xmlenc标准中用于加密的组件分2种：一是实体（EncryptedData）加密，一是对于密钥（EncryptedKey）
				的加密。
				本类是个不能初始化的父类。EncryptedKey，EncryptedData都是它的子类。
			
* @ 注意:作为EncryptedItem的子类，要求配置
		1）算法工厂类：所用算法必须是已经注册可用的；
		2）若有使用KeyInfo，KeyInfo解析器必须已经配置好可用的KeyProcessor,否则将无法处理KeyInfo
		3）若有使用URI，必须配置ResourceResolver
 */
public abstract class EncryptedItem {
	
	/**
	 * Subclasses pass one of these two values to the constructor, which stores it in mOpType;
	 * EncryptedKey passes this one.
	 */
	public static int ENCRYPTEDKEY = 1;			//该类加密的是密钥
	public static int ENCRYPTEDDATA = 2;		//该类加密的是一般的实体
	
	/**
	 * Stays null until a subclass setter runs. With it null, createEncAlg catches the failure and
	 * returns null, so both inner methods throw NoSuchAlgorithmException rather than a
	 * null-pointer error.
	 */
	protected Element mencItem;					//当前所要进行加解密操作的xenc:encData/xenc:encKey元素
	
	private AlgorithmFactory algFactory;		//算法工厂类
	private KeyInfoResolver keyinfoResolver;	//解析KeyInfo元素的解析器，所有的xxxProcessor
	private ResourceResolver uriResolver;		//解析URIReference的解析器
	/**
	 * Used only when the item has no EncryptionMethod element and the caller gives no non-empty
	 * algorithm name.
	 */
	private String EncAlgName;					//所用加密算法的ID
	private int mOpType;						//标识该对象的操作为加密key还是data
	
	/**
	 * Never written in this class; subclasses may store their decryption result here.
	 */
	protected byte[] plaintext = null;			//使用该对象解密后的明文
	
	/**
	 * 初始化该对象,在其子类中最初的工作是要选定是进行encrypt Key/Data，
	 * 根据指定type来进行选择。
	 * @param type	Key/Data
	 */
	public EncryptedItem(int type)
	{
		// Each instance gets its own factory and resolvers, so the setters below replace these
		// objects rather than share them.
		algFactory = new AlgorithmFactory(null);
		keyinfoResolver = new KeyInfoResolver();
		uriResolver = new ResourceResolver();
		EncAlgName = Constant.ALG_DES_URI;
		mOpType = type;
		mencItem = null;
	}
	
	/**
	 * @return 所使用的加密算法类的标识
	 */
	public final String getEncAlgName() {
		return EncAlgName;
	}

	/**
	 * 设置默认的加密算法标识，在未指定EncryptionMethod和算法参数时使用
	 * @param algname	加密算法的标识,应该与注册的一致
	 */
	public final void setEncAlgName(String algname) {
		this.EncAlgName = algname;
	}
	
	/**
	 * 运行前为该对象制定一个ResourceResolver
	 * @param resolver	由外界指定的ResourceResolver
	 */
	protected final void setUriResolver(ResourceResolver resolver) {
		this.uriResolver = resolver;
	}

	/**
	 * 运行前为该对象制定一个已经配置好的算法工厂
	 * @param factory	运行前为该对象制定一个已经配置好的算法工厂
	 */
	public final void setAlgorithmFactory(AlgorithmFactory factory) {
		this.algFactory = factory;
	}
	
	/**
	 * 运行前为该对象指定一个已经配置的KeyInfo解析器
	 * @param resolver	已经配置的KeyInfo解析器
	 */
	public final void setKeyInfoResolver(KeyInfoResolver resolver) {
		this.keyinfoResolver = resolver;
	}
	
	/**
	 * 运行前为该对象指定ds:KeyName的处理器
	 * @param processor  ds:KeyName指定的处理器
	 */
	public void setKeyNameProcessor(KeyNameProcessor processor) {
		// Configures the resolver currently held; a later setKeyInfoResolver call replaces that
		// resolver and drops this processor, so set the resolver first.
		keyinfoResolver.setKeyNameProcessor(processor);
	}
	/**
	 * 运行前为该对象指定xenc:EncryptedKey的处理器
	 * @param processor  xenc:EncryptedKey的处理器
	 */
	public void setEncryptedKeyProcessor(EncryptedKeyProcessor processor) {
		// The processor is handed the same resolver it is then registered with.
		processor.setKeyInfoResolver(keyinfoResolver);
		keyinfoResolver.addKeyProcessor(processor);
		
	}
	/**
	 * 运行前为该对象指定xenc:AgreementMethod的处理器
	 * @param processor  xenc:AgreementMethod的处理器
	 */
	public void setAgreementMethodProcessor(AgreementMethodProcessor processor) {
		keyinfoResolver.addKeyProcessor(processor);
		
	}
	/**
	 * 运行前为该对象指定其他KeyInfo类型的处理器，包括用户自定义的处理器
	 * @param processor  其他类型的处理器
	 */
	public void addAnyKeyProcessor(KeyProcessor processor) {
		keyinfoResolver.addKeyProcessor(processor);
		
	}
	/**
	* @Title: innerEncrypt
	* @Description: 根据所提供的加密密钥，对给定的明文进行加密，返回加密后的密文
	* @param data：要加密的明文
	* @param key：加密密钥
	* @param algName：所用加密算法的ID
	* @return byte[]处理后的结果
	*/

	protected byte[] innerEncrypt(byte[] data, Key key,String algName) throws NoSuchAlgorithmException, EncryptException
	{
		byte[] cipher=null;
		EncryptionAlgorithm algMet;
		Element encData = mencItem;
		
		algMet =createEncAlg(encData,algName);
		if ( null==algMet )
		{
			throw new NoSuchAlgorithmException("no such encryption algorithm");
		}
		// The ciphertext is returned whether or not it is written into the element.
		cipher = algMet.encrypt(data,key);
		Element eleCipherData =XMLUtils.getFirstChildElementNamed(encData,Constant.ENC_CIPHERDATA_TAG);
		Element eleCipherValue;
		eleCipherValue= XMLUtils.getFirstChildElementNamed(eleCipherData,Constant.ENC_CIPHERVALUE_TAG);
		// When CipherData holds no CipherValue (for example, a CipherReference), the element is
		// left unchanged.
		if ( null!=eleCipherValue )
		{
			XMLUtils.setTextValue(eleCipherValue,JavaUtils.Base64Encode(cipher));
		}
		return cipher;
	}
	
	/**
	 * 对当前元素中的密文进行解密，返回得到的明文。
	 * @param key：解密密钥
	 * @param keyData：用于生成解密密钥的密钥数据
	 * @param baseURI：解析CipherReference时所用的基准URI
	 * @param algName:所用解密算法的ID
	 * @return byte[]处理后的结果
	 */
	
	protected byte[] innerDecrypt(Key key,byte[] keyData,String baseURI,String algName)
		throws NoSuchAlgorithmException,CipherDataNotFoundException,DataObjectNotFoundException,TransformationException,KeyResolverException,DecryptException
	{
		Element encData = mencItem;
		EncryptionAlgorithm algMet = createEncAlg(encData,algName);
		if ( null==algMet )
		{
			throw new NoSuchAlgorithmException("no such encryption algorithm");
		}
		
		// Key precedence: an explicit key wins and keyData is then ignored. keyData is turned into
		// a key only when key is null. KeyInfo is consulted only if both give nothing, for example
		// when generateKey returns null.
		Key key2 = key;
		if ( null==key && null!=keyData )
		{
			key2 = algMet.generateKey(keyData);
		}
		if ( null==key2 )
			key2 = getKey();					//该函数将根据ds:KeyInfo来获得密钥
		if ( null==key2 )
			throw new KeyResolverException();

		// Ciphertext is fetched only after a key is found, so a missing key fails before any URI
		// is resolved.
		byte[] cipher = getCipher(encData,baseURI);
		return algMet.decrypt(cipher,key2);
	}
	
	/**
	 * Returns null instead of throwing when anything is missing; innerDecrypt turns that null into
	 * a KeyResolverException.
	 */
	private Key getKey()
	{
		Key key = null;
		Element keyInfoElement = null;
		try
		{
			Element encData = mencItem;
			encData.getOwnerDocument();
			// The namespaced search covers all descendants in document order and takes the first
			// match; the name-only search is tried only when it finds nothing.
			keyInfoElement =(Element)(encData.getElementsByTagNameNS(Constant.NS_XMLDSIG_NAME,Constant.TAG_KEYINFO_NAME)).item(0);
			if ( null==keyInfoElement )
				keyInfoElement = (Element)(encData.getElementsByTagName(Constant.TAG_KEYINFO_NAME).item(0));
		}
		catch(Exception ex)
		{
			return key;
		}
		if ( null!=keyInfoElement )
		{
			// The false flag is passed through to the resolver, whose meaning for it lies in
			// KeyInfoResolver.
			key = keyinfoResolver.processKeyInfo(keyInfoElement,false);
		}
		return key;
	}
	
	private final EncryptionAlgorithm createEncAlg(Element encData,String defaultAlgName)
	throws NoSuchAlgorithmException
	{
		String algName;
		EncryptionAlgorithm algMet = null;
		Element algElem = null; 
		try
		{
			encData.getOwnerDocument();
			algElem =(Element)(encData.getElementsByTagNameNS(Constant.NS_XMLENC_NAME,Constant.ENC_ENCRYPTIONMETHOD_TAG)).item(0);
			if ( null==algElem )
				algElem = (Element)(encData.getElementsByTagName(Constant.ENC_ENCRYPTIONMETHOD_TAG).item(0));
		}
		catch(Exception ex)
		{
			return null;
		}	
		if (null!=algElem)
		{
			// An EncryptionMethod element overrides the caller's algName. Its Algorithm attribute
			// must name a registered algorithm, or NoSuchAlgorithmException is thrown.
			algName = algElem.getAttribute(Constant.ATT_ALGORITHM);
			algMet = algFactory.createEncryptionMethod(algName);
			if ( null==algMet )
			{
				throw new NoSuchAlgorithmException();
			}
			// Only this path hands the EncryptionMethod element to setParameter; the fallback
			// algorithms get no parameters.
			algMet.setParameter(algElem);
		}
		else
		{
			// 没有EncryptionMethod元素时，优先使用参数指定的算法，否则使用默认算法
			if ( null!=defaultAlgName && 1<=defaultAlgName.length() )
				algMet=algFactory.createEncryptionMethod(defaultAlgName);
			else
				algMet = algFactory.createEncryptionMethod(EncAlgName);
			if ( null==algMet )
			{
				throw new NoSuchAlgorithmException("no such encryption algorithm");
			}
		}
		return algMet;
	}
	
	private final byte[] getCipher(Element encData,String baseURI)
		throws CipherDataNotFoundException,DataObjectNotFoundException,TransformationException,NoSuchAlgorithmException
	{
		// Only a direct child CipherData is accepted; one nested deeper is not found and raises
		// the exception.
		Element cipherData = XMLUtils.getFirstChildElementNamed(encData,Constant.ENC_CIPHERDATA_TAG);
		if ( null==cipherData )
		{
			throw new CipherDataNotFoundException();
		}
		
		NodeList nodes = cipherData.getChildNodes();
		Node node;
		String name;
		int i,len;
		if (null == cipherData)
			throw new CipherDataNotFoundException();
		len=nodes.getLength();
		// The first element child whose local name is CipherValue or CipherReference decides;
		// other elements and text nodes are skipped.
		for (i=0;i<len;i++) 
		{
			node = nodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			name = XMLUtils.getLocalPart((Element) node);
			if(name.equals(Constant.ENC_CIPHERVALUE_TAG)) 
			{
				return processCipherValue((Element)node);
			}
			else if(name.equals(Constant.ENC_CIPHERREFERENCE_TAG))
			{
				return processCipherReference((Element)node,baseURI);
			}
		}
		
		// When neither child is present, an empty array reaches the algorithm's decrypt.
		return new byte[0];
	}
	
	private final byte[] processCipherValue(Element cipherValue)
		throws CipherDataNotFoundException
	{
		String value = XMLUtils.getTextValueOfElement(cipherValue);
		// A CipherValue with no text value raises the exception; any text found is Base64-decoded.
		if (null == value)
			throw new CipherDataNotFoundException();
		return JavaUtils.Base64Decode(value);
	}
	
	private final byte[] processCipherReference(Element cipherReference,String baseURI)
		throws CipherDataNotFoundException,DataObjectNotFoundException,TransformationException,NoSuchAlgorithmException
	{
		// The URI is resolved against baseURI through uriResolver, and then the reference's
		// Transforms run through algFactory. A null result means no ciphertext.
		DataObject data = Reference.processURI(cipherReference,baseURI,uriResolver);
		byte[] cipher = Reference.processTransforms(cipherReference,data,algFactory,null);
		if ( null==cipher )
			throw new CipherDataNotFoundException();
		return cipher;
	}
}
