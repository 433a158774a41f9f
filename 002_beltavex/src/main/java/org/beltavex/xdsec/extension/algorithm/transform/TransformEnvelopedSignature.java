package org.beltavex.xdsec.extension.algorithm.transform;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.HelperNodeList;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Enveloped signature transform: removes the ds:Signature element that holds the
 * transform, with all its descendants, from the node-set.
 */
public class TransformEnvelopedSignature extends TransformAlgorithm {
	public DataObject transform(DataObject input, Element sig)
			throws TransformationException {
		// A single node is handed to toNodeset together with sig, so the removal happens there.
		if (input.getType().equals(Constant.DAT_TYPE_NODE)) {
			return new DataObject(XMLUtils.toNodeset(input.getDataNode(), sig, false));
		}
		if (!input.getType().equals(Constant.DAT_TYPE_NODELIST)) {
			// Any other input type, such as octets, is rejected rather than parsed.
			throw new TransformationException("Enveloped Signature Transform");
		}
		NodeList nodes = input.getNodeList();
		HelperNodeList result = new HelperNodeList();
		// Kept nodes stay in their input order.
		for (int i = 0; i < nodes.getLength(); i++) {
			if (!isInSignature(nodes.item(i), sig)) {
				result.appendChild(nodes.item(i));
			}
		}
		return new DataObject(result);
	}

	// attribute and namespace nodes have no parent, so their owner element is walked up from
	private static boolean isInSignature(Node node, Element sig) {
		Node n = (node.getNodeType() == Node.ATTRIBUTE_NODE) ? ((Attr) node).getOwnerElement() : node;
		// A node is dropped when it is sig or has sig as an ancestor. With a null sig, nothing is
		// dropped.
		for (; n != null; n = n.getParentNode()) {
			if (n == sig) {
				return true;
			}
		}
		return false;
	}
}
