package org.beltavex.xdsec.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;

/**
 * Writes DOM nodes to strings and reads strings back to documents.
 */
public class DOMWriter {

	/**
	 * Serializes the node without an XML declaration; namespaces used by an element but
	 * declared on its ancestors are declared on it.
	 */
	public static String nodeToString(Node node) {
		Document doc = XMLUtils.getOwnerDocument(node);
		// The serializer comes from the node's own DOM implementation, which must support Load and
		// Save or the cast fails.
		LSSerializer serializer = ((DOMImplementationLS) doc.getImplementation()).createLSSerializer();
		serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
		return serializer.writeToString(node);
	}

	/**
	 * Parses the string, without resolving external entities.
	 */
	public static Document StringToDocument(String str, boolean namespaceAware) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(namespaceAware);
			// With both features off, external entities are not fetched while parsing.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(str)));
		} catch (Exception ex) {
			// Any failure, including a parser lacking these features, becomes
			// IllegalArgumentException carrying only the message, not the cause.
			throw new IllegalArgumentException("not a well-formed document: " + ex.getMessage());
		}
	}
}
