package org.beltavex.xdsec.syntax.dsig;

import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The signature properties element
 */
class XSignatureProperties {

	// The document object
	private Document doc;

	// The id
	private String id;

	// The property vector
	private Vector properties;

	/**
	 * Set the document
	 * 
	 * @param doc
	 *            The document to use
	 */
	public void setDocument(Document doc) {
		this.doc = doc;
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
	 * Add a XProperty
	 * 
	 * @param prop
	 *            The XProperty to add
	 */
	public void addXProperty(XProperty prop) {
		if (properties == null) {
			properties = new Vector();
		}
		// The property is turned into an element when added, using the doc set at that moment.
		// Later changes to the property are not seen.
		properties.add(prop.toElement(doc));
	}

	/**
	 * Add an element
	 * 
	 * @param e
	 *            The element to add
	 */
	public void addEProperty(Element e) {
		if (properties == null) {
			properties = new Vector();
		}
		properties.add(e);
	}

	/**
	 * Convert to an element
	 * 
	 * @return Returns the element
	 */
	public Element toElement() {
		Element rtn = XMLUtils.createElementInSignatureSpace(doc,
				Constant.TAG_PROPERTIES_NAME);
		if (properties != null) {
			rtn.appendChild(doc.createTextNode(Constant.X_CTRLF));
			for (int i = 0; i < properties.size(); i++) {
				// Stored elements are moved into the new element, so building twice leaves the
				// first result empty.
				rtn.appendChild((Node) properties.elementAt(i));
				rtn.appendChild(doc.createTextNode(Constant.X_CTRLF));
			}
		}
		return rtn;
	}
}
