package org.beltavex.soap.message;

import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.Text;

import org.beltavex.soap.util.i18n.Message;
import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * The implementation of the JAXM Element interface on top of the Xerces DOM
 * element. It serves as the base of the concrete SOAP elements.
 */
public class ElementImpl extends ElementNSImpl implements SOAPElement,
		SOAPBodyElement {

	/**
	 * create a SOAP element with the specified xml name and qualified name
	 * 
	 */
	public ElementImpl(SOAPDocumentImpl ownerDoc, Name qName) {
		// Xerces takes the prefix from the qualified name, so "m:Price" with a URI gives prefix
		// "m" and local name "Price".
		super(ownerDoc, qName.getURI(), qName.getQualifiedName(), qName
				.getLocalName());
	}

	/**
	 * 
	 * Creates a new SOAPElement object initialized with the given
	 * <CODE>Name</CODE> object and adds the new element to this SOAPElement
	 * object.
	 * 
	 * @param name
	 *            a <CODE>Name</CODE> object containing the name for the new
	 *            <CODE>SOAPElement</CODE> object
	 * @return the new <CODE>SOAPElement</CODE> object that was created
	 * @exception SOAPException
	 *                if there is an error in creating the
	 *                <CODE>SOAPElement</CODE> object
	 * 
	 */
	public final SOAPElement addChildElement(Name name) throws SOAPException {
		// The Name's qualified name carries its prefix; no namespace declaration is added here.
		return _addElement(name.getURI(), name.getQualifiedName());
	}

	/**
	 * Creates a new SOAPElement object with the given local name and adds the
	 * new element to this SOAPElement object.
	 * 
	 * @param localName
	 *            a <CODE>String</CODE> giving the local name for the element
	 * @return the new <CODE>SOAPElement</CODE> object that was created
	 * @exception SOAPException
	 *                if there is an error in creating the
	 *                <CODE>SOAPElement</CODE> object
	 * 
	 */
	public final SOAPElement addChildElement(String localName)
			throws SOAPException {
		// With a null namespace the child is created in no namespace under the bare local name.
		return _addElement(null, localName);
	}

	/**
	 * Creates a new SOAPElement object with the given local name and prefix
	 * and adds the new element to this SOAPElement object.
	 * 
	 * <P>
	 * The namespace URI is looked up from the namespace declarations visible
	 * to this element.
	 * </P>
	 * 
	 * @param localName
	 *            a <CODE>String</CODE> giving the local name for the element
	 * @param prefix
	 *            the prefix to use for the name of the new element
	 * @return the new <CODE>SOAPElement</CODE> object that was created
	 * @exception SOAPException
	 *                if the prefix is not bound to a namespace or there is an
	 *                error in creating the <CODE>SOAPElement</CODE> object
	 * 
	 */
	public final SOAPElement addChildElement(String localName, String prefix)
			throws SOAPException {

		// The prefix is resolved through xmlns attributes on this element and its ancestors; an
		// unbound prefix fails here rather than producing an element in no namespace.
		String uri = getNamespaceURI(prefix);
		if (null == uri) {
			throw new SOAPException(Message.getMessage(
					"SAAJ_E_ELE_UNABLE_LOCATE_NS", prefix));
		}
		return addChildElement(localName, prefix, uri);
	}

	/**
	 * Creates a new SOAPElement object with the given local name, prefix and
	 * uri and adds the new element to this SOAPElement object.
	 * 
	 * @param localName
	 *            a <CODE>String</CODE> giving the local name for the element
	 * @param prefix
	 *            the prefix to use for the name of the new element
	 * @param uri
	 *            the uri to associate with the prefix
	 * @return the new <CODE>SOAPElement</CODE> object that was created
	 * @exception SOAPException
	 *                if there is an error in creating the
	 *                <CODE>SOAPElement</CODE> object
	 * 
	 */
	public final SOAPElement addChildElement(String localName, String prefix,
			String uri) throws SOAPException {
		// Builds the qualified name, e.g. localName "Price" and prefix "m" give "m:Price".
		return _addElement(uri, prefix + ':' + localName);

	}

	/**
	 * Adds the SOAPElement supplied as an argument to this SOAPElement as a
	 * child. The fragment rooted in the <CODE>SOAPElement</CODE> supplied as
	 * an argument is added as a child of this <CODE>SOAPElement</CODE>.
	 * 
	 * <P>
	 * Unlike the method <CODE>addChildElement</CODE>, this method does not
	 * create a new <CODE>SOAPElement</CODE> object. Instead, it adds the
	 * fragment rooted the <CODE>SOAPElement</CODE> object supplied to be
	 * added as a child to this <CODE>SOAPElement</CODE> object.
	 * </P>
	 * 
	 * <P>
	 * If the <CODE>SOAPElement</CODE> object is already within a fragment, it
	 * will be detached from the fragment before being added to this
	 * <CODE>SOAPElement</CODE> object.
	 * </P>
	 * 
	 * <P>
	 * In case the <CODE>SOAPElement</CODE> belongs to another document
	 * <CODE>importNode</CODE> is used to import a deep copy of it.
	 * </P>
	 * 
	 * @param element
	 *            the <CODE>SOAPElement</CODE> object to be added as a child of
	 *            this <CODE>SOAPElement</CODE> object
	 * @return the <CODE>SOAPElement</CODE> object that was added
	 * @exception SOAPException
	 *                if there is an error in adding this
	 *                <CODE>SOAPElement</CODE> object to the element supplied
	 *                as argument
	 * 
	 */
	public final SOAPElement addChildElement(SOAPElement element)
			throws SOAPException {

		Document document = getOwnerDocument();
		Document oldDocument = element.getOwnerDocument();
		// DOM forbids appending a node owned by another document, so a deep copy is imported; the
		// returned element is the copy and the argument stays in its own document.
		if (oldDocument != document) {
			return (SOAPElement) appendChild(document.importNode(element, true));
		} else {
			// Within the same document appendChild moves the element, detaching it from its
			// current parent.
			return (SOAPElement) appendChild(element);
		}
	}

	/**
	 * Creates a new org.w3c.dom.Text object with the given text and adds it to
	 * this SOAPElement object. It corresponds to the the dom appendChild
	 * operation.
	 * 
	 * @param text
	 *            the text for the new SoapText object
	 * @exception SOAPException
	 *                if there is an error in trying to add a Text object to
	 *                this <CODE>SOAPElement</CODE> object.
	 * 
	 */
	public final SOAPElement addTextNode(String text) throws SOAPException {
		appendChild(getOwnerDocument().createTextNode(text));
		return this;
	}

	/**
	 * Adds an attribute with the specified name and value to this
	 * SOAPElementObject.
	 * 
	 * The SAAJ client must use the method only to add attributes that are not
	 * namespace declarations
	 * 
	 * @param name
	 *            a <CODE>Name</CODE> object with the name of the attribute
	 * @param value
	 *            a <CODE>String</CODE> giving the value of the attribute
	 * @return the SOAPElement object into which the attribute was inserted
	 * @exception SOAPException
	 *                if there is an error in adding the attribute
	 * @see #addNamespaceDeclaration(String, String)
	 * 
	 */
	public final SOAPElement addAttribute(Name name, String value)
			throws SOAPException {

		String uri = name.getURI();
		String qName = name.getQualifiedName();

		// The attribute's namespace comes from the Name's URI and its prefix from the qualified
		// name.
		setAttributeNS(uri, qName, value);

		return this;
	}

	/**
	 * Adds a namespace declaration with the specified prefix and URI to this
	 * SOAPElementObject.
	 * 
	 * 
	 * @param prefix
	 *            a <CODE>String</CODE> giving the prefix of the namespace
	 * @param uri
	 *            a <CODE>String</CODE> giving the uri of the namespace
	 * @return the SOAPElement object into which this namespace declaration was
	 *         inserted
	 * @exception SOAPException
	 *                if there is an error in adding the namespace declaration
	 * 
	 */
	public final SOAPElement addNamespaceDeclaration(String prefix, String uri)
			throws SOAPException {

		// A null or empty prefix declares the default namespace ("xmlns"); prefix "m" gives the
		// attribute "xmlns:m".
		if (null == prefix || 0 >= prefix.length()) {
			setAttributeNS(Constants.XMLNS_URI, Constants.NS_PREFIX, uri);
		} else {
			setAttributeNS(Constants.XMLNS_URI, Constants.NS_PREFIX + ':'
					+ prefix, uri);
		}

		return this;
	}

	/*
	 * Returns the value of the attribute matching the attribute name
	 * <code>name</code>.
	 */
	public final String getAttributeValue(Name name) {

		String uri = name.getURI();
		String localName = name.getLocalName();

		// Matched by URI and local name, so the prefix in the Name is ignored; under DOM an absent
		// attribute yields an empty string, not null.
		return getAttributeNS(uri, localName);

	}

	/**
	 * 
	 * Returns an Iterator over all of the attributes in this SOAPElementObject.
	 * The iterator can be used to get the attribute names, which can then be
	 * passed to the method <CODE>getAttribute</CODE> to retrieve attribute
	 * values.
	 * 
	 * @return an iterator over the attrbute names in this SOAPElementObject.
	 */
	public final Iterator getAllAttributes() {
		// Walks only non-namespace attributes; remove() deletes the current attribute from this
		// element.
		return new Iterator() {
			Iterator<Attr> eachAttr = _getAttrNodes(false);

			public void remove() {
				eachAttr.remove();
			}

			public boolean hasNext() {
				return eachAttr.hasNext();
			}

			public Object next() {
				Attr attr = (Attr) eachAttr.next();
				return (Object) new NameImpl(attr.getName(), attr
						.getNamespaceURI());
			}
		};
	}

	/**
	 * Returns the URI of the namespace that has been bound to the given
	 * prefix. If this element has no such namespace declaration, the
	 * declarations of the parent elements are checked.
	 * 
	 * @param prefix
	 *            a <CODE>String</CODE>giving the prefix of the namespace for
	 *            which to search
	 * @return a <CODE>String</CODE> with the uri of the namespace that has
	 *         been bound or <CODE>null</CODE> if no such binding exists.
	 * 
	 */
	public final String getNamespaceURI(String prefix) {

		// The "xmlns" prefix is bound by definition and is never looked up as a declaration.
		if (Constants.NS_PREFIX.equals(prefix)) {
			return Constants.XMLNS_URI;
		}
		// A null or empty prefix means the default namespace, declared by the plain "xmlns"
		// attribute.
		String attrQName = (null == prefix || 0 == prefix.length()) ? Constants.NS_PREFIX
				: Constants.NS_PREFIX + ':' + prefix;

		// Looked up by qualified attribute name, not by namespace.
		Attr attr = (Attr) getAttributeNode(attrQName);

		if (null != attr) {
			return attr.getNodeValue();
		} else {
			SOAPElement parent = getParentElement();
			if (null != parent) {
				// Climbs ancestor by ancestor and stops at the document element, whose parent is
				// reported as null.
				return parent.getNamespaceURI(prefix);
			}
		}
		return null;
	}

	/**
	 * Returns an Iterator over the namespace prefix Strings declared by this SOAPElementobject.
	 * The prefixes returned by this Iterator can be passed to the method getNamespaceURI to
	 * retrieve URI of each namespace.
	 *
	 * This method returns only the namespace declaration for this element. 
	 * Use <code>getVisibleNamespacePrefixes</code> to get all the visible declarations
	 *
	 * @return an Iterator over the namespace prefix Strings declared by this element.
	 */

	public final Iterator getNamespacePrefixes() {
		return new Iterator() {
			private Iterator eachNSAttr = _getAttrNodes(true);

			public void remove() {
				eachNSAttr.remove();
			}

			public boolean hasNext() {
				return eachNSAttr.hasNext();
			}

			public Object next() {
				Attr attr = (Attr) eachNSAttr.next();
				String prefix = attr.getPrefix();
				String localName = attr.getLocalName();

				// The default declaration is reported as an empty string; "xmlns:m" is reported as
				// "m".
				return (Object) (null == prefix ? Constants.EMPTY_STRING
						: localName);
			}
		};
	}

	/**
	 * 
	 * Return the XML name of this element.
	 * 
	 * @return A <code>Name</code> containing the XML name.
	 * 
	 */
	public final Name getElementName() {
		// A new Name is built on each call, so getChildElements(Name) compares with Name.equals,
		// not by identity.
		return new NameImpl(getLocalName(), getPrefix(), getNamespaceURI());
	}

	/**
	 * Removes the attribute with the specified name. Returns <CODE>true</CODE>
	 * if the attribute existed and was removed, <CODE>false</CODE> otherwise.
	 * 
	 * @param name
	 *            a <CODE>Name</CODE> object with the name of the attribute to
	 *            be removed
	 * @return <CODE>true</CODE> if the attribute was removed successfully;
	 *         <CODE>false</CODE> if it was not
	 * 
	 */
	public final boolean removeAttribute(Name name) {
		Attr attr = getAttributeNodeNS(name.getURI(), name.getLocalName());
		if (null == attr) {
			return false;
		}
		removeAttributeNode(attr);
		return true;
	}

	/**
	 * Removes the namespace declaration corresponding to the given prefix.
	 * Returns <CODE>true</CODE> if the prefix was previously declared in this
	 * scope and was successfully removed; <CODE>false</CODE> otherwise.
	 * 
	 * @param prefix
	 *            the namespace prefix as a <CODE>String</CODE>
	 * @return <CODE>true</CODE> if the namespace declaration was removed
	 *         successfully; <CODE>false</CODE> if it was not
	 * 
	 */
	public final boolean removeNamespaceDeclaration(String prefix) {
		// Uses the same attribute-name scheme as addNamespaceDeclaration.
		String attrQName = (null == prefix || 0 == prefix.length()) ? Constants.NS_PREFIX
				: Constants.NS_PREFIX + ':' + prefix;
		Attr attr = (Attr) getAttributeNode(attrQName);
		if (null == attr) {
			return false;
		}
		removeAttributeNode(attr);
		return true;

	}

	/**
	 * 
	 * Returns an Iterator over all the immediate child nodes of this
	 * SOAPElement, starting with the first child.
	 * 
	 * @return an Iterator object over all the Node objects contained by this
	 *         SOAPElement object
	 * 
	 */
	public final Iterator getChildElements() {
		// Covers every child node, including text and comments; it reads the live NodeList, so
		// removals shift later indices.
		return new Iterator() {

			private NodeList children = ElementImpl.this.getChildNodes();

			private Node next;

			private Node last;

			private int index = 0;

			// index always points past the node last fetched.
			private boolean findNext() {
				if (index < children.getLength()) {
					next = children.item(index++);
					return true;
				}
				return false;
			}

			public boolean hasNext() {
				// The buffered node keeps repeated hasNext() calls from skipping nodes.
				return null != next ? true : findNext();
			}

			public Object next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				last = next;
				next = null;
				return (Object) last;
			}

			public void remove() {
				if (null == last) {
					throw new IllegalStateException(Message
							.getMessage("SAAJ_E_ITERATOR_REMOVE"));
				}
				// After the removal the live list shifts down by one; decrementing index keeps the
				// following node from being skipped, whether or not hasNext() already buffered it.
				ElementImpl.this.removeChild(last);
				index--;
				last = null;
			}
		};
	}

	/**
	 * 
	 * Returns an Iterator over the child elements that match the given name.
	 * The resulting Iterator is equivalent to one produced by the method
	 * <CODE>getChildNodes</CODE> that is then filtered by comparing each
	 * element's <CODE>Name</CODE> to the given <CODE>Name</CODE> object.
	 * 
	 * @param name
	 *            the <CODE>Name</CODE> by which the returned elements are
	 *            filtered
	 * @return an iterator over the filtered child elements.
	 * 
	 */

	public final Iterator getChildElements(Name name) {
		// Filters the element children by comparing each element's Name with the given one.
		return new Iterator() {

			private NodeList children = ElementImpl.this.getChildNodes();

			private int index = 0;

			private SOAPElement next;

			private SOAPElement last;

			private boolean findNext() {
				Node child = null;
				while (index < children.getLength()) {
					child = children.item(index++);
					if (child instanceof SOAPElement
							&& ((SOAPElement) child).getElementName().equals(name)) {
						next = (SOAPElement) child;
						return true;
					}
				}
				return false;
			}

			public boolean hasNext() {
				return null != next ? true : findNext();
			}

			public Object next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				last = next;
				next = null;
				return (Object) last;
			}

			public void remove() {
				if (null == last) {
					throw new IllegalStateException(Message
							.getMessage("SAAJ_E_ITERATOR_REMOVE"));
				}
				ElementImpl.this.removeChild(last);
				index--;
				last = null;
			}
		};
	}

	/**
	 * Sets the encoding style for this <CODE>SOAPElement</CODE> object to
	 * one specified.
	 * 
	 * @param encodingStyle
	 *            a <CODE>String</CODE> giving the encoding style
	 * 
	 */
	public final void setEncodingStyle(String encodingStyle) throws SOAPException {
		// Qualified with the document element's prefix and namespace so the attribute follows the
		// envelope's SOAP version, e.g. "SOAP-ENV:encodingStyle".
		setAttributeNS(_getSOAPEnvURI(), _getSOAPEnvPrefix() + ':' + Constants.ATTR_ENCODING_STYLE, encodingStyle);
	}

	/**
	 * Returns the encoding style for this <CODE>SOAPElement</CODE> object.
	 * 
	 * @return a String giving the encoding style
	 * 
	 */
	public final String getEncodingStyle() {
		// Matched by namespace and local name, so the prefix is irrelevant; yields an empty string
		// when unset.
		return getAttributeNS(_getSOAPEnvURI(), Constants.ATTR_ENCODING_STYLE);
	}

	/**
	 * Removes all the child nodes of this element. Attributes are kept.
	 * 
	 */
	public final void removeContents() {
		
		// Removes text and comment nodes too, one at a time through the iterator's remove().
		Iterator iter = getChildElements();
		while (iter.hasNext()) {
			iter.next();
			iter.remove();
		}
	}

	/**
	 * Returns an Iterator over all the namespace prefix Strings visible in the
	 * scope of this SOAPElementObject. This includes all namespace prefixes
	 * declared in this SOAPElementObject and those declared by the ancestors
	 * of this element.
	 * 
	 * The prefixes returned by this Iterator can be passed to the method
	 * getNamespaceURI to retrieve URI of each namespace.
	 * 
	 */
	public final Iterator getVisibleNamespacePrefixes() {
		// The set reports a prefix declared on several levels only once; iteration order is
		// unspecified.
		Set set = new HashSet();
		_getVisibleNamespacePrefixes(set);
		return set.iterator();
	}

	/**
	 * Get the value of the text node which is a immediate child of this element. 
	 *
	 * @return value of this <code>SOAPElement</code> object as a String or
	 * <CODE>null</CODE> if this <code>SOAPElement</code>
	 * object contains no immediate child text node
	 *
	 */
	public final String getValue() {
		// Merges adjacent text nodes so a value split across several nodes comes back whole.
		normalize();
        Iterator iter = getChildElements();
        Node n;
        while (iter.hasNext()) {
            n = (Node)iter.next();
			// Only children implementing javax.xml.soap.Text count; the first one found wins.
			if (n instanceof Text) {
				return n.getNodeValue();
			}
        }
        return null;
    }

    /**
	 * set the value of the text node which is a immediate child of this element. 
	 *
	 * @param value of this <code>SOAPElement</code> object
	 *
	 * @exception IllegalStateException if the only child of this element
	 * is not a text node
	 *
	 */
	public final void setValue(String value) {
		// Merges adjacent text first, so text split across nodes still counts as a single child.
		normalize();

		Node firstChild = getFirstChild();

		if (null == firstChild) {
			try {
				// An element with no children simply gets a new text node.
				addTextNode(value);
			} catch (SOAPException soape) {
				// setValue cannot throw the checked SOAPException, so it is rethrown unchecked.
				throw new IllegalStateException(soape.getMessage());
			}
		} else if (!(firstChild instanceof Text) || null != firstChild.getNextSibling()) {
			// Any element child, or more than one child, is rejected rather than overwritten.
			throw new IllegalStateException(Message.getMessage("SAAJ_E_ELE_UNABLE_SETVALUE"));
		} else {
			// If firstChild is a text node we are OK to set the value
			firstChild.setNodeValue(value);
		}

	}

	/**
	 * <p>
	 * Sets or changes the parent of this <code>SOAPElement</code> object to
	 * be the <code>parent</code>. Note that in the case of
	 * <code>SOAPHeaderElement</code> this results in moving the
	 * <code>SOAPHeaderElement</code> from one
	 * <code>SOAPHeader</code> to another.
	 *
	 * Callers should not, in general, use this method as it results in
	 * changing the parent object of this element.
	 *
	 * @param parent the new parent <code>SOAPElement</code> object
	 *
	 * @exception IllegalArgumentException if the parent is null
	 *
	*/
	public final void setParentElement(SOAPElement parent) throws SOAPException {

		if (null == parent) {
			throw new IllegalArgumentException(Message.getMessage("SAAJ_E_ELE_NULL_PARENT"));
		}

		// Delegates to the parent's addChildElement; with this class that moves the node, or
		// imports a copy when the parent belongs to another document.
		parent.addChildElement(this);
	}

	/**
	 * <p>
	 * Returns the parent element of this <code>SOAPElement</code> object.
	 *
	 * @return <code>SOAPElement</code> the <code>SOAPElement</code> object
	 * that is the parent of this <code>SOAPElement</code> object or
	 * <code> null </code> if this
	 * <code>SOAPElement</code> object is root
	 *
	*/
	public final SOAPElement getParentElement() {
		Node parentNode = getParentNode();
		// The document element reports null, not the Document, as its parent.
		if (null == parentNode || parentNode.getNodeType() == Node.DOCUMENT_NODE) {
			return null;
		}
		// Any other parent is assumed to be a SOAPElement.
		return (SOAPElement) parentNode;
	}

	/**
	 * Remove this node. From a tree.
	 */
	public final void detachNode() {
		Node parent = getParentNode();
		if (null != parent) {
			// Does nothing when the node is not in a tree.
			parent.removeChild(this);
		}
	}

	/**
	 * Recycle this node by detaching it from its tree.
	 */
	public final void recycleNode() {
		detachNode();
	}

    //
    // Just a utility class to decide if the namespace attr.
    //

    private final static boolean isNSAttr(Attr attr) {

		String prefix = attr.getPrefix();
		String name = attr.getName();

		// "xmlns:m" carries the prefix xmlns, while the default declaration has no prefix and is
		// named "xmlns".
		if (Constants.NS_PREFIX.equals(prefix)
				|| (null == prefix && Constants.NS_PREFIX.equals(name))) {
			return true;
		}
		return false;
	}

	/**
	 * Moves the attributes and children of one SOAP element to another and
	 * replaces the old element by the new one in the tree.
	 * 
	 * @param oldEle
	 *            the element to be replaced
	 * @param newEle
	 *            the element taking its place
	 */
	public final static void _replaceWith(SOAPElement oldEle, SOAPElement newEle) {
		// copy attribute nodes
		NamedNodeMap attrs = oldEle.getAttributes();
		int attrCount = attrs.getLength();
		for (int i = 0; i < attrCount; i++) {
			// Clones are set because under DOM an attribute can belong to only one element; the
			// old element keeps its own attributes.
			newEle.setAttributeNodeNS((Attr) attrs.item(i).cloneNode(false));
		}
		// copy children nodes
		while (oldEle.getFirstChild() != null) {
			// appendChild moves the node, so each pass takes a new first child until the old
			// element is empty; the order is preserved.
			newEle.appendChild(oldEle.getFirstChild());
		}
		Node parent = oldEle.getParentNode();
		// The old element must have a parent; with none, this dereference fails.
		parent.replaceChild(newEle, oldEle);
	}
    
    //
    // Some utility operation for concrete class
    //

	/**
	 * Create a child element and add it to the end of this node. Not virtual
	 * interface method call.
	 * 
	 * @param ns
	 *            The namespace URI of the child
	 * @param name
	 *            The qualified name of the child
	 * @return the new child element
	 */
	private final SOAPElement _addElement(String ns, String name) {
		// The owner document chooses the concrete class; the result is assumed to be a
		// SOAPElement.
		SOAPElement child = (SOAPElement) getOwnerDocument().createElementNS(
				ns, name);
		// super.appendChild bypasses any appendChild override in subclasses.
		super.appendChild(child);
		return child;
	}

    /**
	 * Find the first child element with the same name.
	 * 
	 * @param name
	 *            The name of the child
	 * 
	 * @return The child with the name or null
	 */
	protected final SOAPElement _getFirstChildElement(Name name) {
		Iterator iter = getChildElements(name);
		// The first match, or null when none exists; later duplicates are ignored.
		return iter.hasNext() ? (SOAPElement) iter.next() : null;
	}

	protected final String _getSOAPEnvPrefix() {
		Element env = getOwnerDocument().getDocumentElement();
		// The document element's prefix decides the prefix; "SOAP-ENV" is used only when there is
		// no document element.
		return (null == env) ? Constants.NS_PREFIX_SOAP_ENV : env.getPrefix();
	}

	private final String _getSOAPEnvURI() {
		Element env = getOwnerDocument().getDocumentElement();
		// Falls back to the SOAP 1.1 envelope URI when there is no document element.
		return (null == env) ? Constants.URI_SOAP11_ENV : env.getNamespaceURI();
	}

	// iterates over the xmlns attrs if getNSAttrs is set, otherwise over the other attrs
	final private Iterator _getAttrNodes(final boolean getNSAttrs) {
		// The map is live, so its length is re-read in every findNext().
		final NamedNodeMap attrs = getAttributes();
		return new Iterator() {

			private Attr next;

			private Attr last;

			private int index = 0;

			private boolean findNext() {
				int length = attrs.getLength();
				Attr attr = null;

				while (index < length) {
					attr = (Attr) attrs.item(index);
					if (getNSAttrs) {
						if (isNSAttr(attr)) {
							next = attr;
							// Moves past the matched attribute so the next search resumes after
							// it.
							index++;
							return true;
						}
					} else {
						if (!isNSAttr(attr)) {
							next = attr;
							index++;
							return true;
						}
					}
					index++;
				}
				
				return false;
			}

			public boolean hasNext() {
				return null != next ? true : findNext();
			}

			public Object next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				last = next;
				next = null;
				return (Object) last;
			}

			public void remove() {
				if (null == last) {
					throw new IllegalStateException(Message
							.getMessage("SAAJ_E_ITERATOR_REMOVE"));
				}
				// Removing from the live map shifts later attributes down; index is decremented so
				// none is skipped.
				removeAttributeNode(last);
				index--;
				last = null;
			}
		};
	}

	// iterates over the child nodes that are SOAP elements
	final Iterator _getChildElements() {
		return new Iterator() {
			private NodeList children = getChildNodes();

			private int index = 0;

			private SOAPElement next;

			private SOAPElement last;

			private boolean findNext() {
				Node child = null;
				while (index < children.getLength()) {
					child = children.item(index++);
					if (child instanceof SOAPElement) {
						next = (SOAPElement) child;
						return true;
					}
				}
				return false;
			}

			public boolean hasNext() {
				return null != next ? true : findNext();
			}

			public Object next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				last = next;
				next = null;
				return (Object) last;
			}

			public void remove() {
				if (null == last) {
					throw new IllegalStateException(Message
							.getMessage("SAAJ_E_ITERATOR_REMOVE"));
				}
				removeChild(last);
				index--;
				last = null;
			}
		};
	}

	private final void _getVisibleNamespacePrefixes(Set set) {

		Iterator iter = getNamespacePrefixes();
		while (iter.hasNext()) {
			set.add(iter.next());
		}

		// Every ancestor element is assumed to be an ElementImpl.
		ElementImpl parent = (ElementImpl) getParentElement();

		if (null != parent) {
			// Recursion collects the declarations of every ancestor up to the document element.
			parent._getVisibleNamespacePrefixes(set);
		}
	}

}
