package org.beltavex.xdsec.util;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A NodeList the transforms fill with the nodes of their output node-set.
 */
public class HelperNodeList implements NodeList {
	ArrayList nodes = new ArrayList();

	public void appendChild(Node node) {
		// Duplicates and nulls are kept as given.
		nodes.add(node);
	}

	public Node item(int index) {
		// An out-of-range index gives null, as NodeList requires, rather than throwing.
		return (index < 0 || index >= nodes.size()) ? null : (Node) nodes.get(index);
	}

	public int getLength() {
		return nodes.size();
	}
}
