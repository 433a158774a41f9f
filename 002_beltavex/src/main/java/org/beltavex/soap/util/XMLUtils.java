package org.beltavex.soap.util;

import java.io.File;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.beltavex.soap.soapsec.Constants;
import org.beltavex.xdsec.extension.resource.FragmentProcessorImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers for the SOAP engine: parsing, building, searching and
 * serializing XML.
 */
public class XMLUtils {

	/**
	 * Returns a new namespace-aware DocumentBuilder.
	 */
	public static DocumentBuilder getDOMBuilder()
		throws ParserConfigurationException {
		// Each call makes its own builder, so callers never share one.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, getLocalName and getNamespaceURI return null, and the ByNS
		// and local-name searches below would match nothing.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}

	/**
	 * Returns a new empty Document.
	 */
	public static Document createDocument()
		throws ParserConfigurationException {
		return getDOMBuilder().newDocument();
	}

	/**
	 * Parses the given file and returns its root element, or null if the
	 * file cannot be read or parsed.
	 */
	public static Element getElementFromFile(String fileName) {
		try {
			return getDOMBuilder().parse(new File(fileName))
				.getDocumentElement();
		} catch (Exception ex) {
			// Any failure gives null, so a missing file and a malformed one look the same to the
			// caller.
			return null;
		}
	}

	/**
	 * Returns the prefix of a qualified name, or null if it has none.
	 */
	public static String getPrefixFromQName(String qname) {
		// Only the first colon splits: "a:b:c" gives prefix "a". A null qname gives null.
		int index = qname == null ? -1 : qname.indexOf(':');
		return index < 0 ? null : qname.substring(0, index);
	}

	/**
	 * Returns the part of a qualified name after the prefix, or the whole
	 * name if it has no prefix.
	 */
	public static String getLocalPartFromQName(String qname) {
		int index = qname == null ? -1 : qname.indexOf(':');
		// A null qname comes back as null; "a:b:c" gives "b:c".
		return index < 0 ? qname : qname.substring(index + 1);
	}

	/**
	 * Returns the namespace bound to the prefix on the element or its
	 * ancestors. A null prefix stands for the default namespace, which is ""
	 * when undeclared; an undeclared prefix gives null.
	 */
	public static String getNamespaceByPrefix(Element element, String prefix) {
		// A null prefix is passed on as "", the form used here for the default namespace.
		return org.beltavex.xdsec.util.XMLUtils.getNamespaceForPrefix(
			prefix == null ? "" : prefix, element);
	}

	/**
	 * Returns the child elements of the node (an element or a document) with
	 * the given namespace and local name, in document order; the Vector is
	 * empty when there are none.
	 */
	public static Vector getChildElementsByNS(Node parent, String namespaceURI,
		String localName) {
		Vector result = new Vector();
		for (Node child = parent.getFirstChild(); child != null;
			child = child.getNextSibling()) {
			// namespaceURI and localName must be non-null. Elements in no namespace have a null
			// URI and so never match.
			if (child.getNodeType() == Node.ELEMENT_NODE
				&& localName.equals(child.getLocalName())
				&& namespaceURI.equals(child.getNamespaceURI())) {
				result.add(child);
			}
		}
		return result;
	}

	/**
	 * Returns all child elements of the node, in document order.
	 */
	public static Vector getAllChildElements(Node parent) {
		Vector result = new Vector();
		for (Node child = parent.getFirstChild(); child != null;
			child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				result.add(child);
			}
		}
		return result;
	}

	/**
	 * Returns the child elements whose tag name equals the given one, in
	 * document order.
	 */
	public static Element[] getChildElements(Element parent, String tagName) {
		Vector result = new Vector();
		for (Node child = parent.getFirstChild(); child != null;
			child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE
				&& (child.getNodeName().equals(tagName) || tagName.equals(child.getLocalName()))) {
				result.add(child);
			}
		}
		// The array is empty, never null, when nothing matches.
		return (Element[]) result.toArray(new Element[result.size()]);
	}

	/**
	 * Returns the first child element of the element, or null if it has none.
	 */
	public static Element getFirstChildElement(Element parent) {
		return org.beltavex.xdsec.util.XMLUtils.getFirstChildElement(parent);
	}

	/**
	 * Returns the element of the document whose wsu:Id or Id attribute has
	 * the given value, or null if there is none.
	 */
	public static Element getElementById(Document doc, String id) {
		return FragmentProcessorImpl.getElementById(doc, id);
	}

	/**
	 * Returns the wsu:Id attribute of the element, or null if it has none.
	 */
	public static String getElementWSUId(Element element) {
		String id = element.getAttributeNS(Constants.NS_URI_WSU,
			Constants.ATTR_WSU_ID);
		if (id.length() == 0) {
			// the attribute may have been set with setAttribute("wsu:Id", ...),
			// which gives it no namespace
			id = element.getAttribute(Constants.NS_PRE_WSU + ":"
				+ Constants.ATTR_WSU_ID);
		}
		// getAttributeNS gives "" for an absent attribute, so an attribute present with an empty
		// value is also reported as null.
		return id.length() == 0 ? null : id;
	}

	/**
	 * Returns the first non-empty text child of the element, or null.
	 */
	public static String getTextValueOfElement(Element element) {
		return org.beltavex.xdsec.util.XMLUtils.getTextValueOfElement(element);
	}

	/**
	 * Serializes the node as it is, without an XML declaration.
	 */
	public static String nodeToString(Node node) {
		return serialize(node, false);
	}

	/**
	 * Serializes the node with indentation, without an XML declaration.
	 */
	public static String nodeToPrettyString(Node node) {
		return serialize(node, true);
	}

	private static String serialize(Node node, boolean indent) {
		try {
			// A new Transformer is made for each call because Transformer instances are not
			// thread-safe.
			Transformer transformer =
				TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			if (indent) {
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				// This property is specific to the Apache-derived transformer; others may ignore
				// it and use their default indentation.
				transformer.setOutputProperty(
					"{http://xml.apache.org/xslt}indent-amount", "2");
			}
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException ex) {
			// Serialization failures become unchecked, so callers need no throws clause.
			throw new RuntimeException(ex);
		}
	}
}
