/*
 * Signs and verifies XML Signature elements, using algorithms from an AlgorithmFactory, reference
 * content from a ResourceResolver and keys from a KeyInfoResolver. Signing takes a prepared
 * Signature template and digests every Reference through Reference.processReference. It then
 * canonicalizes SignedInfo, signs those bytes with the SignatureMethod algorithm and writes the
 * base64 result into SignatureValue. Verification canonicalizes SignedInfo and checks each
 * Reference through Reference.verifyReference, stopping at the first failure. It then takes a key
 * from the caller or from KeyInfo and checks SignatureValue against the canonical bytes. The three
 * resolver and factory fields are shared by both paths, and the add and set methods register
 * extensions into whichever instances the fields hold at the time of the call.
 */
package org.beltavex.xdsec.core.dsig;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import org.beltavex.xdsec.core.com.Validity;
import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.beltavex.xdsec.core.exception.DataObjectNotFoundException;
import org.beltavex.xdsec.core.exception.DigestException;
import org.beltavex.xdsec.core.exception.KeyResolverException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.AlgorithmFactory;
import org.beltavex.xdsec.extension.algorithm.CanonicalizationAlgorithm;
import org.beltavex.xdsec.extension.algorithm.DigestAlgorithm;
import org.beltavex.xdsec.extension.algorithm.SignatureAlgorithm;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.beltavex.xdsec.extension.keyinfo.KeyInfoResolver;
import org.beltavex.xdsec.extension.keyinfo.KeyNameProcessor;
import org.beltavex.xdsec.extension.keyinfo.KeyProcessor;
import org.beltavex.xdsec.extension.keyinfo.MGMTDataProcessor;
import org.beltavex.xdsec.extension.keyinfo.PGPDataProcessor;
import org.beltavex.xdsec.extension.keyinfo.RetrievalMethodProcessor;
import org.beltavex.xdsec.extension.keyinfo.SPKIDataProcessor;
import org.beltavex.xdsec.extension.keyinfo.X509DataProcessor;
import org.beltavex.xdsec.extension.resource.FragmentProcessor;
import org.beltavex.xdsec.extension.resource.NULLRefProcessor;
import org.beltavex.xdsec.extension.resource.ResourceResolver;
import org.beltavex.xdsec.extension.resource.URIProcessor;
import org.beltavex.xdsec.syntax.dsig.XManifest;
import org.beltavex.xdsec.syntax.dsig.XSignature;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.Log;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance can sign and verify many documents; its only state is the three collaborators, and
 * neither sign nor verify changes them.
 */
public class Signature {

	/**
	 * 存储算法
	 */
	private AlgorithmFactory algFactory = null;
	
	/**
	 * uri解析器
	 */
	private ResourceResolver uriResolver = null;
	
	/**
	 * KeyInfo解析器
	 */
	private KeyInfoResolver keyinfoResolver = null;

	/**
	 * 默认构造函数,使用默认的算法提供者
	 */
	public Signature() {
		// Passes a null provider through to the one-argument constructor, which hands it to
		// AlgorithmFactory unchanged.
		this(null);
	}
	
	/**
	 * 带参构造函数，使用指定的算法提供者
	 * @param iProvider
	 */
	public Signature(String iProvider) {
		Log.enterFunc("Signature.Signature");
		
		// Each Signature builds its own factory and resolvers, so extensions registered through
		// one instance are not seen by another unless the setters install shared objects.
		algFactory = new AlgorithmFactory(iProvider);
		uriResolver = new ResourceResolver();
		keyinfoResolver = new KeyInfoResolver();
	
		Log.exitFunc();
	}
	
	public final AlgorithmFactory getAlgFactory() {
		return algFactory;
	}

	/**
	 * Algorithms added earlier through addSignatureMethod and the other add methods went into the
	 * previous factory and are not carried over to the new one.
	 */
	public final void setAlgFactory(AlgorithmFactory iAlgFactory) {
		this.algFactory = iAlgFactory;
	}

	public final ResourceResolver getUriResolver() {
		return uriResolver;
	}

	public final void setUriResolver(ResourceResolver iUriResolver) {
		this.uriResolver = iUriResolver;
	}
	
	public final KeyInfoResolver getKeyinfoResolver() {
		return keyinfoResolver;
	}

	public final void setKeyinfoResolver(KeyInfoResolver iKeyinfoResolver) {
		this.keyinfoResolver = iKeyinfoResolver;
	}

	/**
	 * 生成签名,待签名的XML必须已经有Signature结点，其中有SignedInfo、SignatureMethod、空的SignatureValue、KeyInfo等
	 * 必要的结点。该函数制作摘要值，执行算法，将结果放入signaturevalue结点，并用含KeyName的KeyInfo替换原KeyInfo结点。
	 * @param xsig
	 * @param baseURI
	 * @param key
	 * @param signKeyName
	 * @throws DataObjectNotFoundException
	 * @throws CanonicalizationException
	 * @throws TransformationException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 * @throws DigestException
	 */
	public void sign(XSignature xsig,
					String baseURI,
					Key key,
					String signKeyName) 
	throws DataObjectNotFoundException,
		CanonicalizationException,
		TransformationException,
		NoSuchAlgorithmException,
		InvalidKeyException,
		SignatureException,
		DigestException {
		
		Log.enterFunc("Signature.sign");
		// Signing writes into the element returned by toElement, so changes reach the document
		// that element belongs to.
		sign(xsig.toElement(), baseURI, key, signKeyName);
		Log.exitFunc();
	}
	
	public void sign(Element sig,
					String baseURI,
					Key key,
					 String signKeyName) 
	throws DataObjectNotFoundException,
		CanonicalizationException,
		TransformationException,
		NoSuchAlgorithmException,
		InvalidKeyException,
		SignatureException,
		DigestException {
		
		NodeList nodelist = null;
		Node node = null;
		Element el = null;
		Log.enterFunc("Signature.sign");
		
		
		// Checks run before any document change: a missing key, a missing CanonicalizationMethod
		// or an unknown canonicalization algorithm stops signing before any Reference is touched.
		Log.setMsg("get into function sign");

		
		//判断用户是否输入了密钥，如果没有，抛出异常
		if(null == key)
			throw new InvalidKeyException();
		
		//得到signedinfo元素，取出所有的reference元素
		Element signedinfo = XMLUtils.getElementInXMLSigNS(sig,Constant.TAG_SIGNEDINFO_NAME);
		// The Reference list is collected here, and the fallback search by plain tag name is
		// applied further down if it is empty.
		nodelist = signedinfo.getElementsByTagNameNS(Constant.NS_XMLDSIG_NAME,Constant.TAG_REFERENCE_NAME);
		
		
		//获取\生成 规范方法
		el = XMLUtils.getElementInXMLSigNS(signedinfo,
										Constant.TAG_CANONICALIZATIONMETHOD_NAME);
		
		//判断用户输入是否有Canonicalization元素
		if(null == el){
			Log.setMsg("miss canonical method");
			throw new CanonicalizationException();
		}
		
		Log.setMsg("found canonical method " + el.getAttribute(Constant.ATT_ALGORITHM));
		
		// The canonicalization algorithm is looked up by the URI in the Algorithm attribute; a
		// null from the factory means no registered algorithm matched.
		CanonicalizationAlgorithm alg = algFactory.createCanonicalizationMethod(el.getAttribute(Constant.ATT_ALGORITHM));
		
		//判断算法工厂能否创建相应的规范方法
		if(null == alg){
			Log.setMsg("fail to create canonical algorithm");
			throw new NoSuchAlgorithmException("no such canonicalization algorithm");
		}
		
		Log.setMsg("succeed to create canonical algorithm ");
		
		//规范方法中，设置该方法的参数
		alg.setParameter(el);	
		Log.setMsg("create canonicalization method");
		
		Log.setStartTime("Reference");
		
		//若按命名空间在signedinfo中查找不到reference，则按标签名查找
		if(null == nodelist || 0 >= nodelist.getLength()){
			// getElementsByTagName matches the unprefixed name without regard to namespace, which
			// covers trees built without namespace information. Both searches return every
			// matching descendant of SignedInfo, not just direct children.
			nodelist = signedinfo.getElementsByTagName(Constant.TAG_REFERENCE_NAME);
		}	
		// The length is read once; each Reference is processed in document order.
		int length = nodelist.getLength();
		//处理每个Reference
		for(int i = 0 ; i < length ; i++){
			// Both DOM searches return only elements, so the cast cannot fail.
			node = nodelist.item(i);
			//把生成的digest值放进Reference的digest结点
			Reference.processReference((Element)node,baseURI,uriResolver, algFactory, sig);	
		}
		
		Log.setMsg("process reference,number = " +  nodelist.getLength());
		
		// Digests must be written before SignedInfo is canonicalized in the next step. The
		// DigestValue elements sit inside SignedInfo, so canonicalizing first would sign the
		// template's empty digests.
		Log.setEndTime("Reference");

		/*计算签名值
		 * 此处先用规范算法将signedinfo结点规范化，然后用签名方法算出签名值, 算法参数应该在这里设置 
		 */
		byte[] data = alg.canonicalizeNode(signedinfo);
		Log.setMsg("canonicalize element signedinfo");
		Log.setMsg("The Canonical XML Element Is :");
		// Decodes the canonical bytes with the platform default charset for logging only; the
		// signed bytes are not affected.
		Log.setMsg(new String(data));

		SignatureAlgorithm algSign=null;
		el = XMLUtils.getElementInXMLSigNS(signedinfo,
				Constant.TAG_SIGNATUREMETHOD_NAME);
		// The signature algorithm is also chosen by the SignatureMethod's Algorithm URI, and
		// setParameter lets it read any child parameters of that element.
		algSign = algFactory.createSignatureMethod(el.getAttribute(Constant.ATT_ALGORITHM));
		if(null == algSign)
			throw new NoSuchAlgorithmException("no such signature algorithm");
		algSign.setParameter(el);

		try {
			// Any exception from the algorithm, including a wrong key type, surfaces to the caller
			// as SignatureException carrying only the original message.
			data = algSign.sign(data, key);
		} catch (Exception e) {
			throw new SignatureException(e.getMessage());
		} 
		
		Log.setMsg("caculate signature value of canonicalized signedinfo");

		//将签名值插入signaturevalue标签,用所属的Document创建新的结点
		el = XMLUtils.getElementInXMLSigNS(sig, Constant.TAG_SIGNATUREVALUE_NAME);
		Document doc = sig.getOwnerDocument();
		// appendChild adds after any existing children, so the template's SignatureValue must be
		// empty. Otherwise the base64 text follows whatever is already there.
		el.appendChild(doc.createTextNode(JavaUtils.Base64Encode(data)));
		
		Log.setMsg(" signature value insert into element signaturevalue");
		
		/*
		 * 插入keyinfo
		 */
	
		el = XMLUtils.getElementInXMLSigNS(sig, Constant.TAG_KEYINFO_NAME);
		// Without a key name the template's KeyInfo is kept, for the verifier to find the key in it.
		if(null != signKeyName){
		// KeyInfo lies outside SignedInfo, so replacing it after the value is computed leaves the
		// signature valid. replaceChild needs the template's KeyInfo to be a direct child of sig.
		Element keyInfo = XMLUtils.createElementInSignatureSpace(doc, 
				Constant.TAG_KEYINFO_NAME);
		Element keyName = XMLUtils.createElementInSignatureSpace(doc,
				Constant.TAG_KEYNAME_NAME);
		keyName.appendChild(doc.createTextNode(signKeyName));
		keyInfo.appendChild(keyName);
		sig.replaceChild(keyInfo, el);
		}
		
		Log.exitFunc();
	}	

	/**
	 * 该函数验证Signature结点的正确性：计算signedinfo规范化后的值、算出reference并校验、使用公钥验证signaturevalue.（没有
	 * 自定义的key时采用此方法）
	 * 
	 * @param sig
	 * @param baseURI
	 * @return
	 */
	public Validity verify(Element sig,String baseURI)
	throws DataObjectNotFoundException,
		CanonicalizationException,
		TransformationException,
		DigestException,
		NoSuchAlgorithmException,
		KeyResolverException,
		SignatureException{
		// A null key makes the three-argument form resolve the key from the KeyInfo element.
		return verify(sig, baseURI, null);
	}
	
	/**
	 * 该函数验证Signature结点的正确性：计算signedinfo规范化后的值、算出reference并校验、使用公钥验证signaturevalue.(自己给定
	 * 一个key时用此函数)
	 * 
	 * @param sig
	 * @param baseURI
	 * @param key
	 * @return
	 */
	public Validity verify(Element sig,
						String baseURI,
						Key key) 
	throws DataObjectNotFoundException,
		CanonicalizationException,
		TransformationException,
		DigestException,
		NoSuchAlgorithmException,
		KeyResolverException,
		SignatureException{
		
		Log.enterFunc("Signature.verify");
		
		NodeList nodelist = null;
		Node node = null;
		
		//得到signedinfo元素
		Element signedinfo = null;
		
		Element el = null;

		Log.setMsg("Signature.verify,Get into verify...");

		//获得SignedInfo元素
		signedinfo = XMLUtils.getElementInXMLSigNS(sig,Constant.TAG_SIGNEDINFO_NAME);
			   
		Log.setMsg("Signature.verify,get signedinfo element");

		
		//获取规范算法
		Log.setStartTime("Canonicalization");
		//此处先用规范算法将signedinfo结点规范化
		//规范算法 
		CanonicalizationAlgorithm alg = null;
		el = XMLUtils.getElementInXMLSigNS(signedinfo,
					Constant.TAG_CANONICALIZATIONMETHOD_NAME);
		
		//判断用户输入是否有Canonicalization元素
		if(null == el){
			Log.setMsg("miss canonical method");
			throw new CanonicalizationException();
		}
		
		// As in signing, the canonicalization method comes from SignedInfo's Algorithm attribute.
		// The resulting bytes in data are held until the final signature check.
		alg = algFactory.createCanonicalizationMethod(el.getAttribute(Constant.ATT_ALGORITHM));
		//判断算法工厂能否创建相应的规范方法
		if(null == alg)
			throw new NoSuchAlgorithmException("no such canonicalization algorithm");
		alg.setParameter(el);
		//获取元素signedinfo规范化后的值
		byte[] data = alg.canonicalizeNode(signedinfo);
		
		Log.setMsg("Signature.verify,canonicalize signedinfo");
		Log.setMsg("Canonical Form of SingedInfo.");
		Log.setMsg(new String(data));
		
		Log.setEndTime("Canonicalization");
		
		/* 验证摘要值，创建其他规范方法 */
		Log.setStartTime("Reference");
		nodelist = signedinfo.getElementsByTagNameNS(Constant.NS_XMLDSIG_NAME,Constant.TAG_REFERENCE_NAME);

		//若按命名空间在signedinfo中查找不到reference，则按标签名查找
		if(null == nodelist || 0 >= nodelist.getLength()){
			// Same fallback as in sign: an unprefixed tag-name search when the namespaced search
			// finds nothing.
			nodelist = signedinfo.getElementsByTagName(Constant.TAG_REFERENCE_NAME);
		}		
		
		//verifyReference的返回类型,节点的个数
		Validity valid = null;

		// With zero references the loop is skipped, valid stays null, and the outcome rests on the
		// signature value alone.
		int length = nodelist.getLength();
		
		//处理每个reference,先取出reference的信息
		for(int i = 0 ; i < length ; i++){
			node = nodelist.item(i);
			// The first failing Reference returns its own Validity at once; later references, key
			// resolution and the signature value are then not checked.
			valid = Reference.verifyReference((Element)node, baseURI, uriResolver, algFactory, sig);
			
			if(false == valid.getValidity()){
				Log.setMsg("fail to verify reference");
				Log.exitFunc();
				return valid;
			}				
		}
		
		//所有摘要均验证成功
		Log.setMsg("Signature.verify, verify reference");
		Log.setEndTime("Reference");

		/*
		 * 设置KeyInfo信息，如果key为空，则通过keyinfoResolver解析KeyInfo结点获得密钥
		 */
		if(null == key){
			// A key given by the caller takes precedence, and KeyInfo is then not read at all.
			// Only without one must the Signature contain a KeyInfo element.
			Element keyinfo = XMLUtils.getElementInXMLSigNS(sig,Constant.TAG_KEYINFO_NAME);
			if(null == keyinfo)
				throw new KeyResolverException();	
			key = keyinfoResolver.processKeyInfo(keyinfo, true);
		}
		
		// Catches the resolver returning no key as well as a caller-supplied null that the
		// resolver could not replace.
		if(null == key){
			Log.setMsg("failed to get a key ");
			throw new KeyResolverException();
		}
		
		Log.setMsg("Signature.verify,get public key");
		
		/*
		 * 验证签名值SignatureValue，先创建一个签名算法后在用公钥对值进行验证
		*/	
		Log.setStartTime("SignatureAlgorithm");
		
		SignatureAlgorithm algSign = null;
		
		el = XMLUtils.getElementInXMLSigNS(signedinfo,
							Constant.TAG_SIGNATUREMETHOD_NAME);
		// The signature algorithm is chosen by the SignatureMethod URI inside SignedInfo.
		algSign = algFactory.createSignatureMethod(el.getAttribute(Constant.ATT_ALGORITHM));
		if(null == algSign)
			throw new NoSuchAlgorithmException("no such signature algorithm");
		algSign.setParameter(el);
		
		Log.setMsg("Signature.verify,create signature algorithm");
		
		// SignatureValue holds base64 text, which is decoded before being compared with the
		// canonical SignedInfo bytes.
		el = XMLUtils.getElementInXMLSigNS(sig, Constant.TAG_SIGNATUREVALUE_NAME);
			
		Log.setMsg("get signature value in element SignatureValue");

		Log.setEndTime("SignatureAlgorithm");

		Log.setStartTime("only_Verify");

		// A fresh Validity is returned whose result is the signature check alone; the Validity
		// objects from the passed references are dropped.
		valid = new Validity();
		try {
			String sigvalue = XMLUtils.getTextValueOfElement(el);
			boolean result = algSign.verify(JavaUtils.Base64Decode(sigvalue), data, key);
			valid.setValidity(result);

			Log.setMsg("Signature.verify,verify signature value");
		} catch (Exception e) {
			// Decoding errors and algorithm failures alike are rethrown as SignatureException,
			// whereas a plain mismatch returns a Validity set to false.
			throw new SignatureException("verify signature exception"+e.getMessage());
		} 

		Log.setEndTime("only_Verify");
					
		Log.exitFunc();		
			
		return valid;	
	}
	
	/**
	 *  处理Manifest结点，此处直接返回null
	 * @param manifest
	 * @return
	 */
	public Validity processManifest(XManifest manifest){
		Log.enterFunc("Signature.processManifest");
		
		Log.exitFunc();
		return null;
	}
	
	public Validity verifyManifest(XManifest manifest){
		Log.enterFunc("Signature.verifyManifest");
		
		Log.exitFunc();
		return null;
	}
	
	/**
	 * 增加一个新的对签名值进行签名的方法
	 */
	public void addSignatureMethod(SignatureAlgorithm alg){
		Log.enterFunc("Signature.addSignatureMethod");
		// Registers into the factory currently held, which both sign and verify consult by
		// Algorithm URI.
		algFactory.addSignatureMethod(alg);
		Log.exitFunc();
	}
	
	/**
	 * 增加一个新的对signedinfo进行规范化的规范方法
	 */
	public void addCanonicalizationMethod(CanonicalizationAlgorithm alg){
		Log.enterFunc("Signature.addCanonicalizationMethod");
		algFactory.addCanonicalizationMethod(alg);
		Log.exitFunc();
	}
	
	/**
	 * 增加一个新的变换
	 */
	public void addTransform(TransformAlgorithm alg){
		Log.enterFunc("Signature.addTransform");
		algFactory.addTransform(alg);
		Log.exitFunc();
	}
	
	/**
	 * 增加一个新的摘要方法
	 */
	public void addDigestMethod(DigestAlgorithm alg){
		Log.enterFunc("Signature.addDigestMethod");
		algFactory.addDigestMethod(alg);
		Log.exitFunc();
	}
	
	/**
	 * 增加一个KeyInfo结点的处理器
	 */
	public void addKeyProcessor(KeyProcessor processor){
		Log.enterFunc("Signature.addKeyProcessor");
		// Added processors live in the current KeyInfoResolver, which verify uses only when no key
		// is passed in.
		keyinfoResolver.addKeyProcessor(processor);
		Log.exitFunc();
	}
	
	/**
	 * 设置X509DATA的处理器
	 */
	public void setX509DataProcessor(X509DataProcessor processor){
		Log.enterFunc("Signature.setX509DataProcessor");
		keyinfoResolver.setX509DataProcessor(processor);
		Log.exitFunc();
	}
	
	/**
	 * 设置KeyName处理器
	 */
	public void setKeyNameProcessor(KeyNameProcessor processor){
		Log.enterFunc("Signature.setKeyNameProcessor");
		keyinfoResolver.setKeyNameProcessor(processor);
		Log.exitFunc();
	}
	
	/**
	 * 设置PGPData处理器
	 */
	public void setPGPDataProcessor(PGPDataProcessor processor){
		Log.enterFunc("Signature.setPGPDataProcessor");
		keyinfoResolver.setPGPDataProcessor(processor);
		Log.exitFunc();
	}
	
	/**
	 * 设置SPKIData处理器
	 */
	public void setSPKIDataProcessor(SPKIDataProcessor processor){
		Log.enterFunc("Signature.setSPKIDataProcessor");
		keyinfoResolver.setSPKIProcessor(processor);
		Log.exitFunc();
	}
	
	/**
	 * 设置MGMTData处理器
	 */
	public void setMGMTDataProcessor(MGMTDataProcessor processor){
		Log.enterFunc("Signature.setMGMTDataProcessor");
		keyinfoResolver.setMGMTDataProcessor(processor);
		Log.exitFunc();
	}
	
	/*
	 *
	 * 设置一个RetrievalMethod处理器
	 *
	 */
	public void setRetrievalMethodProcessor(RetrievalMethodProcessor processor){
		Log.enterFunc("Signature.setRetrievalMethodProcessor");
		// Gives the processor this instance's KeyInfoResolver before registering it, so each
		// refers to the other. Replacing keyinfoResolver later leaves the processor pointing at
		// the old one.
		processor.setKeyInfoResolver(keyinfoResolver);
		keyinfoResolver.setRetrievalMethodProcessor(processor);
		Log.exitFunc();
	}
	
	
	
	/**
	 * 设置ID解析器
	 */
	public void setIDProcessor(FragmentProcessor processor){
		Log.enterFunc("Signature.setIDProcessor");
		// The URI resolver is passed to Reference processing in both sign and verify, so this
		// changes how Reference URIs are dereferenced on both paths.
		uriResolver.setIDProcessor(processor);
		Log.exitFunc();
	}
	
	/**
	 * 设置null值处理器
	 */
	public void setNullURIProcessor(NULLRefProcessor processor){
		Log.enterFunc("Signature.setNullURIProcessor");
		uriResolver.setNullURIProcessor(processor);
		Log.exitFunc();
	}
	
	/**
	 * 设置URI处理器
	 */
	public void setURIProcessor(URIProcessor processor){
		Log.enterFunc("Signature.setURIProcessor");
		uriResolver.setURIProcessor(processor);
		Log.exitFunc();
	}
}
