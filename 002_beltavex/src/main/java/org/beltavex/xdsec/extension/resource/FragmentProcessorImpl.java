/*
 * Resolves the fragment part of a reference URI against an XML document and returns the selected
 * nodes wrapped in a DataObject. process first obtains a Document: byte or stream data is parsed
 * with external entities turned off, and node data is used only if it is already a Document. It
 * then picks a selection by the fragment's form: empty, "#xpointer(...)" or a bare "#name". Both
 * ID-based forms go through getElementById, which tries the DOM ID lookup and then several
 * attribute-name XPath searches in a fixed order, and the chosen element's subtree is selected
 * with XPathAPI.
 */
package org.beltavex.xdsec.extension.resource;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.ResourceResolverException;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.Log;
import org.beltavex.xdsec.util.XMLUtils;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * <p/>
 * 用于处理DOM URI 片断引用的<code>FragmentProcessor</code>实现 <br>
 */
public class FragmentProcessorImpl implements FragmentProcessor {

	public DataObject process(DataObject data, String fragment)
			throws ResourceResolverException {
		Document doc = null;

		// Byte and stream data must be parsed into a DOM before any XPath can run on it; node data
		// skips parsing.
		if (data.getType().equals(Constant.DAT_TYPE_BYTE)
				|| data.getType().equals(Constant.DAT_TYPE_STREAM)) {
			// we have to parse bytes or input stream to a Document.
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				dbf.setNamespaceAware(true);
				dbf.setValidating(true);
				// 不解析外部实体
				dbf.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				dbf.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				// Do not load external DTDs: every external entity resolves to empty input
				db.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId,
							String systemId) {
						// Returning an empty reader rather than null stops the parser from opening
						// the entity's system or public identifier itself.
						return new InputSource(new StringReader(""));
					}
				});

				if (data.getType().equals(Constant.DAT_TYPE_STREAM)) {
					// A stream is read fully into bytes first and then parsed the same way as byte
					// data.
					doc = db.parse(new ByteArrayInputStream(JavaUtils
							.getBytesFromStream(data.getDataStream())));
				} else {
					doc = db.parse(new ByteArrayInputStream(data.getBytes()));
				}

			} catch (Exception ex) {
				// Any parser setup or parse failure is reported as a ResourceResolverException, so
				// callers see a single exception type.
				throw new ResourceResolverException("Unkown data type");
			}
		} else if (data.getType().equals(Constant.DAT_TYPE_NODE)) {
			Node node = data.getDataNode();

			// Only a whole Document is accepted; an Element or any other node kind is rejected.
			if (!(node instanceof Document)) {
				throw new ResourceResolverException("Unkown data type");
			}

			doc = (Document) node;
		}

		NodeList resultNodes = null;

		// An empty fragment selects the whole document without comments. An XPointer fragment is
		// passed on without its '#', so "#xpointer(/)" becomes "xpointer(/)", and any other
		// "#name" is treated as a bare ID. A non-empty fragment without a leading '#' leaves the
		// node list null, and that null is wrapped as is.
		if (fragment.equals("")) {
			resultNodes = processNullId(doc);
		} else if (fragment.startsWith("#xpointer(")) {
			String idExpr = fragment.substring(1);
			resultNodes = processXPointer(doc, idExpr);
		} else if (fragment.startsWith("#")) {
			String idExpr = fragment.substring(1);
			resultNodes = processBarenameId(doc, idExpr);
		}

		DataObject result = new DataObject(resultNodes);

		return result;
	}

	protected NodeList processNullId(Document doc)
			throws ResourceResolverException {
		NodeList resultNodes = null;
		Log.setStartTime("processNullId");

		try {
			// The union picks every node, every attribute and every namespace node in the
			// document, and the predicate then drops comment nodes.
			resultNodes = XPathAPI
					.selectNodeList(doc,
							"(//. | //@* | //namespace::*)[not(self::comment())]");
		} catch (javax.xml.transform.TransformerException ex) {
			throw new ResourceResolverException("generic.EmptyMessage");
		}

		Log.setEndTime("processNullId");
		return resultNodes;
	}

	protected NodeList processBarenameId(Document doc, String idExpr)
			throws ResourceResolverException {
		// When no element carries the ID, the result is null rather than an empty list.
		Element selectedElem = getElementById(doc, idExpr);
		NodeList resultNodes = null;

		if (selectedElem != null) {
			try {
				// This is the same union as for the empty fragment, but rooted at the chosen
				// element, so only its subtree (the element included) is returned, without
				// comments.
				resultNodes = XPathAPI
						.selectNodeList(
								selectedElem,
								"(.//. | .//@* | .//namespace::*)[not(self::comment())]");
			} catch (javax.xml.transform.TransformerException ex) {
				throw new ResourceResolverException("generic.EmptyMessage");
			}
		}

		return resultNodes;
	}

	public NodeList processXPointer(Document doc, String xpointer)
			throws ResourceResolverException {
		NodeList resultNodes = null;

		// Unlike the bare-name and empty cases, both XPointer forms keep comment nodes; any other
		// XPointer expression returns null.
		if (isXPointerSlash(xpointer)) {
			// we have slash
			try {
				resultNodes = XPathAPI.selectNodeList(doc,
						"(//. | //@* | //namespace::*)");
			} catch (javax.xml.transform.TransformerException ex) {
				throw new ResourceResolverException("generic.EmptyMessage");
			}
		} else if (isXPointerId(xpointer)) {
			String id = getXPointerId(xpointer);
			Element selectedElem = getElementById(doc, id);

			if (selectedElem != null) {
				try {
					resultNodes = XPathAPI.selectNodeList(selectedElem,
							"(.//. | .//@* | .//namespace::*)");
				} catch (javax.xml.transform.TransformerException ex) {
					throw new ResourceResolverException("generic.EmptyMessage");
				}
			}
		}

		return resultNodes;
	}

	private boolean isXPointerSlash(String idExpr) {
		if (idExpr.equals("xpointer(/)")) {
			return true;
		}

		return false;
	}

	private boolean isXPointerId(String idExpr) {
		// Example: "xpointer(id('KI'))" loses its 12-character prefix and its 2-character suffix,
		// leaving "'KI'". It passes because it starts and ends with the same kind of quote. Both
		// quote kinds are accepted, but a mixed pair such as 'KI" is not.
		if (idExpr.startsWith("xpointer(id(") && idExpr.endsWith("))")) {
			String idPlusDelim = idExpr.substring("xpointer(id(".length(),
					idExpr.length() - "))".length());

			if (((idPlusDelim.charAt(0) == '"') && (idPlusDelim
					.charAt(idPlusDelim.length() - 1) == '"'))
					|| ((idPlusDelim.charAt(0) == '\'') && (idPlusDelim
							.charAt(idPlusDelim.length() - 1) == '\''))) {
				// ok we have a quotation mark at the begin and the end
				return true;
			}
		}

		return false;
	}

	/**
	 * This repeats the checks of isXPointerId and then strips one quote from each end, so "'KI'"
	 * yields KI. It returns null when the checks fail.
	 */
	private String getXPointerId(String idExpr) {
		if (idExpr.startsWith("xpointer(id(") && idExpr.endsWith("))")) {
			String idPlusDelim = idExpr.substring("xpointer(id(".length(),
					idExpr.length() - "))".length());

			if (((idPlusDelim.charAt(0) == '"') && (idPlusDelim
					.charAt(idPlusDelim.length() - 1) == '"'))
					|| ((idPlusDelim.charAt(0) == '\'') && (idPlusDelim
							.charAt(idPlusDelim.length() - 1) == '\''))) {
				// ok we have a quotation mark at the begin and the end
				return idPlusDelim.substring(1, idPlusDelim.length() - 1);
			}
		}

		return null;
	}

	public static Element getElementById(Document doc, String id) {
		Element result = null;

		result = getElementByIdType(doc, id);

		if (result != null) {
			return result;
		}

		// 含单引号的ID会破坏下面XPath表达式中的字面量
		if (id != null && id.indexOf('\'') >= 0) {
			return null;
		}
		result = getElementByIdInDSNamespace(doc, id);

		if (result != null) {
			return result;
		}
		result = getElementByIdInSOAPSignatureNamespace(doc, id);

		if (result != null) {
			return result;
		}
		result = getElementByIdInWSUNamespace(doc, id);

		if (result != null) {
			return result;
		}
		result = getElementByIdUnsafeMatchByIdName(doc, id);

		if (result != null) {
			return result;
		}
		return null;
	}

	private static Element getElementByIdType(Document doc, String id) {
		return doc.getElementById(id);
	}

	private static Element getElementByIdInDSNamespace(Document doc, String id) {
		try {
			// This context element supplies the namespace binding for the "ds" prefix used in the
			// expression.
			Element nscontext = XMLUtils.createDSctx(doc, "ds");
			Element element = (Element) XPathAPI.selectSingleNode(doc,
					"//ds:*[@Id='" + id + "']", nscontext);

			return element;
		} catch (TransformerException ex) {
			return null;
		}
	}

	private static Element getElementByIdInSOAPSignatureNamespace(
			Document doc, String id) {
		try {
			// The prefix passed here must match the one written into the expression below.
			Element nscontext = XMLUtils.createXSecCtx(doc, "SOAP-SEC",
					"http://schemas.xmlsoap.org/soap/security/2000-12");
			Element element = (Element) XPathAPI.selectSingleNode(doc,
					"//*[@SOAP-SEC:id='" + id + "']", nscontext);

			return element;
		} catch (TransformerException ex) {
			return null;
		}
	}

	private static Element getElementByIdInWSUNamespace(Document doc, String id) {
		try {
			Element nscontext = XMLUtils.createXSecCtx(doc, "wsu",
					"http://schemas.xmlsoap.org/ws/2002/07/utility");
			Element element = (Element) XPathAPI.selectSingleNode(doc,
					"//*[@wsu:Id='" + id + "']", nscontext);

			return element;
		} catch (TransformerException ex) {
			return null;
		}
	}

	private static Element getElementByIdUnsafeMatchByIdName(Document doc,
			String id) {
		try {
			// Attribute spellings are tried in the order Id, ID, id, iD, with no namespace check.
			// The first spelling that matches anywhere wins, even if a later spelling names a
			// different element.
			Element element_Id = (Element) XPathAPI.selectSingleNode(doc,
					"//*[@Id='" + id + "']");

			if (element_Id != null) {
				return element_Id;
			}
			Element element_ID = (Element) XPathAPI.selectSingleNode(doc,
					"//*[@ID='" + id + "']");

			if (element_ID != null) {
				return element_ID;
			}
			Element element_id = (Element) XPathAPI.selectSingleNode(doc,
					"//*[@id='" + id + "']");

			if (element_id != null) {
				return element_id;
			}
			Element element_iD = (Element) XPathAPI.selectSingleNode(doc,
					"//*[@iD='" + id + "']");

			if (element_iD != null) {
				return element_iD;
			}
		} catch (TransformerException ex) {
			return null;
		}

		return null;
	}
}
