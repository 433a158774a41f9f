package org.beltavex.xdsec.syntax.dsig;

import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds a ds:Object element in the document given to setDocument, which a string content add and
 * toElement need.
 */
public class XObject {

	private Document doc;

	private String id;

	private String mimeType;

	private String encode;

	private Vector content;

	/**
	 * Attributes are written only when set. Content nodes are appended as they are, so building
	 * twice moves them into the newer element.
	 */
	public Element toElement() {
		Element rtn = XMLUtils.createElementInSignatureSpace(this.doc,
				Constant.TAG_OBJECT_NAME);
		if (id != null) {
			rtn.setAttribute(Constant.ATT_ID, id);
		}
		if (encode != null) {
			rtn.setAttribute(Constant.ATT_ENCODE, encode);
		}
		if (mimeType != null) {
			rtn.setAttribute(Constant.ATT_MIMETYPE, mimeType);
		}
		if (content != null) {
			rtn.appendChild(doc.createTextNode(Constant.X_CTRLF));
			for (int i = 0; i < content.size(); i++) {
				rtn.appendChild((Node) content.elementAt(i));
				rtn.appendChild(doc.createTextNode(Constant.X_CTRLF));
			}
		}
		return rtn;
	}

	/**
	 * Set the document that creates the element
	 * 
	 * @param doc
	 *            The document
	 */
	public void setDocument(Document doc) {
		this.doc = doc;
	}

	/**
	 * Get encoding
	 */
	public String getEncoding() {
		return encode;
	}

	/**
	 * Get id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Get mime type
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Set encoding
	 * 
	 * @param enc
	 *            The encoding
	 */
	public void setEncoding(String enc) {
		encode = enc;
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
	 * Set mime type
	 * 
	 * @param mimeType
	 *            The type
	 */
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * Add a string content
	 * 
	 * @param str
	 *            The content
	 */
	public void addStringContent(String str) {
		// Uses the doc field to create the text node, so setDocument must come first.
		addContent(doc.createTextNode(str));
	}

	/**
	 * Add a node content
	 * 
	 * @param node
	 *            The content
	 */
	public void addNodeContent(Node node) {
		addContent(node);
	}

	/**
	 * Add node list content
	 * 
	 * @param nodes
	 *            The content
	 */
	public void addNodeListContent(NodeList nodes) {
		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				addContent(nodes.item(i));
			}
		}
	}

	/**
	 * Add a XSignatureProperties
	 * 
	 * @param xprops
	 *            The XSignatureProperties
	 */
	public void addProperty(XSignatureProperties xprops) {
		// The properties and manifest are turned into elements at the moment of adding. Later
		// changes to them are not seen here.
		addContent(xprops.toElement());
	}

	/**
	 * Add a manifest
	 * 
	 * @param xmanifest
	 *            The manifest
	 */
	public void addManifest(XManifest xmanifest) {
		addContent(xmanifest.toElement());
	}

	/**
	 * Add a content object
	 * 
	 * @param obj
	 *            The content
	 */
	private void addContent(Object obj) {
		if (content == null) {
			content = new Vector();
		}
		content.add(obj);
	}

}
