/*
 * Collects KeyInfo children into one Vector through the add methods and writes them out in
 * toElement. The element form is chosen by each entry's runtime type: a String becomes KeyName, a
 * Key becomes KeyValue, and anything else is cast to XKeyType and writes itself. Nothing is
 * checked when an entry is added, so an unsupported key fails only when toElement runs.
 */
package org.beltavex.xdsec.syntax.keyinfo;

import java.security.Key;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

import org.beltavex.xdsec.syntax.enc.XEncryptedKey;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Describes a ds:KeyInfo; its children are written in the order they were added.
 */
public class XKeyInfo {
	// KeyName strings, KeyValue keys and XKeyType objects
	Vector xkeys = new Vector();

	/**
	 * add a KeyValue; RSA and DSA public keys are written.
	 */
	public void addKeyValue(Key value) {
		// Any Key is accepted here; one that is not an RSA or DSA public key makes toElement throw
		// IllegalArgumentException.
		xkeys.add(value);
	}

	public void addKeyName(String name) {
		xkeys.add(name);
	}

	public void addRetrievalMethod(XRetrievalMethod method) {
		// Stored as is; toElement reaches it through the XKeyType branch, since XRetrievalMethod
		// implements that interface.
		xkeys.add(method);
	}

	public void addEncryptedKey(XEncryptedKey key) {
		xkeys.add(key);
	}

	public void addAnyKey(XKeyType key) {
		xkeys.add(key);
	}

	public Element toElement(Document doc) {
		Element keyinfo = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_KEYINFO_NAME);
		keyinfo.setAttributeNS(Constant.NS_XMLNS_NAME, Constant.ATT_XMLNS + ":" + "ds", Constant.NS_XMLDSIG_NAME);
		// A separator text node goes before the first child and after each one, so an empty
		// KeyInfo still holds one text node.
		keyinfo.appendChild(doc.createTextNode(Constant.X_CTRLF));
		for (int i = 0; i < xkeys.size(); i++) {
			Object o = xkeys.elementAt(i);
			Element el;
			if (o instanceof String) {
				el = XMLUtils.createTextElementInSig(doc, Constant.TAG_KEYNAME_NAME, (String) o);
			} else if (o instanceof Key) {
				el = keyValueToElement(doc, (Key) o);
			} else {
				el = ((XKeyType) o).toElement(doc);
			}
			keyinfo.appendChild(el);
			keyinfo.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}
		return keyinfo;
	}

	private static Element keyValueToElement(Document doc, Key key) {
		Element value = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_KEYVALUE_NAME);
		Element el;
		if (key instanceof RSAPublicKey) {
			RSAPublicKey rsa = (RSAPublicKey) key;
			el = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_RSAKEY_NAME);
			// The modulus comes before the exponent, as the RSAKeyValue schema sequence requires.
			el.appendChild(bigint(doc, Constant.TAG_RSAKEY_MODULUS, rsa.getModulus()));
			el.appendChild(bigint(doc, Constant.TAG_RSAKEY_EXPONENT, rsa.getPublicExponent()));
		} else if (key instanceof DSAPublicKey) {
			DSAPublicKey dsa = (DSAPublicKey) key;
			el = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_DSAKEY_NAME);
			el.appendChild(bigint(doc, Constant.TAG_DSAKEY_P, dsa.getParams().getP()));
			el.appendChild(bigint(doc, Constant.TAG_DSAKEY_Q, dsa.getParams().getQ()));
			el.appendChild(bigint(doc, Constant.TAG_DSAKEY_G, dsa.getParams().getG()));
			el.appendChild(bigint(doc, Constant.TAG_DSAKEY_Y, dsa.getY()));
		} else {
			// An RSA or DSA private key also lands here, since only the public-key interfaces are
			// matched.
			throw new IllegalArgumentException("no KeyValue for " + key.getAlgorithm() + " keys");
		}
		value.appendChild(el);
		return value;
	}

	private static Element bigint(Document doc, String name, java.math.BigInteger value) {
		return XMLUtils.createTextElementInSig(doc, name, JavaUtils.Base64BigIntegerToString(value));
	}
}
