/*
 * Static helpers for XML signature and encryption code working on a DOM tree. They build and check
 * elements in the signature and encryption namespaces, convert between positive big integers and
 * base64 element text, and find namespaces by walking up to xmlns declarations. Sibling and child
 * lookups see through entity reference nodes, and the element searches are built on those lookups.
 * Other helpers parse streams into DOM trees and pass canonicalization to XPathCanonicalizer. The
 * only static state is a read-only table of node-type names, so calls need no set order.
 */
package org.beltavex.xdsec.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.math.BigInteger;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.beltavex.xdsec.core.exception.XMLSecurityException;
import org.beltavex.xdsec.core.exception.XMLSignatureException;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class XMLUtils {
	/**
	 * Indexed by DOM node type constant, which runs from 1 (ELEMENT_NODE) to 12 (NOTATION_NODE),
	 * so slot 0 is an unused empty placeholder.
	 */
	private static String[] nodeTypeString = {"", "ELEMENT", "ATTRIBUTE", "TEXT_NODE", "CDATA_SECTION",
			"ENTITY_REFERENCE", "ENTITY", "PROCESSING_INSTRUCTION", "COMMENT", "DOCUMENT", "DOCUMENT_TYPE",
			"DOCUMENT_FRAGMENT", "NOTATION"};

	public static String getNodeTypeString(short nodeType) {
		// Only 1..12 index the table; 0, negative or larger values give "". For example
		// Node.COMMENT_NODE, which is 8, gives "COMMENT".
		if (nodeType>0 && nodeType<13) {
			return nodeTypeString[ (int) nodeType];
		} else return "";
	}
	public static String getNodeTypeString(Node n) {
		return getNodeTypeString(n.getNodeType());
	}

	/**
	 * Returns the chain of element ancestors of the given element, nearest first,
	 * or null if the given node is not an element.
	 * @param ctxNode
	 * @return
	 */
    public static Vector getAncestorElements(Node ctxNode) {
            // Only elements have element ancestors here; attributes, text and other nodes give
            // null rather than an empty vector.
            if (ctxNode.getNodeType()!=Node.ELEMENT_NODE) {
                    return null;
            }
            Vector ancestorVector=new Vector();
            Node parent=ctxNode;
            // Stops at the first ancestor that is not an element, normally the Document node, so
            // the document is never included. For <a><b><c/></b></a>, starting from c gives [b,
            // a].
            while ( (parent=parent.getParentNode()) != null ) {
                    if (parent.getNodeType() != Node.ELEMENT_NODE) break;
                    ancestorVector.add(parent);
            }
            ancestorVector.trimToSize();
            return ancestorVector;
    }

	public static Attr createAttr(Document doc, String QName, String Value, String NamespaceURI) {
		Attr attr = null;
		// A null or empty namespace selects a DOM Level 1 attribute with no namespace; otherwise
		// the qualified name is bound to the given URI.
		if (NamespaceURI != null && NamespaceURI.length() > 0) {
			attr = doc.createAttributeNS(NamespaceURI, QName);
		} else {
			attr = doc.createAttribute(QName);
		}
		// The value becomes a text child of the attribute. The attribute is returned unattached,
		// and the caller must add it to an element.
		attr.appendChild(doc.createTextNode(Value));
		return attr;
	}

	public static void setAttr(Element elem, String QName, String Value) {
		Document doc = elem.getOwnerDocument();
		// The attribute is always put in the signature namespace. setAttributeNodeNS replaces any
		// existing attribute with the same namespace and local name on the element.
		Attr attr = doc.createAttributeNS(Constant.NS_XMLDSIG_NAME, QName);
		attr.appendChild(doc.createTextNode(Value));
		elem.setAttributeNodeNS(attr);
	}

	/**
	 * Creates an element holding the base64 form of a positive BigInteger,
	 * without leading zero bytes.
	 */
	public static Element createElementFromBigint(Document doc, String elementName, BigInteger bigInteger)
			throws XMLSignatureException {
		Element element = doc.createElementNS(Constant.NS_XMLDSIG_NAME,
			new StringBuffer().
				append(Constant.PREFIX_SIGNATURE).
				append(":").
				append(elementName).toString()
		);
		// Only strictly positive values are accepted, because the encoding below stores an
		// unsigned magnitude with no sign.
		if (bigInteger.signum() != 1) {
			throw new XMLSignatureException("signature.Util.BignumNonPositive");
		}
		byte[] byteRepresentation = bigInteger.toByteArray();
		// toByteArray is two's complement, so a positive value whose top bit is set gets a leading
		// 0x00 sign byte. For 255 it gives {0x00, 0xFF}; stripping leaves {0xFF}, which encodes to
		// "/w==". The loop ends because a positive value has at least one nonzero byte.
		while (byteRepresentation[0] == 0) {
			byte[] oldByteRepresentation = byteRepresentation;
			byteRepresentation = new byte[oldByteRepresentation.length - 1];
			System.arraycopy(oldByteRepresentation, 1, byteRepresentation, 0, oldByteRepresentation.length - 1);
		}
		Text text = doc.createTextNode(JavaUtils.Base64Encode(byteRepresentation));
		element.appendChild(text);
		return element;
	}

	public static BigInteger getBigintFromElement(Element element) throws XMLSignatureException {
		// Exactly one child is needed. No children at all also fails with the TooManyChilds key.
		if (element.getChildNodes().getLength() != 1) {
			throw new XMLSignatureException("signature.Util.TooManyChilds");
		}
		Node child = element.getFirstChild();
		// The type test is exact, so a CDATA section child fails with NonTextNode even though it
		// holds text.
		if (child != null && child.getNodeType() == Node.TEXT_NODE) {
			Text text = (Text) child;
			String textData = text.getData();
			byte[] magnitude = JavaUtils.Base64Decode(textData);
			// Signum 1 reads the decoded bytes as an unsigned magnitude, which matches
			// createElementFromBigint after its leading zeros are stripped.
			return new BigInteger(1, magnitude);
		}
		throw new XMLSignatureException("signature.Util.NonTextNode");
	}

	/**
	 * Same single-text-child rule as getBigintFromElement, but it returns the raw decoded bytes.
	 */
	public static byte[] getBytesFromElement(Element element) throws XMLSignatureException {
		if (element.getChildNodes().getLength() != 1) {
			throw new XMLSignatureException("signature.Util.TooManyChilds");
		}
		Node child = element.getFirstChild();
		if (child != null && child.getNodeType() == Node.TEXT_NODE) {
			Text text = (Text) child;
			String textData = text.getData();
			return JavaUtils.Base64Decode(textData);
		}
		throw new XMLSignatureException("signature.Util.NonTextNode");
	}

	public static Element createElementInSignatureSpace(Document doc, String elementName) {
		if (doc == null) {
			throw new RuntimeException("Document is null");
		}
		String ds = "ds";
		// The prefix is the fixed "ds", so this branch creates every element as ds:elementName in
		// the signature namespace.
		if (ds != null && ds.length() != 0) {
			Element element = doc.createElementNS(Constant.NS_XMLDSIG_NAME,
				new StringBuffer().
					append(ds).
					append(":").
					append(elementName).toString()
			);
			return element;
		}
		Element element = doc.createElementNS(Constant.NS_XMLDSIG_NAME, elementName);
		element.setAttribute("xmlns", Constant.NS_XMLDSIG_NAME);
		return element;
	}

	public static Element createElementInEncryptionSpace(Document doc, String elementName) {
		if (doc == null) {
			throw new RuntimeException("Document is null");
		}
		String xenc = "xenc";
		// The prefix is the fixed "xenc", so this branch creates every element as xenc:elementName
		// in the encryption namespace.
		if (xenc != null && xenc.length() != 0) {
			Element element = doc.createElementNS(Constant.NS_XMLENC_NAME,
				new StringBuffer().
					append(xenc).
					append(":").
					append(elementName).toString()
			);
			return element;
		}
		Element element = doc.createElementNS(Constant.NS_XMLENC_NAME, elementName);
		element.setAttribute("xmlns", Constant.NS_XMLDSIG_NAME);
		return element;
	}

	/**
	 * Matches on the DOM namespace URI and local name, not on the prefix, so an element in the
	 * signature namespace matches whatever prefix it was written with.
	 */
	public static boolean elementIsInSignatureSpace(Element element, String localName) {
		if (element == null) return false;
		if (element.getNamespaceURI() == null) return false;
		if (!element.getNamespaceURI().equals(Constant.NS_XMLDSIG_NAME)) return false;
		if (!element.getLocalName().equals(localName)) return false;
		return true;
	}

	public static boolean elementIsInEncryptionSpace(Element element, String localName) {
		if (element == null) return false;
		if (element.getNamespaceURI() == null) return false;
		if (!element.getNamespaceURI().equals(Constant.NS_XMLENC_NAME)) return false;
		if (!element.getLocalName().equals(localName)) return false;
		return true;
	}

	public static void guaranteeThatElementInSignatureSpace(Element element, String localName)
			throws XMLSignatureException {
		if (element == null) {
			Object[] exArgs = {localName, null};
			throw new XMLSignatureException("xml.WrongElement", exArgs);
		}
		// A null or empty localName never passes and always leads to the exception. The exception
		// arguments are the expected name and the actual local name.
		if (localName != null && !localName.equals("") && elementIsInSignatureSpace(element, localName)) {
			return;
		}
		Object[] exArgs = {localName, element.getLocalName()};
		throw new XMLSignatureException("xml.WrongElement", exArgs);
	}

	public static void guaranteeThatElementInEncryptionSpace(Element element, String localName)
			throws XMLSecurityException {
		if (element == null) {
			Object[] exArgs = {localName, null};
			throw new XMLSecurityException("xml.WrongElement", exArgs);
		}
		if (localName != null && !localName.equals("") && elementIsInEncryptionSpace(element, localName)) {
			return;
		}
		Object[] exArgs = {localName, element.getLocalName()};
		throw new XMLSecurityException("xml.WrongElement", exArgs);
	}

	public static Document getOwnerDocument(Node node) {
		// DOM returns null from getOwnerDocument on a Document itself, so a Document node is
		// returned as its own owner.
		if (node.getNodeType() == Node.DOCUMENT_NODE) {
			return (Document) node;
		}
		return node.getOwnerDocument();
	}
	
        /**
         * 
         * @param doc document that creates the element
         * @param name local name of the element wanted
         * @param text text content of the new element
         * @return
         */
        public static Element createTextElementInSig(Document doc, String name, String text) {
        	String ds = "ds";
			// The element is always qualified with the "ds" prefix, and the text is its only
			// child.
			Element el = doc.createElementNS(Constant.NS_XMLDSIG_NAME,
				new StringBuffer().
					append(ds).
					append(":").
					append(name).toString()
			);
			el.appendChild(doc.createTextNode(text));
			return el;
        }

        public static Element createTextElementInEnc(Document doc, String name, String text) {
        	String xenc = "xenc";
			// Same as createTextElementInSig but in the encryption namespace with the "xenc"
			// prefix.
			Element el = doc.createElementNS(Constant.NS_XMLENC_NAME,
				new StringBuffer().
					append(xenc).
					append(":").
					append(name).toString()
			);
			el.appendChild(doc.createTextNode(text));
			return el;
        }
        
    /**
     * sets the text value of an element, (not attribute) by creating a TextNode
     * @param parent
     * @param txt
     */
    public static void setTextValue(Element parent, String txt) {
        Node p=parent.getFirstChild();
        Node q = null;
        while ( p != null ) {
            // The next sibling is saved before any removal, because a removed node loses its
            // sibling links and the walk would stop there.
            q=p; p=p.getNextSibling();
            // Only plain TEXT_NODE children are removed. Elements, comments and CDATA sections
            // stay, and the new text is appended after them.
            if(q.getNodeType() == Node.TEXT_NODE) parent.removeChild( q );        //If we are creating this then replace any existing Text nodes.
        }
        Document doc = parent.getOwnerDocument();
        parent.appendChild(doc.createTextNode(txt));
    }

    public static Element getFirstChildElementByName(Element parent, String childName) {
        // getElementsByTagName searches all descendants in document order by qualified tag name,
        // so the match may be deeper than a direct child.
        NodeList nodes = parent.getElementsByTagName(childName);
        if ( nodes == null ) return null;
        return (Element) nodes.item(0);
    }

    public static String getTextValueOfElement(Element el) {
        NodeList   nl = el.getChildNodes();
        Node node = null;
        /** Cycle through children and catch the value of the first one that is a TextNode.
         */
        for ( int i = 0 ; i < nl.getLength(); i++ ){
            node = nl.item(i);
                // CDATA sections implement Text, so they match here too. Empty text nodes are
                // skipped, and null means no non-empty text child exists.
                if( (node instanceof org.w3c.dom.Text)
                         && (node.getNodeValue().length() > 0 ) ){
                                return node.getNodeValue();
                        }
        }
        return null;
    }
    /** Recurse up the tree until the declaration of the prefix is found. */
    public static String getNamespaceForPrefix(String prefix, Node current) {
        if (prefix.equals("xml"))return "http://www.w3.org/2000/xmlns/";
        if (prefix.equals("xmlns"))return prefix;
        // The empty prefix means the default namespace, declared by a plain xmlns attribute; any
        // other prefix is declared as xmlns:prefix.
        String attributeName = prefix.length()==0?"xmlns":"xmlns:"+prefix;
        Node node=current;
        do {
            // Only elements reach this point (the start node, then parents checked below), so the
            // cast is valid once the node has attributes.
            if (node.getAttributes().getLength() != 0) {
                Node attr = ((Element) node).getAttributeNode(attributeName);
                if (attr != null)return attr.getNodeValue();
            }
            // Entity reference nodes between an element and its parent are skipped, so
            // declarations are looked up on real element ancestors only.
            while (true) {
                node=node.getParentNode();
                if (node == null)break;
                int type=node.getNodeType();
                if (type != Node.ENTITY_REFERENCE_NODE)break;
            }
            if ((node == null ) || (node.getNodeType() != Node.ELEMENT_NODE))
                return attributeName == "xmlns"?"":null;
        } while (node != null);
        return null;
    }

    /**
     * @param el element we are looking for evaluate its namespace.
     * @return namespace or null if it doesn't have a namespace
     **/
    public static String getNamespace(Element el) {
    String uri;
    String name=el.getNodeName();
    int index=name.indexOf(':');
    // The prefix is the text before the first colon; a name with no colon, or one starting with a
    // colon, uses the default namespace.
    String prefix=index>0?name.substring(0, index):"";
    uri=getNamespaceForPrefix(prefix, el);
    // Both a missing declaration and an empty default-namespace value are reported as null.
    return uri==null || uri.length()==0?null:uri;
    }

    /**
     * returns local part of name of element name, that is after the: if there is one
     * @param el
     * @return
     */
    public static String getLocalPart(Element el) {
    String name=el.getNodeName();
    int index=name.indexOf(':');
    // Names with no colon come back as they are; otherwise the text after the first colon is
    // interned.
    return index<0?name:name.substring(index+1).intern();
    }

    /**
     * @param node element we are looking for a sibling of.
     * @return node or null....
     */
    public static Node getPreviousSibling2(Node node) {
    Node ret=node.getPreviousSibling();
    if(ret != null){
        // A previous sibling that is an entity reference is entered from its end, so the result is
        // the last real node inside it. An empty entity reference is passed over by recursing to
        // its own previous sibling.
        while(ret.getNodeType ()==Node.ENTITY_REFERENCE_NODE ){
        Node n=ret.getLastChild();
        if (n == null){
            ret=getPreviousSibling2(ret);
            break;
        }
        ret=n;
        }
        return ret;
    }
    Node parent=node.getParentNode();
    if(parent == null)
        return null;
    else
        if( parent.getNodeType ()==Node.ENTITY_REFERENCE_NODE )
        ret=getPreviousSibling2(parent);
        return ret;
    }



    /**
     * @param node element we are looking for a sibling of.
     * @return node or null....
     */

        public static Node getNextSibling2(Node node){
            Node ret = node.getNextSibling();

            if (ret != null) {

                // Mirrors getPreviousSibling2: an entity reference sibling is entered at its first
                // child, and an empty one is passed over by recursing forward.
                while (ret.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
                    Node n = ret.getFirstChild();

                    if (n == null) {
                        ret = XMLUtils.getNextSibling2(ret);
                        break;
                    }

                    ret = n;
                }

                return ret;
            }

            Node parent = node.getParentNode();

            if (parent == null)
                return null;
            else
                if (parent.getNodeType() == Node.ENTITY_REFERENCE_NODE)
                    ret = XMLUtils.getNextSibling2(parent);
                return ret;
        }
    /**
     * @param node
     * @return node or null....
     */
        public static Node getFirstChild2(Node node) {
            Node ret = node.getFirstChild();

            // Entity references at the front are entered until a real node is found; an empty one
            // leads on to whatever follows it through getNextSibling2.
            while ((ret != null)
                    && (ret.getNodeType() == Node.ENTITY_REFERENCE_NODE)) {
                Node n = ret.getFirstChild();
                if (n == null) {
                    ret = XMLUtils.getNextSibling2(ret);
                    break;
                }
                ret = n;
            }
            return ret;
        }
        /**
     * @param node
     * @return node or null....
     */
    public static Node getLastChild2(Node node) {
    Node ret=node.getLastChild();
    // Works backwards like getFirstChild2 works forwards: it enters entity references from their
    // last child and falls back to getPreviousSibling2 when one is empty.
    while(ret != null){
        if(ret.getNodeType ()!=Node.ENTITY_REFERENCE_NODE)
        return ret;
        Node n=ret.getLastChild();
        if (n == null){
        ret=getPreviousSibling2(ret);
        break;
        }
        ret=n;
     }
     return ret;
    }
       /**
     * Returns the next sibling element of the parameter El.
     *
     * @param  element Element - we are looking for its next element sibling.
     * @return the Sibling element or null if there aren't any.
     */
        public static Element getNextElement(Node element) {
            Node sibling = element;
            do {
                // Because getNextSibling2 is used, elements inside entity references count as
                // siblings, and text, comments and other non-element nodes are skipped.
                sibling = XMLUtils.getNextSibling2(sibling);
                if ((sibling == null) || (sibling.getNodeType() == Node.ELEMENT_NODE)) {
                    break;
                }
            } while (sibling != null);
            return (Element )sibling;
        }
    /**
     * Return the 1st Child of type element of the parent element.
     * @param parent - element looking for a child element
     * @return the element or null if there isn't such. <br>
    */
    public static Element getFirstChildElement(Node parent){
        // Starts with the entity-transparent first child and steps forward until an element or the
        // end is reached; a parent with no element children gives null.
        Node child=XMLUtils.getFirstChild2(parent);
        do{
        if(child == null || child.getNodeType() == Node.ELEMENT_NODE)
            break;
        child=XMLUtils.getNextSibling2(child);
        } while(true);
        return (Element) child;
    }
        
        public static Element getFirstChildElementNamed( Node parent, String ns, String local ){
          Node child=parent.getFirstChild();
          while(child!=null){
          if(child.getNodeType()==Node.ELEMENT_NODE ){
              Element el=(Element)child;
              String elns=getNamespace(el);
              // "*" as local or ns matches anything. A null ns matches only elements with no
              // namespace. The namespace comes from walking up to the prefix declaration through
              // getNamespace, not from the DOM namespace URI.
              if( ((local.equals("*") || getLocalPart(el).equals(local)))
              &&(
              (( ns==null && elns==null)
              ||(ns!=null && ns.equals("*"))
              ||(ns!=null && ns.equals(elns))
                 ))
              ) break;
          }
          child=XMLUtils.getNextSibling2(child);
          }
          return (Element)child;
        }

        /**
         * Get First child matching the given simple name.
         * @param parent
         * @param qname
         * @return
         */
        public static Element getFirstChildElementNamed( Node parent, String qname ){
          Node child=parent.getFirstChild();
          while(child!=null){
          if(child.getNodeType()==Node.ELEMENT_NODE){
              // Compares the DOM local name, which namespace-aware parsing and createElementNS
              // set.
              if(child.getLocalName().equals(qname) )
                      break;
          }
          child=XMLUtils.getNextSibling2(child);
          }
          return (Element)child;
        }



    /**
     * When the argument's static type is Element, Java picks this overload over the Node one. It
     * checks only direct children, matches the part of the node name after any prefix, and ignores
     * the namespace.
     */
    public static Element getFirstChildElementNamed(Element parent, String childname){
    NodeList NL = parent.getChildNodes();

    Node node = null;
    int len=NL.getLength();
    for ( int i = 0 ; i < len; i++ ){
       node = NL.item(i);
       if(node.getNodeType()==Node.ELEMENT_NODE)  
               if(childname.equals(getLocalPart((Element)node)))
                       return (Element)node;
    }
    return null;
   }

	public static final boolean isXmldsig(String nsuri) {
		if (nsuri == null) return false;
		// The reference check is a shortcut for the constant itself; any other string is compared
		// by content.
		if (nsuri==Constant.NS_XMLDSIG_NAME) return true;
		return nsuri.equals(Constant.NS_XMLDSIG_NAME);
	}
	 
	public static final void removeChildNodes(Element dataObject) {
		NodeList childNodes = dataObject.getChildNodes();
		int length = childNodes.getLength();

		// getChildNodes is live and shrinks with each removal, so removing from the last index
		// down keeps the lower indices valid. With three children, items 2, 1 and 0 are removed in
		// turn.
		for (int i = length - 1; i >= 0; i--) {
			Node nodex = childNodes.item(i);

			dataObject.removeChild(nodex);
		}
	}

	public static NodeList buildNodeSetFromStream(InputStream is, String xpathString) throws ParserConfigurationException, IOException, SAXException {
		DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
		dfactory.setValidating(false);
		// Namespace awareness is needed so that XPath prefixes and the later namespace checks see
		// real namespace URIs.
		dfactory.setNamespaceAware(true);
		// keep external entities and DTDs from being fetched
		dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// setFeature throws ParserConfigurationException if the parser does not support one of
		// these features, and that exception passes to the caller.
		DocumentBuilder db = dfactory.newDocumentBuilder();
		try{
			Document document = db.parse(is);
			// The XPath expression is evaluated with the document as context node. An invalid
			// expression is turned into a null result rather than an exception.
			return XPathAPI.selectNodeList(document, xpathString);
		} catch (TransformerException ex) {
			return null;
		}
	}

	public static Node buildNodeFromStream(InputStream is) 
	throws ParserConfigurationException, IOException, SAXException{
		DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
		dfactory.setValidating(false);
		dfactory.setNamespaceAware(true);
		// keep external entities and DTDs from being fetched
		dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = dfactory.newDocumentBuilder();
		// Parser features match buildNodeSetFromStream; only the root element is returned.
		Document document = db.parse(is);
		return document.getDocumentElement();
	}

	/*
	 * Return the first descendant of <code>parent</code> with the given local name
	 * in the XML signature namespace, falling back to a plain tag name match.
	 * @param sElementLocalName Name of the targeted element
	 * @return the element if actually found,
	 * 		or null otherwise
	 */
	public static Element getElementInXMLSigNS(
		Element parent, String sElementLocalName) {
		
		// Searches all descendants in document order by namespace and local name first.
		NodeList nl = parent.getElementsByTagNameNS(Constant.NS_XMLDSIG_NAME, sElementLocalName);
		// The fallback matches the whole tag name, so it finds unprefixed elements with exactly
		// this name in any namespace, but not prefixed ones.
		if ( nl == null || nl.getLength() <=0 ) nl = parent.getElementsByTagName(sElementLocalName);
		if ( nl != null && nl.getLength() >0 ) return (Element) nl.item(0); 
		else return null;
	}

	public static Element createXSecCtx(Document doc, String prefix, String namespace) {
   		// A plain element holding one xmlns:prefix declaration, added with non-namespace
   		// setAttribute; it is not attached to the document.
   		Element ctx = doc.createElement("namespaceContext");
   		// The prefix is trimmed of surrounding whitespace, while the namespace value is used as
   		// given.
   		ctx.setAttribute("xmlns:"+prefix.trim(), namespace);
   		return ctx;
   	}
   	public static Element createDSctx(Document doc, String prefix) {
   		return createXSecCtx(doc, prefix, Constant.NS_XMLDSIG_NAME);
   	}

   	public static Element createDEctx(Document doc, String prefix) {
   		return createXSecCtx(doc, prefix, Constant.NS_XMLENC_NAME);
   	}

    /**
     * Method canonicalizeAll
     *
     * @param doc
     * @return the canonical form of the whole document
     */
	public static byte[] canonicalizeAll(Document doc, boolean withComments) {
		// The byte array and Writer forms of each canonicalize method pass the same arguments to
		// the matching XPathCanonicalizer method.
		return XPathCanonicalizer.serializeAll(doc, withComments);
	}

	/**
	 * Method canonicalizeAll
	 *
	 * @param doc
	 * @param wr
	 * @throws IOException
	 */
	public static void canonicalizeAll(Document doc, boolean withComments, Writer wr) throws IOException {
		XPathCanonicalizer.serializeAll(doc, withComments, wr);
	}

	/**
	 * Method canonicalizeNode
	 *
	 * @param node
	 * @return the canonical form of the given node
	 */
	public static byte[] canonicalizeNode(Node node, boolean withComments) {
		return XPathCanonicalizer.serializeSubset(node, withComments);
	}

	/**
	 * Method canonicalizeNode
	 *
	 * @param node
	 * @param wr
	 * @throws IOException
	 */
	public static void canonicalizeNode(Node node, boolean withComments,
			Writer wr) throws IOException {
		XPathCanonicalizer.serializeSubset(node, withComments, wr);
	}

	public static byte[] canonicalizeNodeList(NodeList nodeList,
			boolean withComments) {
		return XPathCanonicalizer.serializeSubset(nodeList, withComments);
	}

	public static void canonicalizeNodeList(NodeList nodeList,
				boolean withComments, Writer wr) throws IOException {
		XPathCanonicalizer.serializeSubset(nodeList, withComments, wr);
	}

	/**
	converts a Node and all its descendants to a NodeList.
    * @param node the Root node to start from.
    * @param exceptedNode
    * @param withComments
    */
	public static NodeList toNodeset(Node node, Node exceptedNode, boolean withComments) {
		// Passes the root, the node to leave out and the comments flag straight to
		// XPathCanonicalizer.toNodeset.
		return XPathCanonicalizer.toNodeset(node, exceptedNode, withComments);
	}

	// returns the string unchanged
	public static String stripWhitespace(String str) {
		return str;
	}
}
