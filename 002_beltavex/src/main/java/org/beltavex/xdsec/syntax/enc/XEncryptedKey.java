package org.beltavex.xdsec.syntax.enc;

import org.beltavex.xdsec.syntax.keyinfo.XKeyType;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * encrypted key wrapping class
 * 
 * 
 */
public class XEncryptedKey extends XEncryptedItem implements XKeyType {

	/**
	 * reference list for this Encrypted key.
	 */
	XReferenceList referencelist;

	/**
	 * key name for this key.
	 */
	String carriedKeyName;

	/**
	 * Intended recipient for this key.
	 */
	String recipient; // Attribute

	/**
	 * setting <ReferenceList> value to instance variable.
	 * 
	 * @param xlist
	 *            reference-list object value to be set.
	 */
	public void setReferenceList(XReferenceList xlist) {
		referencelist = xlist;
	}

	/**
	 * set carried key name for this key.
	 */
	public void setCarriedKeyName(String name) {
		carriedKeyName = name;
	}

	/**
	 * set recipient value for this key.
	 */
	public void setRecipient(String recipent) {
		recipient = recipent;
	}

	/**
	 * build mapped node according to xml stream.
	 */
	public Element toElement(Document doc) {
		Element key = XMLUtils.createElementInEncryptionSpace(doc,
				Constant.ENC_ENCRYPTEDKEY_TAG);
		// The xenc prefix is declared on the element itself, so the serialized key still declares
		// the namespace outside an enclosing encrypted document.
		key.setAttribute(Constant.ATT_XMLNS + ":" + "xenc",
				Constant.NS_XMLENC_NAME);

		// ReferenceList is added after the common children, so it follows CipherData in the
		// output.
		itemToElement(doc, key);

		if (referencelist != null) {
			key.appendChild(referencelist.toElement(doc));
			key.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}

		if (carriedKeyName != null) {
			Element keyName = XMLUtils.createElementInEncryptionSpace(doc,
					Constant.ATT_CARRIEDKEYNAME);
			keyName.appendChild(doc.createTextNode(carriedKeyName));
			key.appendChild(keyName);
			key.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}

		if (recipient != null) {
			key.setAttribute(Constant.ATT_RECIPIENT, recipient);
		}

		return key;
	}
}
