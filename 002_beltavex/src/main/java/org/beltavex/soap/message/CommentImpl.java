package org.beltavex.soap.message;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.Text;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/*package*/
final class CommentImpl extends org.apache.xerces.dom.CommentImpl implements Text {
	CommentImpl(SOAPDocumentImpl ownerDoc, String text) {
		super(ownerDoc, text);
	}

	/**
	 * detaches this node from the DOM.
	 */
	public final void detachNode() {
		Node parent = getParentNode();
		if(null != parent)
			parent.removeChild(this);
	}

	/**
	 * detaches this node from the DOM.
	 */
	public final void recycleNode() {
		detachNode();
	}

	/**
	 * returns true if this <CODE>Text</CODE> Object represents
	 * a <CODE>Comment</CODE>
	 */
	public final boolean isComment() {
		// Set to true so callers can tell this node apart from text nodes that also implement
		// Text.
		return true;
	}

	public final String getValue(){
		return getNodeValue();
	}

	/**
	 * sets Text Node's value
	 */
	public final void setValue(String text) {
		setNodeValue(text);
	}

	/**
	 * returns parent's element for this <CODE>Text</CODE> Object.
	 */
	public final SOAPElement getParentElement() {
		// Throws ClassCastException if the parent is not a SOAPElement; returns null when there is
		// no parent.
		return (SOAPElement)getParentNode();
	}

	/**
	 * sets parent's element for this Text Object
	 */
	public final void setParentElement(SOAPElement parent) throws SOAPException {
		if(null == parent) {
			throw new IllegalArgumentException(Message.getMessage( "SAAJ_E_ELE_NULL_PARENT" ) );
		}

		// DOM appendChild first removes the node from any current parent, so this moves the node.
		parent.appendChild(this);
	}

	/**
	 * Splitting is not supported for comments.
	 * @param offset for the split.
	 */
	public final org.w3c.dom.Text splitText(int offset) throws DOMException {
		// Throws UnsupportedOperationException, not a DOMException, so callers catching only
		// DOMException will not catch it.
		throw new java.lang.UnsupportedOperationException( Message.getMessage( "SAAJ_E_TEXT_UNABLE_SPLIT_COMMENT" ) );
	}

	// DOM Level 3 Text methods: a comment is its own whole text.

	public final boolean isElementContentWhitespace() {
		return false;
	}

	public final String getWholeText() {
		return getData();
	}

	public final org.w3c.dom.Text replaceWholeText(String content) throws DOMException {
		setData(content);
		return this;
	}
}
