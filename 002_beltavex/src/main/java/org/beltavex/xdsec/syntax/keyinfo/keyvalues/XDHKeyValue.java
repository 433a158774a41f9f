package org.beltavex.xdsec.syntax.keyinfo.keyvalues;

import org.beltavex.xdsec.syntax.keyinfo.XKeyType;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implement XDHKeyValue structure
 */
class XDHKeyValue implements XKeyType {
	
	String keyprime;
	String keygenerator;
	String keypublic;
	
	public XDHKeyValue(){
		this(null,null,null);
	}
	
	/**
	 * Any argument may be null. A null part is left out of the element that toElement builds.
	 */
	public XDHKeyValue(String prime, String generator, String pub) {
		this.setPrime(prime);
		this.setGenerator(generator);
		this.setPublic(pub);
	}
	
	public void setPrime(String prime) {
		this.keyprime = prime;
	}
	
	public void setGenerator(String generator) {
		this.keygenerator = generator;
	}
	
	public void setPublic(String pub) {
		this.keypublic = pub;
	}
	
	/**
	 * Children always come in the order prime, generator, public, each only when set, so the
	 * no-argument instance yields an empty DHKeyValue element. DHKeyValue and its children belong
	 * to the XML Encryption namespace.
	 */
	public Element toElement(Document doc) {
		Element key = XMLUtils.createElementInEncryptionSpace(doc, Constant.KEY_DHKEYVALUE_TAG);
		
		if (this.keyprime != null) {
			key.appendChild(XMLUtils.createTextElementInEnc(doc, Constant.KEY_PRIME_TAG, this.keyprime));
		}
		if (this.keygenerator != null) {
			key.appendChild(XMLUtils.createTextElementInEnc(doc, Constant.KEY_GENERATOR_TAG, this.keygenerator));
		}
		if (this.keypublic != null) {
			key.appendChild(XMLUtils.createTextElementInEnc(doc, Constant.KEY_PUBLIC_TAG, this.keypublic));
		}
		
		return key;
	}

}
