package org.beltavex.xdsec.util;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformService;

import org.apache.xpath.NodeSet;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Canonical XML (inclusive C14N 1.0, with or without comments) of documents, subtrees and
 * XPath node-sets. The canonicalization itself is done by the JDK's JSR-105 provider; this
 * class hands it the node-set to output.
 */
public class XPathCanonicalizer {

	private static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

	/**
	 * Canonicalizes the whole document.
	 */
	public static byte[] serializeAll(Document doc, boolean withComments) {
		// A Document is not an element, so toNodeset adds no inherited namespace declarations here
		// and the set is just the document's subtree.
		return serializeSubset(toNodeset(doc, null, withComments), withComments);
	}

	public static void serializeAll(Document doc, boolean withComments, Writer wr) throws IOException {
		write(serializeAll(doc, withComments), wr);
	}

	/**
	 * Canonicalizes the subtree of the given node; an element keeps the namespaces in scope
	 * from its ancestors.
	 */
	public static byte[] serializeSubset(Node node, boolean withComments) {
		return serializeSubset(toNodeset(node, null, withComments), withComments);
	}

	public static void serializeSubset(Node node, boolean withComments, Writer wr) throws IOException {
		write(serializeSubset(node, withComments), wr);
	}

	/**
	 * Canonicalizes an XPath node-set. Xalan gives an inherited namespace node as the xmlns
	 * attribute of the ancestor that declares it; the JDK would write such an attribute of an
	 * element outside the set on its own, so it is left out, and the declaration is then
	 * rendered on the elements of the set it is in scope for.
	 */
	public static byte[] serializeSubset(NodeList nodeList, boolean withComments) {
		// Membership is collected in a first pass so the owner-element check below works whatever
		// order the list gives the nodes in.
		Set<Node> inSet = new HashSet<Node>();
		for (int i = 0; i < nodeList.getLength(); i++) {
			inSet.add(nodeList.item(i));
		}
		List<Node> nodes = new ArrayList<Node>();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node n = nodeList.item(i);
			// Non-attributes, ordinary attributes and xmlns attributes whose owner element is
			// itself in the set are kept; any other xmlns attribute is dropped.
			if (n.getNodeType() != Node.ATTRIBUTE_NODE || !XMLNS_URI.equals(n.getNamespaceURI())
					|| inSet.contains(((Attr) n).getOwnerElement())) {
				nodes.add(n);
			}
		}
		// The lambda returns a new iterator on each call, so the provider may iterate the set more
		// than once.
		NodeSetData<Node> data = nodes::iterator;
		try {
			TransformService c14n = TransformService.getInstance(withComments
					? CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS
					: CanonicalizationMethod.INCLUSIVE, "DOM");
			// Inclusive C14N takes no parameters, so the transform is initialised with null.
			c14n.init(null);
			OctetStreamData out = (OctetStreamData) c14n.transform(data, null);
			return JavaUtils.getBytesFromStream(out.getOctetStream());
		} catch (Exception ex) {
			// Every provider or stream exception reaches callers as an unchecked
			// IllegalStateException, with the cause attached.
			throw new IllegalStateException("Canonicalization failed: " + ex, ex);
		}
	}

	public static void serializeSubset(NodeList nodeList, boolean withComments, Writer wr) throws IOException {
		write(serializeSubset(nodeList, withComments), wr);
	}

	/**
	 * Converts a node and all its descendants, less the subtree of exceptedNode, to a
	 * node-set: elements with their attributes, and the namespace declarations in scope
	 * from the ancestors of the node. Comments only if withComments.
	 */
	public static NodeList toNodeset(Node node, Node exceptedNode, boolean withComments) {
		NodeSet result = new NodeSet();
		List<String> prefixes = new ArrayList<String>();
		// This walks from the node up through its element ancestors and stops at the Document.
		// Because the nearest declaration of a prefix is recorded first, an outer declaration of
		// the same prefix is ignored. The node's own declarations only claim their prefix here;
		// they enter the set as its attributes in addSubtree.
		for (Node n = node; n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
			NamedNodeMap attrs = n.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Attr a = (Attr) attrs.item(i);
				if (XMLNS_URI.equals(a.getNamespaceURI()) && !prefixes.contains(a.getLocalName())) {
					prefixes.add(a.getLocalName());
					// xmlns="" undeclares, as no namespace node does
					if (n != node && a.getValue().length() > 0) {
						result.addNode(a);
					}
				}
			}
		}
		addSubtree(result, node, exceptedNode, withComments);
		return result;
	}

	private static void addSubtree(NodeSet result, Node node, Node exceptedNode, boolean withComments) {
		// Returning here drops the excepted node and all its descendants. Without comments,
		// comment nodes are dropped as well.
		if (node == exceptedNode || (!withComments && node.getNodeType() == Node.COMMENT_NODE)) {
			return;
		}
		result.addNode(node);
		NamedNodeMap attrs = node.getAttributes();
		// getAttributes is null for anything but an element, so the guard sits in the loop
		// condition.
		for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
			result.addNode(attrs.item(i));
		}
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			addSubtree(result, c, exceptedNode, withComments);
		}
	}

	private static void write(byte[] bytes, Writer wr) throws IOException {
		// The canonical bytes are UTF-8, so they are decoded as UTF-8 before being written as
		// characters.
		wr.write(new String(bytes, "UTF-8"));
	}
}
