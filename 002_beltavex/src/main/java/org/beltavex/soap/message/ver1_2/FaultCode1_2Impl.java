/*
 * Models the SOAP 1.2 Code element, which holds the fault code as text in a single Value child.
 * Setters find the existing Value child, or create and append one, and then write either a plain
 * string or a qualified name. getFaultCodeAsName reverses the qualified form by resolving its
 * prefix against the namespaces in scope.
 */
package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.beltavex.soap.message.ElementImpl;
import org.beltavex.soap.message.FaultElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;
import org.beltavex.soap.message.Utils;

public class FaultCode1_2Impl extends FaultElementImpl {

    private SOAPElement value;
    private Name valueName;

    public FaultCode1_2Impl(final SOAPDocumentImpl ownerDoc, final String prefix) {
        super(ownerDoc, NameImpl.createFaultCode1_2Name(prefix));
        this.valueName = NameImpl.createFaultValue1_2Name(prefix);
    }

    /**
     * Re-reads the Value child on each call, so the field tracks the tree.
     */
    private void initValue() {
        this.value = _getFirstChildElement(this.valueName);
    }

    public void setFaultCodeValue(final String faultCode) throws SOAPException {
        initValue();
        if (null == value) {
            value = new ElementImpl((SOAPDocumentImpl) getOwnerDocument(), valueName);
            appendChild(value);
        }
        // The string is stored verbatim, with no prefix check or declaration.
        value.setValue(faultCode);
    }

    public void setFaultCodeValue(final Name faultCodeQName) throws SOAPException {
        initValue();
        if (null == value) {
            value = new ElementImpl((SOAPDocumentImpl) getOwnerDocument(), valueName);
            appendChild(value);
        }
        // The qualified "prefix:local" text is stored; a prefix that is not bound to the code's
        // URI in scope is declared here, so that getFaultCodeAsName resolves it.
        String prefix = faultCodeQName.getPrefix();
        // For a Name with prefix p and URI U, if p is not already bound to U here, xmlns:p=U is
        // added to this Code element and the text becomes p:localName; a null or empty prefix
        // skips the check entirely.
        if (null != prefix && prefix.length() > 0
                && !faultCodeQName.getURI().equals(getNamespaceURI(prefix))) {
            addNamespaceDeclaration(prefix, faultCodeQName.getURI());
        }
        value.setValue(faultCodeQName.getQualifiedName());
    }

    public String getFaultCodeValue() {
        initValue();
        return value == null ? null : value.getValue();
    }

    public Name getFaultCodeAsName() {
        initValue();
        if (value == null) {
            return null;
        }
        // split "prefix:local" and resolve the prefix against in-scope namespaces
        String[] s = Utils.splitQName(value.getValue());
        String uri = getNamespaceURI(s[0]);
        return new NameImpl(s[1], s[0], uri);
    }

}
