package org.beltavex.xdsec.syntax.enc;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A class for storing one "DataReference" in a "ReferenceList". The
 * actual data will be extracted to this class from the "ReferenceList"
 * element for future manipulation.
 * 
 * <p>
 * Use of this class to directly represent the
 * &lt;DataReference&gt;element is unnecessary for this spec, and this
 * implementation should regard this class for internal use only.
 * </p>
 */
class XDataReference {
	/**
	 * The URI associated with this DataReference element.
	 */
	String uri;

	/**
	 * An optional list of Elements describing how this dataReference was
	 * encrypted. It is possible this {@link #params}may be null.
	 */
	NodeList params;

	/**
	 * Construct a data reference object.
	 */
	public XDataReference(String uri, NodeList nodes) {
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
	 * Build the mapped <DataReference> node according to the instance
	 * data.
	 * 
	 * @param doc
	 *            document object for the return element to be attached.
	 * @return Element object which represent the
	 *         &lt;DataReference&gt;node.
	 */
	public Element toElement(Document doc) {
		Element dataref = XMLUtils.
				createElementInEncryptionSpace(doc,
						Constant.ENC_DATAREFERENCE_TAG);

		// The attribute is always set, even when uri is null, unlike KeyReference, which skips a
		// null URI.
		dataref.setAttribute("URI", uri);

		// The given nodes are wrapped in a Transforms element inside the DataReference.
		if (params != null) {
			Element el = XMLUtils.createElementInEncryptionSpace(doc,
					Constant.TAG_TRANSFORMS_NAME);
			Node[] nodes = new Node[params.getLength()];
			for (int i = 0; i < nodes.length; i++) {
				nodes[i] = params.item(i);
			}
			for (int i = 0; i < nodes.length; i++) {
				// Each node gets a line break before and after it, so neighbouring nodes are
				// separated by two breaks.
				el.appendChild(doc.createTextNode(Constant.X_CTRLF));
				// Appending moves each node into this element; the nodes were copied out of the
				// list first, so a live NodeList that shrinks skips none.
				el.appendChild(nodes[i]);
				el.appendChild(doc.createTextNode(Constant.X_CTRLF));
			}
			dataref.appendChild(el);
		}

		return dataref;
	}

}
