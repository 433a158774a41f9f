/*
 * Models a wsse:SecurityContextToken: an identifier, optional Created and Expires times, and a
 * session key carried in an xenc:EncryptedKey under wsse:Key. Parsing keeps the EncryptedKey
 * element without decrypting it, and getSessionKey later unwraps it with a caller-supplied key
 * into a DESede key. For sending, setSessionKey stores the clear session key and the wrapping key,
 * and toElement encrypts the session key into a new EncryptedKey while building the element. Both
 * paths share encryptedKey: parsing sets it, and each toElement that holds a session key replaces
 * it.
 */
package org.beltavex.soap.soapsec.securitytoken;

import java.security.Key;
import java.util.Date;
import java.util.Vector;

import javax.crypto.spec.SecretKeySpec;

import org.beltavex.soap.soapsec.Constants;
import org.beltavex.soap.soapsec.SOAPException;
import org.beltavex.soap.util.TimeUtil;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.xdsec.core.enc.EncryptedKey;
import org.beltavex.xdsec.syntax.enc.XCipherData;
import org.beltavex.xdsec.syntax.enc.XEncryptedKey;
import org.beltavex.xdsec.util.Constant;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class SecurityContextToken extends SecurityToken {
	private String identifier = null;
	private Date created = null;
	private Date expires = null;
	
	/**
	 * Wrapped session key element; getSessionKey reads it only while sessionKey is null.
	 */
	private Element encryptedKey = null;
	/**
	 * Clear session key set through setSessionKey; when present it takes precedence over
	 * encryptedKey.
	 */
	private Key sessionKey = null;
	
	/**
	 * Key-transport algorithm URI that toElement puts into EncryptionMethod; only the
	 * three-argument setSessionKey changes it.
	 */
	private String encAlgURI = Constant.ALG_RSA15_URI;
	private Key encKey = null;
	
	/**
	 * Sets no namespace, prefix or local name; only the implicit SecurityToken constructor runs,
	 * and it assigns a generated wsuId.
	 */
	public SecurityContextToken(){
			
	}
	
	/**
	 * Implicitly calls SecurityToken(), so the token also gets a generated SecurityToken- wsuId.
	 */
	public SecurityContextToken(String identifier){
		this.namespaceURI = "http://schemas.xmlsoap.org/ws/2002/07/secext";
		this.prefix = "wsse";
		this.localName = "SecurityContextToken";
		
		this.signAlgorithm = Constant.ALG_HMAC_URI;
		this.encryptAlgorithm = Constant.ALG_DES_URI;
		
		this.identifier = identifier;
	}
	
	
	public SecurityContextToken(Element eToken) throws SOAPException {
		super(eToken);
		
		//get Identifier
		Vector Identifiers = XMLUtils.getChildElementsByNS(eToken, "http://schemas.xmlsoap.org/ws/2002/07/utility", "Identifier");
		Element eIdentifier = (Element) Identifiers.firstElement();
		if (eIdentifier != null){
			identifier = XMLUtils.getTextValueOfElement(eIdentifier);
		}else{
			throw new SOAPException(Constants.FAULT_CODE_CLIENT, "<SecurityContextToken>\u00d6\u00d0\u00c8\u00b1\u00c9\u00d9<Identifier>");
		}
		
		//get Created		
		Vector Createds = XMLUtils.getChildElementsByNS(eToken, "http://schemas.xmlsoap.org/ws/2002/07/utility", "Created");
		// Created and Expires are optional, but text that TimeUtil.parseTimeStamp turns into null
		// raises a client fault instead of being ignored.
		Element eCreated = Createds.isEmpty() ? null : (Element) Createds.firstElement();
		if (eCreated != null){
			String sCreated = XMLUtils.getTextValueOfElement(eCreated);
			created = TimeUtil.parseTimeStamp(sCreated);
			if(created == null)
				throw new SOAPException(Constants.FAULT_CODE_CLIENT, "<Created>\u00ca\u00b1\u00bc\u00e4\u00b8\u00f1\u00ca\u00bd\u00b4\u00ed\u00ce\u00f3");
		}
		
		//get Expires		
		Vector Expires = XMLUtils.getChildElementsByNS(eToken, "http://schemas.xmlsoap.org/ws/2002/07/utility", "Expires");
		Element eExpires = Expires.isEmpty() ? null : (Element) Expires.firstElement();
		if (eExpires != null){
			String sExpires = XMLUtils.getTextValueOfElement(eExpires);
			expires = TimeUtil.parseTimeStamp(sExpires);
			if(expires == null)
				throw new SOAPException(Constants.FAULT_CODE_CLIENT, "<Expires>\u00ca\u00b1\u00bc\u00e4\u00b8\u00f1\u00ca\u00bd\u00b4\u00ed\u00ce\u00f3");
		}
		
		//get Key=EncryptedKey
		Vector Keys = XMLUtils.getChildElementsByNS(eToken, "http://schemas.xmlsoap.org/ws/2002/07/secext", "Key");
		// Only the first wsse:Key and its first xenc:EncryptedKey child are examined; that element
		// is stored as is, and a Key without one leaves encryptedKey null.
		Element eKey = Keys.isEmpty() ? null : (Element) Keys.firstElement();
		if (eKey != null ){
			Vector encryptedKeys = XMLUtils.getChildElementsByNS(eKey, "http://www.w3.org/2001/04/xmlenc#", "EncryptedKey");
			encryptedKey = encryptedKeys.isEmpty() ? null : (Element) encryptedKeys.firstElement();
		}
		
		
	}
	
	public String getIdentifier(){
		return this.identifier;
	}
	
	public void setIdentifier(String identifier){
		this.identifier = identifier;
	}
	
	/**
	 * Compares only Expires with the current clock; a token without Expires never counts as
	 * expired, and Created is not checked.
	 */
	public boolean isExpired(){
		if (this.expires != null){
			return this.expires.before(new Date());
		}else{
			return false;
		}
	}
	
	public Date getCreated(){
		return this.created;
	}
	
	public void setCreated(Date createdTime){
		this.created = createdTime;
	}
	
	public Date getExpires(){
		return this.expires;
	}
	
	public void setExpires(Date expiresTime){
		this.expires = expiresTime;
	}
	
	/**
	 * Returns the clear key if set, otherwise decrypts the parsed EncryptedKey with decKey and
	 * wraps the bytes as a DESede key, or returns null when neither exists. The decrypted key is
	 * not stored, so every call decrypts again, and any failure there becomes a client fault.
	 */
	public Key getSessionKey(Key decKey) throws SOAPException{
		if (this.sessionKey != null){
			return this.sessionKey;
		}else if(this.encryptedKey != null){
			//解密会话密钥
			try {
					EncryptedKey oEncKey = new EncryptedKey();
					oEncKey.setEncKey(this.encryptedKey);
					byte[] decdatakey = oEncKey.decrypt(decKey,"");
					SecretKeySpec mykey = new SecretKeySpec(decdatakey, "DESede");
					return mykey;
			} catch (Exception ex) {
					throw new SOAPException(Constants.FAULT_CODE_CLIENT, "\u00bd\u00e2\u00c3\u00dc\u00bb\u00e1\u00bb\u00b0\u00c3\u00dc\u00d4\u00bf\u00b4\u00ed\u00ce\u00f3");
			}
		}else{
			return null;
		}

	}
	
	/**
	 * Only stores the keys; the session key is encrypted under encKey later, in toElement.
	 */
	public void setSessionKey(Key sessionKey, Key encKey,String encAlgURI) throws SOAPException{
		this.sessionKey = sessionKey;
		this.encKey = encKey;
		this.encAlgURI = encAlgURI;
	}
	
	public void setSessionKey(Key sessionKey, Key encKey) throws SOAPException{
		this.sessionKey = sessionKey;
		this.encKey = encKey;
	}
	
	
	
	/**
	 * A null identifier is rejected with wsse:InvalidSecurityToken. Children follow a fixed order:
	 * Identifier, Created, Expires, then Key. Key is written only when a clear sessionKey is held,
	 * so a parsed token that has only encryptedKey is emitted without it.
	 */
	public Element toElement(Document doc) throws SOAPException{
		Element eToken = super.toElement(doc);
		
		//Identifier
		if (this.identifier != null){
			Element eIdentifier = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/utility", "wsu:Identifier");
			eIdentifier.appendChild(doc.createTextNode(this.identifier));
			eToken.appendChild(eIdentifier);
			
			//Created, Expires
			if(created != null){
				Element eCreated = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/utility", "wsu:Created");
				Text txtCreated = doc.createTextNode(TimeUtil.getTimeStamp(created));
				eCreated.appendChild(txtCreated);
				eToken.appendChild(eCreated);
			}
			
			if(expires != null){
				Element eExpires = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/utility", "wsu:Expires");
				Text txtExpires = doc.createTextNode(TimeUtil.getTimeStamp(expires));
				eExpires.appendChild(txtExpires);
				eToken.appendChild(eExpires);
			}
			
			//Key->EncryptedKey
			if (this.sessionKey != null){
				// An EncryptedKey skeleton with the chosen method and an empty cipher value is
				// built first, because EncryptedKey.encrypt works on that element; it replaces any
				// earlier encryptedKey.
				XEncryptedKey xEncKey = new XEncryptedKey();
				xEncKey.setEncryptionMethod(this.encAlgURI);
				xEncKey.setCipherData(new XCipherData());
				xEncKey.setCipherValue("");
				this.encryptedKey = xEncKey.toElement(doc);
				try {
					EncryptedKey oEncKey = new EncryptedKey();
					oEncKey.setEncKey(this.encryptedKey);
					oEncKey.encrypt(this.sessionKey,this.encKey);

				} catch (Exception ex) {
					throw new SOAPException(Constants.FAULT_CODE_CLIENT,"\u00b6\u00d4\u00bb\u00e1\u00bb\u00b0\u00c3\u00dc\u00d4\u00bf\u00bd\u00f8\u00d0\u00d0\u00bc\u00d3\u00c3\u00dc\u00ca\u00b1\u00b4\u00ed\u00ce\u00f3",ex);
				}
				Element eKey = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/secext", "wsse:Key");
				eKey.appendChild(this.encryptedKey);
				eToken.appendChild(eKey);
			}
			
			this.element = eToken; 
			return eToken;
		}else{
			throw new SOAPException("wsse:InvalidSecurityToken", "SecurityContextToken\u00b5\u00c4Identifier\u00ca\u00f4\u00d0\u00d4\u00b2\u00bb\u00c4\u00dc\u00ce\u00aa\u00bf\u00d5");
		}
		
		
	}
	
	
	
}
