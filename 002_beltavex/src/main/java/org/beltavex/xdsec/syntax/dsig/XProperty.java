package org.beltavex.xdsec.syntax.dsig;

import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The property element
 */
public class XProperty {
	// The target uri
	private String target;

	// The id
	private String id;

	// The content nodes
	private Vector nodes;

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
	 * Set target uri
	 * 
	 * @param target
	 *            The target uri
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Add a content node
	 * 
	 * @param node
	 *            The content node
	 */
	public void addNode(Node node) {
		if (nodes == null) {
			nodes = new Vector();
		}
		nodes.add(node);
	}

	/**
	 * Add content nodes
	 * 
	 * @param nodelist
	 *            The content nodes
	 */
	public void addNodeList(NodeList nodelist) {
		if (nodelist != null) {
			for (int i = 0; i < nodelist.getLength(); i++) {
				addNode(nodelist.item(i));
			}
		}
	}

	/**
	 * Convert to an element
	 * 
	 * @param doc
	 *            The document to use
	 */
	public Element toElement(Document doc) {
		Element rtn = XMLUtils.createElementInSignatureSpace(doc,
				Constant.TAG_PROPERTY_NAME);
		if (id != null) {
			rtn.setAttributeNS(null, Constant.ATT_ID, id);
		}
		if (target != null) {
			rtn.setAttributeNS(null, Constant.ATT_TARGET, target);
		}
		if (nodes != null) {
			rtn.appendChild(doc.createTextNode(Constant.X_CTRLF));
			for (int i = 0; i < nodes.size(); i++) {
				rtn.appendChild((Node) nodes.elementAt(i));
				rtn.appendChild(doc.createTextNode(Constant.X_CTRLF));
			}
		}
		return rtn;
	}
}
