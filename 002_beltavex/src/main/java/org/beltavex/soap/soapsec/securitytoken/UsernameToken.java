/*
 * Models a wsse:UsernameToken: a username, an optional password of text or digest type, and
 * optional Nonce and Created values, from which it derives symmetric keys. The digest is Base64 of
 * SHA-1 over nonce, created and password concatenated. toElement writes that digest in place of a
 * digest-type password, generating Nonce and Created first when they are absent, and
 * verifyPassword recomputes it from the parsed Nonce and Created. Default sign and encrypt keys
 * hash the held password, while default verify and decrypt keys of a digest-type token decode the
 * received digest, so both sides reach the same bytes.
 */
package org.beltavex.soap.soapsec.securitytoken;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.util.Date;
import java.util.Vector;

import javax.crypto.spec.SecretKeySpec;

import org.beltavex.soap.soapsec.Constants;
import org.beltavex.soap.soapsec.SOAPException;
import org.beltavex.soap.util.Base64Utils;
import org.beltavex.soap.util.TimeUtil;
import org.beltavex.soap.util.UUID;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.xdsec.extension.algorithm.AlgorithmFactory;
import org.beltavex.xdsec.extension.algorithm.DigestAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * UsernameToken类实现对用户名口令形式安全凭据的封装
 * <br>在本项目实现中，UsernameToken对象
 * 只支持(PasswordText|PasswordDigest)、Nonce、Created三种可选元素，
 * 也就是说不支持包含多个Password，举例如下：
 * <blockquote><pre>
 * 	&lt;wsse:UsernameToken &gt;
 * 		&lt;wsse:Username&gt;someuser&lt;/wsse:Username&gt;
 * 		&lt;wsse:Password Type="wsse:PasswordText"&gt;PassWord&lt;/wsse:Password&gt;
 * 		&lt;wsse:Nonce&gt;73434627&lt;/wsse:Nonce&gt;
 * 		&lt;wsu:Created&gt;...&lt;/wsu:Created&gt;
 * 	&lt;/wsse:UsernameToken&gt;
 * </pre></blockquote>
 */
public class UsernameToken extends SecurityToken {

	/**
	 * 用户名 
	 */
	private String Username = null;
	
	/**
	 * 口令 
	 */
	private String Password = null;
	/**
	 * Nonce，口令摘要计算中使用
	 */
	private String Nonce = null;
	
	/**
	 * Created，口令摘要计算中使用
	 */
	private String Created = null;
	
	/**
	 * 口令类型，标准的有(PasswordText、PasswordDigest)两种
	 */
	private String PasswordType = UsernameToken.TYPE_PW_TEXT;
	/**
	 * PasswordText类型
	 */
	public static String TYPE_PW_TEXT = "wsse:PasswordText";
	/**
	 * PasswordDigest类型
	 */
	public static String TYPE_PW_DIGEST = "wsse:PasswordDigest";
	
	/**
	 * 默认的构造器
	 * 
	 */
	public UsernameToken() {
		// Like the one- and two-argument constructors, this leaves namespace, prefix and algorithm
		// defaults unset; toElement builds its element itself, and the implicit SecurityToken()
		// supplies the wsuId it writes.
		this.PasswordType = TYPE_PW_TEXT;
	}
	
	/**
	 * 构造器
	 * 
	 * @param username 用户名
	 */
	public UsernameToken(String username) {
		this.Username = username;
		this.PasswordType = TYPE_PW_TEXT;
	}

	/**
	 * 构造器
	 * 
	 * @param username 用户名
	 * @param password 口令
	 */
	public UsernameToken(String username,String password) {
		this.Username = username;
		this.Password = password;
		this.PasswordType = TYPE_PW_TEXT;
	}
	
	/**
	 * 构造器
	 * 
	 * @param username 用户名
	 * @param password 口令
	 * @param passwordType 口令类型
	 */
	public UsernameToken(String username,String password,String passwordType) {
		// passwordType is not checked here; an unsupported value fails only when toElement writes
		// the password.
		this.namespaceURI = "http://schemas.xmlsoap.org/ws/2002/07/secext";
		this.prefix = "wsse";
		this.localName = "UsernameToken";
		
		this.Username = username;
		this.Password = password;
		this.PasswordType = passwordType;
		
		this.signAlgorithm = Constant.ALG_HMAC_URI;
		this.encryptAlgorithm = Constant.ALG_DES_URI;
	}

	/**
	 * 通过Token的SOAP元素创建Token
	 * 
	 * @param eToken Token的SOAP元素
	 */
	public UsernameToken(Element eToken) throws SOAPException{
		super(eToken);
		
		//get Username
		Vector Usernames = XMLUtils.getChildElementsByNS(eToken, "http://schemas.xmlsoap.org/ws/2002/07/secext", "Username");
		// Username is required; the other children are optional, and only the first of each is
		// read.
		Element eUsername = Usernames.isEmpty() ? null : (Element) Usernames.firstElement();
		if (eUsername != null){
			this.Username = XMLUtils.getTextValueOfElement(eUsername);
		}else{
			throw new SOAPException(Constants.FAULT_CODE_CLIENT, "<UsernameToken>\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c8\u00b1\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd<Username>");
		}
		
		//get Password
		Vector Passwords = XMLUtils.getChildElementsByNS(eToken, "http://schemas.xmlsoap.org/ws/2002/07/secext", "Password");
		if(!Passwords.isEmpty()){
			Element ePassword = (Element) Passwords.firstElement();
			if (ePassword != null){
				String type = ePassword.getAttribute("Type");
				// a missing Type attribute keeps the default type
				if (type != null && !type.equals("")){
					PasswordType = type;
				}
				
				// The Type value must match one of the two prefixed strings exactly, so the same
				// type written with another namespace prefix is rejected.
				if((!TYPE_PW_TEXT.equals(PasswordType)) && (!TYPE_PW_DIGEST.equals(PasswordType))){
					throw new SOAPException("wsse:InvalidSecurityToken", "Invalid PasswordType.");
				}
				
				// For a digest-type token this text is the sender's Base64 digest, not the clear
				// password.
				this.Password = XMLUtils.getTextValueOfElement(ePassword);
			}
		}
		
		//get Nonce
		Vector Nonces = XMLUtils.getChildElementsByNS(eToken, "http://schemas.xmlsoap.org/ws/2002/07/secext", "Nonce");
		if(!Nonces.isEmpty()){
			Element eNonce = (Element) Nonces.firstElement();
			if (eNonce != null){
				this.Nonce = XMLUtils.getTextValueOfElement(eNonce);
			}
		}
		
		//get Created		
		Vector Createds = XMLUtils.getChildElementsByNS(eToken, "http://schemas.xmlsoap.org/ws/2002/07/utility", "Created");
		// Created is kept as the received text, and the digest is computed over those exact
		// characters.
		if(!Createds.isEmpty()){
			Element eCreated = (Element) Createds.firstElement();
			if (eCreated != null){
				this.Created = XMLUtils.getTextValueOfElement(eCreated);
			}
		}	
	}

	public String getUsername(){
		return this.Username;
	}
	
	public void setUsername(String username){
		this.Username = username;
	}
	
	public String getPassword(){
		return this.Password;
	}
	
	/**
	 * 目前该方法只允许对口令文本类型的Token设置口令
	 * 
	 * @param password
	 */
	public void setPassword(String password){
		// Calls on a digest-type token are ignored without error.
		if (this.PasswordType.equals(TYPE_PW_TEXT)){
			this.Password = password;
		}
	}
	
	public String getPasswordType(){
		return this.PasswordType;
	}
	/**
	 * 产生Nonce
	 * 
	 */
	public void createNonce(){
		// The Nonce is the Base64 text of the UUID string's bytes, and the digest consumes this
		// Base64 text itself, not the decoded bytes.
		this.Nonce = Base64Utils.base64Encode(UUID.generate().toString().getBytes());
	    
	}
	
	public Date getCreated(){
		// Parses the stored text on each call; the field itself stays a string.
		return TimeUtil.parseTimeStamp(this.Created);
	}
	
	public void setCreated(Date created){
		this.Created = TimeUtil.getTimeStamp(created);
	}
	/**
	 * 根据口令、Nonce、Created计算对应的PasswordDigest
	 * 
	 * @param password 口令
	 * @param nonce Base64编码的Nonce
	 * @param created 创建时间
	 * @return byte[] PasswordDigest
	 */
	public static byte[] getPasswordDigt(String password,String nonce,String created){
        // Concatenates the non-null parts in the order nonce, created, password; for example, N, C
        // and P digest the UTF-8 bytes of NCP. A null part is skipped, so with only a password the
        // digest covers the password alone.
        AlgorithmFactory algFactory = new AlgorithmFactory(null);//构造算法工厂
        DigestAlgorithm algDigest =  algFactory.createDigestMethod(Constant.ALG_SHA1_URI);
        String origin = "";
        
        if(nonce != null)
        	origin = new StringBuffer(origin).append(nonce).toString();
        if(created != null)
        	origin = new StringBuffer(origin).append(created).toString();
        if(password != null)
        	origin = new StringBuffer(origin).append(password).toString();
        try {
			return algDigest.digest(origin.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	
	/**
	 * 获取签名的密钥，未设置签名密钥时，
	 * 以口令、Nonce、Created的摘要值为基础构造 DES 密钥。
	 * 
	 * @return Key 签名的密钥
	 */
	public Key getSignKey(){
		if (this.signKey == null){
			// The fallback key is rebuilt from the current Password, Nonce and Created on each
			// call, so for a digest-type token it matches the receiver's key only if it is taken
			// after toElement has filled in Nonce and Created.
			return new SecretKeySpec(getPasswordDigt(this.Password, this.Nonce, this.Created), "DES");
		}else{
			return this.signKey;
		}
	}

	/**
	 * 获取验签的密钥
	 * 
	 * @return Key 验签的密钥
	 */
	public Key getVerifyKey(){
		if (this.verifyKey == null){
			// Falls back to createKey, which, unlike getSignKey, takes the password type into
			// account.
			return createKey();
		}else{
			return this.verifyKey;
		}
	}
	
	public Key getEncryptKey(){
		if (this.encryptKey == null){
			return new SecretKeySpec(getPasswordDigt(this.Password, this.Nonce, this.Created), "DES");
		}else{
			return this.encryptKey;
		}
	}

	public Key getDecryptKey(){
		if (this.decryptKey == null){
			return createKey();
		}else{
			return this.decryptKey;
		}
	}
	
	private Key createKey(){
		// On the receiving side of a digest-type token, Password holds
		// Base64(SHA-1(Nonce+Created+password)), so decoding it yields the same bytes that the
		// sender's getSignKey or getEncryptKey hashed from the clear password.
		if (TYPE_PW_DIGEST.equals(this.PasswordType)){
			//口令摘要类型：口令本身即为Base64编码的摘要值
			return new SecretKeySpec(Base64Utils.base64Decode(this.Password),"DES");
		}else{
			//口令文本类型：计算口令、Nonce、Created的摘要值
			return new SecretKeySpec(getPasswordDigt(this.Password, this.Nonce, this.Created), "DES");
		}
	}
	
	
	/**
	 * 产生该UsernameToken对应的XML元素
	 * 
	 * @param doc XML Document
	 * @return 对应的XML元素
	 * @exception SOAPException
	 */
	public Element toElement(Document doc) throws SOAPException {
	    //wsse:UsernameToken
		String tagName = "wsse:UsernameToken";
	    // Builds the element directly instead of through the inherited toElement, so wsu:Id is set
	    // as a plain attribute name.
	    Element eUsernameToken = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/secext", tagName);
	
	    //wsu:Id
	    if (this.wsuId != null){
	    	String wsuIdTagName = "wsu:Id";
	    	eUsernameToken.setAttribute(wsuIdTagName, this.wsuId);
	    }
	    
	    //wsse:Username
	    if (this.Username != null){
	        Element eUsername = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/secext", "wsse:Username");
	        eUsername.appendChild(doc.createTextNode(this.Username));
	    	// Line-break text nodes surround Username and follow Password for layout only; Nonce
	    	// and Created get none.
	    	eUsernameToken.appendChild(doc.createTextNode(Constant.X_CTRLF));
	        eUsernameToken.appendChild(eUsername);
	    	eUsernameToken.appendChild(doc.createTextNode(Constant.X_CTRLF));

	        //wsse:Password
	        if (this.Password != null){
	        	//只支持口令文本和口令摘要两种类型
	        	if ((!TYPE_PW_TEXT.equals(this.PasswordType)) && (!TYPE_PW_DIGEST.equals(this.PasswordType))){
	        		throw new SOAPException("wsse:InvalidSecurityToken", "Invalid PasswordType.");
	        	}
	        	
	        	Element ePassword = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/secext", "wsse:Password");
	        	ePassword.setAttribute("Type", this.PasswordType);
	        	if (TYPE_PW_TEXT.equals(this.PasswordType)){
	        		ePassword.appendChild(doc.createTextNode(this.Password));
	        	}else{
	        		// Nonce and Created are generated before hashing and written after Password,
	        		// so the emitted values are the ones the digest covers; the fields keep them
	        		// for later key derivation.
	        		if(this.Nonce == null) {
	        			createNonce();
	        		}
	        		if(this.Created == null) {
	        			setCreated(new Date());
	        		}
	        		
	        		//Password = Base64(SHA1( Nonce + Created + Password ))
	        		String pwd = Base64Utils.base64Encode(getPasswordDigt(this.Password, this.Nonce, this.Created));
	        		ePassword.appendChild(doc.createTextNode(pwd));
	        	}
	        	
	        	eUsernameToken.appendChild(ePassword);
		    	eUsernameToken.appendChild(doc.createTextNode(Constant.X_CTRLF));
	        }
	        
	        //wsse:Nonce
	        if (this.Nonce != null){
	            Element eNonce = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/secext", "wsse:Nonce");
	            eNonce.appendChild(doc.createTextNode(this.Nonce));
	        	eUsernameToken.appendChild(eNonce);
	        }
	        
	        //wsu:Created
	        if (this.Created != null){
	            Element eCreated = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/utility", "wsu:Created");
	            eCreated.appendChild(doc.createTextNode(this.Created));
	        	eUsernameToken.appendChild(eCreated);
	        }
	        
	        //update the element
	        this.element = eUsernameToken; 	    
	        return eUsernameToken;
	    }else{
	    	// A null Username fails before anything is cached in element.
	    	throw new SOAPException("wsse:InvalidSecurityToken", "Username can not be null.");
	    }
	
	}
	
	/**
	 * 根据Token的内容校验一个口令，校验的类型包括以下两种：
	 *  对口令文本类型的凭据，直接比较；
	 *  对口令摘要类型的凭据，将口令进行摘要后比较
	 * 
	 * @param password 需要校验的口令
	 * @return boolean 口令是否匹配
	 */
	public boolean verifyPassword(String password){
		// Text type compares the candidate directly; digest type hashes it with the stored Nonce
		// and Created and compares the result with the received Base64 digest. A stored null
		// password matches only a null candidate, and any other type returns false.
		if (TYPE_PW_TEXT.equals(this.PasswordType)){
			if(this.Password == null){
				if(password == null){
					return true;
				}else{
					return false;
				}
			}
			
			return this.Password.equals(password);
		}
		else if (TYPE_PW_DIGEST.equals(this.PasswordType)){
			//这里需要足够的信息：Nonce,Created
			
			if(this.Password == null){
				if(password == null){
					return true;
				}else{
					return false;
				}
			}
			
			// For example, with Nonce N and Created C, candidate P matches when the received text
			// equals Base64 of the SHA-1 of NCP.
			String pwd = Base64Utils.base64Encode(getPasswordDigt(password, this.Nonce, this.Created));
    		return this.Password.equals(pwd);
		}
		
		return false;
	}
	
}
