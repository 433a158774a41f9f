/*
 * Base type for the WS-Security tokens. It holds the signing, verifying, encryption and decryption
 * keys and the algorithm URIs that subclasses fill or override. getSecTokenType and createToken
 * dispatch on the element's namespace URI and local name: UsernameToken, BinarySecurityToken and
 * SecurityContextToken elements get their own subclass, and anything else becomes a plain
 * SecurityToken. The default constructor gives a token a wsuId of SecurityToken- followed by a
 * generated UUID, which subclass constructors that call no other super constructor inherit.
 */
package org.beltavex.soap.soapsec.securitytoken;

import java.security.Key;

import org.beltavex.soap.soapsec.SOAPException;
import org.beltavex.soap.soapsec.SOAPSecurityElement;
import org.beltavex.soap.util.UUID;
import org.w3c.dom.Element;

/**
 * 安全凭据(wsse:SecurityToken)
 * 所有安全Token的基类
 */
public class SecurityToken extends SOAPSecurityElement {
	/**
	 * 安全凭据
	 */
	SecurityToken securitytoken = null;
	/**
	 * 签名的密钥
	 */
	protected Key signKey = null;
	/**
	 * 签名密钥的名称，在签名密钥无法直接传递的时候使用
	 */
	protected String signKeyName = null;
	/**
	 * 验签的密钥
	 */
	protected Key verifyKey = null;
	/**
	 * 签名使用的算法
	 */
	protected String signAlgorithm = null;
	/**
	 * 加密密钥
	 */
	protected Key encryptKey = null;
	/**
	 * 解密密钥
	 */
	protected Key decryptKey = null;
	/**
	 * 加密算法
	 */
	protected String encryptAlgorithm = null;
	
	/**
	 * 默认的构造器
	 */
	public SecurityToken() {
		// generate a wsu Id
		this.wsuId = new StringBuffer("SecurityToken-").append(
				UUID.generate().toString()).toString();
	}

	/**
	 * 通过Token的SOAP元素创建Token
	 * 
	 * @param eToken Token的SOAP元素
	 */
	public SecurityToken(Element eToken) {
		// No wsuId is generated here, unlike in the default constructor, so tokens built from
		// elements get no generated id.
		super(eToken);
	}

	/**
	 * @return Key
	 */
	public Key getSignKey() {
		// Plain getter; UsernameToken overrides this and the other three key getters to derive a
		// key when the field is null.
		return signKey;
	}

	/**
	 * @return String
	 */
	public String getSignKeyName() {
		return signKeyName;
	}
	
	/**
	 * @param key 签名密钥
	 */
	public void setSignKey(Key key) {
		signKey = key;
	}

	/**
	 * @param name 签名密钥的名称
	 */
	public void setSignKeyName(String name) {
		signKeyName = name;
	}
	
	/**
	 * @return Key
	 */
	public Key getVerifyKey() {
		return verifyKey;
	}

	/**
	 * @param key 验签密钥
	 */
	public void setVerifyKey(Key key) {
		verifyKey = key;
	}

	/**
	 * @return signAlgorithm
	 */
	public String getSignAlgorithm() {
		return signAlgorithm;
	}

	/**
	 * 设置签名时候使用的算法
	 * @param signAlgorithm
	 */
	public void setSignAlgorithm(String signAlgorithm) {
		this.signAlgorithm = signAlgorithm;
	}

	/**
	 * @return Key
	 */
	public Key getEncryptKey() {
		return encryptKey;
	}

	/**
	 * 设置加密密钥
	 * @param key 加密密钥
	 */
	public void setEncryptKey(Key key) {
		encryptKey = key;
	}

	/**
	 * @return Key
	 */
	public Key getDecryptKey() {
		return decryptKey;
	}

	/**
	 * 设置解密密钥
	 * @param key 解密密钥
	 */
	public void setDecryptKey(Key key) {
		decryptKey = key;
	}

	/**
	 * @return encryptAlgorithm
	 */
	public String getEncryptAlgorithm() {
		return encryptAlgorithm;
	}

	/**
	 * 设置加密时候使用的算法
	 * @param encryptAlgorithm
	 */
	public void setEncryptAlgorithm(String encryptAlgorithm) {
		this.encryptAlgorithm = encryptAlgorithm;
	}

	/**
	 * 获得Token的类型，返回以下类型：
	 *  UsernameToken:  UsernameToken类型安全凭据
	 *  BinarySecurityToken: BinarySecurityToken类型安全凭据
	 *  SecurityContextToken: SecurityContextToken类型安全凭据
	 *  TicketToken: TicketToken类型安全凭据
	 *  UnknownToken: 未知类型安全凭据
	 *  @param eToken SOAP安全凭据的元素
	 *  @return String 安全凭据的类型
	 */
	public static String getSecTokenType(Element eToken) {
		// Each test needs the exact secext namespace; an element whose namespace URI is null, as
		// from a non-namespace-aware parser, lands on UnknownToken.
		if("http://schemas.xmlsoap.org/ws/2002/07/secext".equals(eToken.getNamespaceURI()) && ("UsernameToken".equals(eToken.getLocalName())))
			return "UsernameToken";
		if("http://schemas.xmlsoap.org/ws/2002/07/secext".equals(eToken.getNamespaceURI()) && ("BinarySecurityToken".equals(eToken.getLocalName())))
			return "BinarySecurityToken";
		if("http://schemas.xmlsoap.org/ws/2002/07/secext".equals(eToken.getNamespaceURI()) && ("SecurityContextToken".equals(eToken.getLocalName())))
			return "SecurityContextToken";
		// TicketToken is recognised here, but createToken has no case for it, so it is built as a
		// plain SecurityToken.
		if("http://schemas.xmlsoap.org/ws/2002/07/secext".equals(eToken.getNamespaceURI()) && ("TicketToken".equals(eToken.getLocalName())))
			return "TicketToken";
		return "UnknownToken";
	}
	
	/**
	 * 根据SOAP元素创建Token对象
	 * @param eToken SOAP安全凭据的元素
	 * @return 对应类型的SecurityToken对象
	 */
	public static SecurityToken createToken(Element eToken) throws SOAPException {
		// Uses the same checks as getSecTokenType; the UsernameToken and SecurityContextToken
		// constructors throw SOAPException when required children are missing.
		if("http://schemas.xmlsoap.org/ws/2002/07/secext".equals(eToken.getNamespaceURI()) && ("UsernameToken".equals(eToken.getLocalName()))){
			return new UsernameToken(eToken);
		}
		else if("http://schemas.xmlsoap.org/ws/2002/07/secext".equals(eToken.getNamespaceURI()) && ("BinarySecurityToken".equals(eToken.getLocalName()))){
			// Binary tokens go through the BinarySecurityToken factory method instead of a
			// constructor.
			return org.beltavex.soap.soapsec.securitytoken.BinarySecurityToken.createBinarySecurityToken(eToken);
		}
		else if("http://schemas.xmlsoap.org/ws/2002/07/secext".equals(eToken.getNamespaceURI()) && ("SecurityContextToken".equals(eToken.getLocalName()))){
			return new SecurityContextToken(eToken);
		}
		else{
			// Unmatched elements yield a base SecurityToken rather than null.
			return new SecurityToken(eToken);
		}
		
	}
	
		
}
