package org.beltavex.soap.message;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.Text;

import org.beltavex.soap.util.i18n.Message;
import org.apache.xerces.dom.CDATASectionImpl;
import org.w3c.dom.Node;

final class CDATAImpl extends CDATASectionImpl implements Text {
	CDATAImpl(SOAPDocumentImpl ownerDoc, String text) {
		super(ownerDoc, text);
	}

	/**
	 * detaches this node from the DOM.
	 */
	public void detachNode() {
		// Does nothing for a node that has no parent.
		Node parent = getParentNode();
		if(null != parent)
			parent.removeChild(this);
	}

	/**
	 * detaches this node from the DOM.
	 */
	public void recycleNode() {
		detachNode();
	}

	/**
	 * returns true if this <CODE>Text</CODE> Object represents
	 * a <CODE>Comment</CODE>
	 */
	public boolean isComment() {
		return false;
	}

	public String getValue(){
		return getNodeValue();
	}

	/**
	 * sets Text Node's value
	 */
	public void setValue(String text) {
		setNodeValue(text);
	}

	/**
	 * returns parent's element for this <CODE>Text</CODE> Object.
	 */
	public SOAPElement getParentElement() {
		// Throws ClassCastException if the parent is not a SOAPElement, for example a plain DOM
		// node; returns null when there is no parent.
		return (SOAPElement)getParentNode();
	}

	/**
	 * sets parent's element for this Text Object
	 */
	public void setParentElement(SOAPElement parent) throws SOAPException {
		if(null == parent) {
			throw new IllegalArgumentException(Message.getMessage( "SAAJ_E_ELE_NULL_PARENT" ) );
		}

		// DOM appendChild first removes the node from any current parent, so this moves the node
		// rather than copying it.
		parent.appendChild(this);
	}
}
