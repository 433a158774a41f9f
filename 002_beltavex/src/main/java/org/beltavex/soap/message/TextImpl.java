package org.beltavex.soap.message;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.Text;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Node;

/**
 * SAAJ Text node built on the Xerces DOM text node, so it takes part in DOM tree operations
 * directly and can only be created by classes in this package.
 */
final class TextImpl extends org.apache.xerces.dom.TextImpl implements Text {

    TextImpl(SOAPDocumentImpl ownerDoc, String text) {
        super(ownerDoc, text);
    }

    /**
     * <p>
     * Retrieves whether this <code>Text</code> object represents a comment. 
     * </p>
     * 
     * @return <code>true</code> if this <code>Text</code> object represents
     * a comment; <code>false</code> otherwise.
     */
    public final boolean isComment() {
        // getNodeValue is assumed non-null here; the check only looks at the delimiters, so
        // "<!---->" also counts as a comment.
        String txt = getNodeValue();
        return (txt.startsWith("<!--") && txt.endsWith("-->"));
    }
    
    /**
     * <p>
     * Returns the value of the textual content of this element.
     * </p>
     * 
     * @return a <code>String</code> with the text of this element.
     */
    public final String getValue() {
        return getNodeValue();
    }

    /** <p>
     * Sets the parent of this <code>Text</code> object to the given
     * <code>SOAPElement</code> object.
     * </p>
     * 
     * @param parent  - the <code>SOAPElement</code> object to be set as the
     * parent of this <code>Text</code> object
     *
     * @exception SOAPException - if there is a problem in setting the
     *     parent to the given element
     *
     * @see #getParentElement 
     */
    public final void setParentElement(SOAPElement parent) 
        throws SOAPException {
        // A null parent is rejected up front with an unchecked exception rather than
        // SOAPException.
        if (null == parent) {
            throw new IllegalArgumentException(Message.getMessage("SAAJ_E_ELE_NULL_PARENT"));
        }
        // Appending moves this node: a DOM appendChild first removes it from any current parent.
        parent.appendChild(this);
    }
    
    /**
     * <p>
     * Returns the parent element of this <code>Text</code> object.
     * </p>
     * 
     * @return the <code>SOAPElement</code> which is the parent of this
     * <code>Text</code> object
     * 
     * @see #setParentElement
     */
    public final SOAPElement getParentElement() {
        // The cast throws ClassCastException if the parent is a DOM node that is not a
        // SOAPElement; a detached node returns null.
        return (SOAPElement)getParentNode();
    }

    /**
     * <p>
     * Removes this <code>Text</code> object from its parent. 
     * </p>
     *
     * @see #getParentElement
     * @see #setParentElement
     */
    public final void detachNode() {
        Node parent = getParentNode();
        // A detached node is left as is, so detaching twice is harmless.
        if (null != parent) {
            parent.removeChild(this);
        }
    }
    
    /**
     * <p>
     * Notifies the implementation that this <code>Text</code>
     * object is no longer being used by the application and that the
     * implementation is free to reuse this object for nodes that may
     * be created later. 
     * </p>
     */
    public final void recycleNode() {
        // No pooling takes place; recycling only detaches the node.
        detachNode();
    }

    /**
     * <p>
     * Sets the value of this <code>Text</code> object to the given
     * <code>String</code>.
     * </p>
     *
     * @param text a <code>String</code> object with the textual
     * content to set
     *
     * @see #getValue
     */
    public final void setValue(String text) {
        setNodeValue(text);
    }

}
