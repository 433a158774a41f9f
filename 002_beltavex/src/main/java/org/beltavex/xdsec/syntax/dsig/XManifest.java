package org.beltavex.xdsec.syntax.dsig;

import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The manifest element
 */
public class XManifest {
	// The document instance
	Document doc;
	// The id
	String id;
	// the reference
	Vector refs;

	/**
	 * Constructor
	 * 
	 * @param doc
	 *            The document to use
	 */
	public XManifest(Document doc) {
		// set the doc
		this.doc = doc;
	}

	/**
	 * Add a reference
	 * 
	 * @param reference
	 *            The reference to add
	 */
	public void addReference(XReference reference) {
		if (refs == null) {
			refs = new Vector();
		}
		refs.add(reference);
	}

	/**
	 * Create a reference
	 */
	public XReference createReference() {
		return new XReference();
	}

	/**
	 * Get id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Get reference array
	 */
	public XReference[] getReferences() {
		// Throws if no reference was ever added, because the vector is created lazily.
		return (XReference[]) refs.toArray(new XReference[0]);
	}

	/**
	 * Remove a reference
	 * 
	 * @param reference
	 *            The reference to remove
	 */
	public void removeReference(XReference reference) {
		// Throws if no reference was ever added; removing one that is not present changes nothing.
		refs.remove(reference);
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

	/**
	 * Converts to element
	 * 
	 * @return Returns the element
	 */
	public Element toElement() {
		Element el = XMLUtils.createElementInSignatureSpace(doc,
				Constant.TAG_MANIFEST_NAME);
		if (id != null) {
			el.setAttribute(Constant.ATT_ID, id);
		}
		if (refs != null) {
			el.appendChild(doc.createTextNode(Constant.X_CTRLF));
			for (int i = 0; i < refs.size(); i++) {
				el.appendChild(((XReference) refs.elementAt(i))
						.toElement(doc));
				el.appendChild(doc.createTextNode(Constant.X_CTRLF));
			}
		}
		return el;
	}
}
