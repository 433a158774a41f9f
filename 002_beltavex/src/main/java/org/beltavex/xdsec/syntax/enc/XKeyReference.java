package org.beltavex.xdsec.syntax.enc;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A class for storing one &lt;KeyReference&gt; in a
 * &lt;ReferenceList&gt;. The actual data will be extracted to this
 * class from the &lt;ReferenceList&gt;element for future manipulation.
 * 
 * <p>
 * Use of this class to directly represent the
 * &lt;KeyReference&gt;element is unnecessary for this spec, and this
 * implementation should regard this class for internal use only.
 * </p>
 * 
 */
class XKeyReference {

	/**
	 * The URI associated with XKeyReference element.
	 */
	String uri;

	/**
	 * An optional list of Elements describing how this key reference was
	 * encrypted. It is possible that {@link #params} maybe null.
	 */
	NodeList params;

	/**
	 * Construct a key reference object.
	 */
	public XKeyReference(String uri, NodeList nodes) {
		this.uri = uri;
		params = nodes;
	}

	/**
	 * Set the URI for this object.
	 */
	public void setURI(String uri) {
		this.uri = uri;
	}

	/**
	 * Set other attached params for this object.
	 */
	public void setParams(NodeList nodes) {
		params = nodes;
	}

	/**
	 * Build the mapped &lt;KeyReference&gt;node according to the
	 * instance data.
	 * 
	 * @param doc
	 *            document object for the return element to be attached.
	 * @return Element object which represent the
	 *         &lt;KeyReference&gt;node.
	 */
	public Element toElement(Document doc) {
		Element el = XMLUtils.
				createElementInEncryptionSpace(doc, Constant.ENC_KEYREFERENCE_TAG);

		// The URI attribute is left out when uri is null.
		if (uri != null) {
			el.setAttribute("URI", uri);
		}

		// With no params the element holds just two line-break text nodes.
		el.appendChild(doc.createTextNode(Constant.X_CTRLF));

		if (params != null) {
			Node[] nodes = new Node[params.getLength()];
			for (int i = 0; i < nodes.length; i++) {
				nodes[i] = params.item(i);
			}
			for (int i = 0; i < nodes.length; i++) {
				// Nodes are moved here from their current parent; they were copied out of the
				// list first, so a live NodeList that shrinks skips none.
				el.appendChild(nodes[i]);
			}
		}

		el.appendChild(doc.createTextNode(Constant.X_CTRLF));

		return el;
	}
}
