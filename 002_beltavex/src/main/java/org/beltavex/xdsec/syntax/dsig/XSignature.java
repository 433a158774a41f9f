package org.beltavex.xdsec.syntax.dsig;

import java.util.Vector;

import org.beltavex.xdsec.syntax.keyinfo.XKeyInfo;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.Log;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Describes an signature
 */
public class XSignature {
	// The document
	Document doc;

	// The ID
	String id;

	// The signed info id.
	String signedinfoid;

	// The signature algorithm
	XAlgorithm algSignature;

	// The canolicalization algorithm
	XAlgorithm algCanolization;

	// The references
	Vector xreferences;

	// The keyinfo
	XKeyInfo xkeyinfo;

	// The objects
	Vector xobjects;

	/**
	 * Constructor
	 * 
	 * @param doc
	 *            The document to use
	 */
	public XSignature(Document doc) {
		this(doc, null);
	}

	/**
	 * Constructor
	 * 
	 * @param doc
	 *            The document to use
	 * @param id
	 *            The id
	 */
	public XSignature(Document doc, String id) {
		this.doc = doc;
		this.id = id;
	}

	/**
	 * Converts to a element
	 * 
	 * @return Returns the element
	 */
	public Element toElement() {
		Log.setMsg("XSignature.toElement(), in ...");
		if (algSignature == null) {
			setSignatureMethod(Constant.DFT_ALG_SIGNATURE);
		}
		if (algCanolization == null) {
			setCanonicalizationMethod(Constant.DFT_ALG_CANONICALIZATION);
		}

		Element signature = XMLUtils.createElementInSignatureSpace(doc,
				Constant.TAG_SIGNATURE_NAME);
		signature.setAttributeNS(Constant.NS_XMLNS_NAME, Constant.ATT_XMLNS + ":"
				+ "ds", Constant.NS_XMLDSIG_NAME);
		signature.appendChild(doc.createTextNode(Constant.X_CTRLF));
		if (id != null) {
			signature.setAttribute(Constant.ATT_ID, id);
		}
		Log.setMsg("Xsignature.toElement,create Signature,set attributes");
		// SignedInfo element
		Element signedinfo = XMLUtils.createElementInSignatureSpace(doc,
				Constant.TAG_SIGNEDINFO_NAME);
		signedinfo.appendChild(doc.createTextNode(Constant.X_CTRLF));
		if (signedinfoid != null) {
			signedinfo.setAttribute(Constant.ATT_ID, signedinfoid);
		}
		Log.setMsg("Xsignature.toElement,create signedinfo element");
		
		// The canonicalization algorithm
		if (algCanolization != null) {
			signedinfo.appendChild(algCanolization.toElement(doc));
			signedinfo.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}
		Log.setMsg("Xsignature.toElement,set canonicalization algorithm");

		// The signature algorithm
		if (algSignature != null) {
			signedinfo.appendChild(algSignature.toElement(doc));
			signedinfo.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}
		Log.setMsg("Xsignature.toElement,set Signature Algorithm");

		// The references
		if (xreferences != null) {
			for (int i = 0; i < xreferences.size(); i++) {
				signedinfo.appendChild(((XReference) xreferences
						.elementAt(i)).toElement(doc));
				signedinfo.appendChild(doc.createTextNode(Constant.X_CTRLF));
			}
		}
		Log.setMsg("Xsignature.toElement, set reference");

		signature.appendChild(signedinfo);
		signature.appendChild(doc.createTextNode(Constant.X_CTRLF));
		
		// SignatureValue element
		Element ele = XMLUtils.createElementInSignatureSpace(doc,
				Constant.TAG_SIGNATUREVALUE_NAME);
		signature.appendChild(ele);
		signature.appendChild(doc.createTextNode(Constant.X_CTRLF));

		if (xkeyinfo != null) {
			// drop the redundant ds namespace declaration
			Element keyinfoelt = xkeyinfo.toElement(doc);
			// Throws if the KeyInfo element has no namespace. The ds declaration is removed only
			// when both elements share the Signature namespace, since the outer element already
			// declares it.
			if (keyinfoelt.getNamespaceURI().equalsIgnoreCase(
					signature.getNamespaceURI())) {
				keyinfoelt.removeAttribute("xmlns:ds");
			}

			signature.appendChild(keyinfoelt);
			signature.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}
		Log.setMsg("Xsignature.toElement,set Keyinfo");

		// Objects
		if (xobjects != null) {
			// Unlike the other lists, objects get no line break between them, only one after the
			// last.
			for (int i = 0; i < xobjects.size(); i++) {
				signature.appendChild(((XObject) xobjects.elementAt(i))
						.toElement());
			}
			signature.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}
		Log.setMsg("Xsignature.toElement,set Objects");

		Log.setMsg("Xsignature.toElement,exit ...");
		return signature;
	}

	public String getId() {
		return id;
	}

	public String getSignInfoId() {
		return signedinfoid;
	}

	/**
	 * Set id
	 * 
	 * @param id
	 *            The id
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setSignInfoId(String id) {
		signedinfoid = id;
	}

	/**
	 * Set document
	 */
	public void setDocument(Document doc) {
		this.doc = doc;
	}

	public Document getDocument() {
		return doc;
	}

	/**
	 * Set signature algorithm
	 * 
	 * @param algor
	 *            The algoritm
	 */
	public void setSignatureMethod(String algor) {
		setSignatureMethod(algor, null);
	}

	/**
	 * Set signature algorithm
	 * 
	 * @param algor
	 *            The algoritm
	 * @param params
	 *            The parameters
	 */
	public void setSignatureMethod(String algor, NodeList params) {
		algSignature = new XAlgorithm(Constant.TAG_SIGNATUREMETHOD_NAME, algor,
				params);
	}

	/**
	 * Has no effect before a signature method is set, and no effect for non-HMAC URIs. Setting the
	 * method again later discards the length.
	 */
	public void setHMACOutputLength(int length) {
		if (algSignature != null) {
			algSignature.setHMACOutputLength(length);
		}
	}

	/**
	 * Set canonicalization method
	 * 
	 * @param algor
	 *            The algoritm
	 */
	public void setCanonicalizationMethod(String algor) {
		setCanonicalizationMethod(algor, null);
	}

	/**
	 * Set canonicalization method
	 * 
	 * @param algor
	 *            The algoritm
	 * @param params
	 *            The params
	 */
	public void setCanonicalizationMethod(String algor, NodeList params) {
		algCanolization = new XAlgorithm(
				Constant.TAG_CANONICALIZATIONMETHOD_NAME, algor, params);
	}

	/**
	 * Gets object array
	 * 
	 * @return Return the object array
	 */
	public XObject[] getObjects() {
		// Throws if no object was ever added.
		return (XObject[]) xobjects.toArray(new XObject[0]);
	}

	/**
	 * Create an object
	 * 
	 * @param fragment
	 *            A landing spot of the node
	 */
	public XObject createObject(DocumentFragment fragment) {
		return null;
	}

	/**
	 * Create an object
	 * 
	 * @param element
	 *            A landing spot of the node
	 */
	public XObject createObject(Element element) {
		return null;
	}

	/**
	 * Create an object
	 * 
	 * @param manifest
	 *            The manifest contained in the object
	 */
	public XObject createObject(XManifest manifest) {
		return null;
	}

	/**
	 * Create an object
	 * 
	 * @param sigProp
	 *            The signature properties contained in the object
	 */
	public XObject createObject(XSignatureProperties sigProp) {
		return null;
	}

	/**
	 * Create an object
	 * 
	 * @param content
	 *            The content
	 */
	public XObject createObject(String content) {
		return null;
	}

	/**
	 * Add an object
	 * 
	 * @param object
	 *            The object to add
	 */
	public void addObject(XObject object) {
		if (xobjects == null) {
			xobjects = new Vector();
		}
		xobjects.add(object);
	}

	/**
	 * Remove an object
	 * 
	 * @param object
	 *            The object to remove
	 */
	public void removeObject(XObject object) {
		if (xobjects == null) {
			return;
		}
		xobjects.remove(object);
	}

	/**
	 * Add key info
	 */
	public void addKeyInfo(XKeyInfo ki) {
		// Replaces any previously set key info; only one is kept.
		xkeyinfo = ki;
	}

	/**
	 * Create key info
	 */
	public XKeyInfo createKeyInfo() {
		// The new key info is not attached; pass it to addKeyInfo.
		return new XKeyInfo();
	}

	/**
	 * Get key info
	 */
	public XKeyInfo getKeyInfo() {
		return xkeyinfo;
	}

	/**
	 * Remove key info
	 */
	public void removeKeyInfo() {
		xkeyinfo = null;
	}

	/**
	 * Add an reference
	 * 
	 * @param refer
	 *            The reference to add
	 */
	public void addReference(XReference refer) {
		if (xreferences == null) {
			xreferences = new Vector();
		}
		xreferences.add(refer);
	}

	/**
	 * Create an reference
	 * 
	 * @return returns the new reference
	 */
	public XReference createReference() {
		// The new reference is not added; pass it to addReference.
		return new XReference();
	}

	/**
	 * Get reference array
	 * 
	 * @return Return the reference array
	 */
	public XReference[] getReferences() {
		// Throws if no reference was ever added.
		return (XReference[]) xreferences.toArray(new XReference[0]);
	}

	/**
	 * Remove an reference
	 * 
	 * @param reference
	 *            The reference to remove
	 */
	public void removeReference(XReference reference) {
		if (xreferences == null) {
			return;
		}
		xreferences.remove(reference);
	}
}
