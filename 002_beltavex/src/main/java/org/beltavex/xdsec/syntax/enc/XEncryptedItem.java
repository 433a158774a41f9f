package org.beltavex.xdsec.syntax.enc;

import java.security.Key;

import org.beltavex.xdsec.syntax.keyinfo.XKeyInfo;
import org.beltavex.xdsec.syntax.keyinfo.XRetrievalMethod;
import org.beltavex.xdsec.util.Constant;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * abstract class for representing a class of element, which should be
 * very similar, even equivalent for <EncryptedData> and
 * <EncryptedKey>.
 * 
 * <p>
 * This class is defined in xmlenc-core.xsd and does NOT appear in final
 * document.
 * </p>
 */
public abstract class XEncryptedItem {
	String id;

	/**
	 * encryption method, <EncryptionMethod>.
	 */
	XEncryptionMethod encMethod;

	/**
	 * XML key information, namely <KeyInfo>.
	 */
	XKeyInfo keyinfo;

	/**
	 * cipher data of the item, namely <CipherData>.
	 */
	XCipherData cipherdata;

	/**
	 * setting <EncryptionMethod> value of the object, without
	 * parameters.
	 * 
	 * @param uri
	 *            uri address of the encryption algorithm.
	 */
	public void setEncryptionMethod(String uri) {
		// Delegates with no parameters, so the method carries only the algorithm uri.
		setEncryptionMethod(uri, null);
	}

	/**
	 * setting <EncryptionMethod> value of the object.
	 * <p>
	 * the nodes contained in the nodelist will be embedded into the
	 * final XML element generated from this class.
	 * </p>
	 * 
	 * @param uri
	 *            uri address of the encryption algorithm.
	 * @param params
	 *            algorithmic parameters, on a list of DOM node objects.
	 */
	public void setEncryptionMethod(String uri, NodeList params) {
		// The element name is fixed to EncryptionMethod, whatever element name a caller would
		// want.
		XEncryptionMethod em = new XEncryptionMethod(
				Constant.ENC_ENCRYPTIONMETHOD_TAG);

		em.setAlgorithmUri(uri);
		if (params != null) {
			for (int i = 0; i < params.getLength(); i++) {
				em.addParam(params.item(i));
			}
		}

		// The new method replaces any earlier one, together with its parameters.
		setEncryptionMehtod(em);
	}

	/**
	 * set encryption method.
	 * 
	 * @param xencMethod
	 *            XEncryptionMethod instance object.
	 */
	public void setEncryptionMehtod(XEncryptionMethod xencMethod) {
		encMethod = xencMethod;
	}

	/**
	 * add <KeyValue> in <KeyInfo>.
	 * 
	 * @param value
	 *            key for the <KeyValue> node.
	 */
	public void addKeyValue(Key value) {
		// All the add methods share one lazily created KeyInfo, so their entries accumulate in the
		// order the calls were made.
		if (keyinfo == null) {
			keyinfo = new XKeyInfo();
		}

		keyinfo.addKeyValue(value);
	}

	/**
	 * add <KeyName> in <KeyInfo>.
	 * 
	 * @param name
	 *            <KeyName> value.
	 */
	public void addKeyName(String name) {
		if (keyinfo == null) {
			keyinfo = new XKeyInfo();
		}

		keyinfo.addKeyName(name);
	}

	/**
	 * add <RetrievalMethod> in <KeyInfo>.
	 * 
	 * @param method
	 *            XRetrievalMethod instance object.
	 */
	public void addRetrievalMethod(XRetrievalMethod method) {
		if (keyinfo == null) {
			keyinfo = new XKeyInfo();
		}

		keyinfo.addRetrievalMethod(method);
	}

	/**
	 * add <EncryptedKey> in <KeyInfo>.
	 * 
	 * @param key
	 *            EncryptedKey instance object.
	 */
	public void addEncryptedKey(XEncryptedKey key) {
		if (keyinfo == null) {
			keyinfo = new XKeyInfo();
		}

		keyinfo.addEncryptedKey(key);
	}

	/**
	 * setting <KeyInfo> value.
	 * 
	 * @param keyinfo
	 *            <KeyInfo> node to be inserted.
	 */
	public void setKeyInfo(XKeyInfo keyinfo) {
		// Replaces the current KeyInfo, so entries added before this call are discarded.
		this.keyinfo = keyinfo;
	}

	/**
	 * setting XCipherData object to instance variable.
	 * 
	 * @param xcipher
	 *            XCipherData object.
	 */
	public void setCipherData(XCipherData xcipher) {
		cipherdata = xcipher;
	}

	/**
	 * setting <CipherValue> to <CipherData> of the item.
	 */
	public void setCipherValue(String value) {
		// The setters below share one lazily created CipherData, and the later call of
		// setCipherValue or setCipherReference wins.
		if (cipherdata == null) {
			cipherdata = new XCipherData();
		}

		cipherdata.setCipherValue(value);
	}

	/**
	 * setting <CipherReference> to <CipherData> of the item.
	 */
	public void setCipherReference(XCipherReference reference) {
		if (cipherdata == null) {
			cipherdata = new XCipherData();
		}

		cipherdata.setCipherReference(reference);
	}

	/**
	 * setting ID attribute of the object.
	 */
	public void setId(String sid) {
		id = sid;
	}

	public abstract Element toElement(Document doc);

	/**
	 * convert the instance variables into XML data and append the
	 * mapped nodes to the given item element. Used by the toElement()
	 * methods of the subclasses.
	 */
	protected void itemToElement(Document doc, Element item) {
		// Child order is fixed as EncryptionMethod, KeyInfo, then CipherData, whatever order the
		// setters were called in.
		if (id != null) {
			item.setAttribute(Constant.ATT_ID, id);
		}

		if (encMethod != null) {
			item.appendChild(doc.createTextNode(Constant.X_CTRLF));
			item.appendChild(encMethod.toElement(doc));
			item.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}

		if (keyinfo != null) {
			item.appendChild(keyinfo.toElement(doc));
			item.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}
		if (cipherdata != null) {
			item.appendChild(cipherdata.toElement(doc));
			item.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}
	}
}
