/*
 * Implements a SOAP 1.2 fault whose code, reason and node live as child elements rather than as
 * plain fields. Each accessor first refreshes its cached child field from the current tree,
 * looking it up by the matching name. Getters then read through that child and return null when it
 * is absent. Setters create and append the child on first use and hand the value to it. The lookup
 * names are fixed from the constructor prefix, while newly created children use getPrefix().
 */
package org.beltavex.soap.message.ver1_2;

import java.util.Locale;

import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;

import org.beltavex.soap.message.FaultImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

public class Fault1_2Impl extends FaultImpl {

    /**
     * These names are built once from the constructor prefix and are used to find existing
     * children.
     */
    private Name codeName;
    private Name reasonName;
    private Name nodeName;
    private Name roleName;
    private Name detailName;

    /**
     * These are cached children, and the accessors below overwrite them from the tree before each
     * use.
     */
    private FaultCode1_2Impl code;
    private FaultReason1_2Impl reason;
    private FaultNode1_2Impl node;
    private FaultRole1_2Impl role;

    public Fault1_2Impl(final SOAPDocumentImpl ownerDocument, final String prefix) {
        super(ownerDocument, NameImpl.createFault1_2Name(prefix));
        codeName = NameImpl.createFaultCode1_2Name(prefix);
        reasonName = NameImpl.createFaultReason1_2Name(prefix);
        nodeName = NameImpl.createFaultNode1_2Name(prefix);
        roleName = NameImpl.createFaultRole1_2Name(prefix);
        detailName = NameImpl.createFaultDetail1_2Name(prefix);
    }

    protected void initFaultCode() {
        // The cast requires any child found under codeName to be a FaultCode1_2Impl; a plain
        // element with that name would throw ClassCastException.
        this.code = (FaultCode1_2Impl) _getFirstChildElement(this.codeName);
    }

    protected void initFaultReason() {
        this.reason = (FaultReason1_2Impl) _getFirstChildElement(this.reasonName);
    }

    protected void initFaultNode() {
        this.node = (FaultNode1_2Impl) _getFirstChildElement(this.nodeName);
    }

    protected void initFaultRole() {
        this.role = (FaultRole1_2Impl) _getFirstChildElement(this.roleName);
    }

    protected Name getDetailName() {
        return this.detailName;
    }

    protected Detail createDetail() {
        return new Detail1_2Impl((SOAPDocumentImpl) getOwnerDocument(), getPrefix());
    }

    @Override
    public void setFaultCode(final String faultCode) throws SOAPException {
        // Refreshing first means a Code child already in the tree is reused instead of a second
        // one being appended.
        initFaultCode();
        if (null == this.code) {
            this.code = new FaultCode1_2Impl((SOAPDocumentImpl) getOwnerDocument(), getPrefix());
            appendChild(this.code);
        }
        // Unlike the Name overload, this adds no namespace declaration for a prefix that appears
        // inside the string.
        this.code.setFaultCodeValue(faultCode);
    }

    @Override
    public String getFaultCode() {
        initFaultCode();
        if (null == this.code) {
            return null;
        }
        return this.code.getFaultCodeValue();
    }

    @Override
    public void setFaultCode(final Name faultCodeQName) throws SOAPException {
        initFaultCode();
        if (null == this.code) {
            this.code = new FaultCode1_2Impl((SOAPDocumentImpl) getOwnerDocument(), getPrefix());
            appendChild(this.code);
        }
        this.code.setFaultCodeValue(faultCodeQName);
    }

    @Override
    public Name getFaultCodeAsName() {
        initFaultCode();
        return code == null ? null : code.getFaultCodeAsName();
    }

    @Override
    public void setFaultString(final String faultReason) throws SOAPException {
        initFaultReason();
        if (null == this.reason) {
            this.reason = new FaultReason1_2Impl((SOAPDocumentImpl) getOwnerDocument(), getPrefix());
            appendChild(this.reason);
        }
        this.reason.setFaultReasonValue(faultReason);
    }

    @Override
    public String getFaultString() {
        initFaultReason();
        // Only the first Text child under Reason is read, so any other translations are ignored
        // here.
        return reason == null ? null : this.reason.getFaultReasonValue();
    }

    @Override
    public void setFaultString(final String faulstReason, final Locale locale) throws SOAPException {
        initFaultReason();
        if (null == this.reason) {
            this.reason = new FaultReason1_2Impl((SOAPDocumentImpl) getOwnerDocument(), getPrefix());
            appendChild(this.reason);
        }
        this.reason.setFaultReasonValue(faulstReason, locale);
    }

    @Override
    public Locale getFaultStringLocale() {
        initFaultReason();
        return reason == null ? null : this.reason.getLocale();
    }

    @Override
    public void setFaultActor(final String actor) throws SOAPException {
        initFaultNode();
        if (null == this.node) {
            this.node = new FaultNode1_2Impl((SOAPDocumentImpl) getOwnerDocument(), getPrefix());
            appendChild(this.node);
        }
        this.node.setFaultNodeValue(actor);
    }

    @Override
    public String getFaultActor() {
        initFaultNode();
        return node == null ? null : node.getFaultNodeValue();
    }

}
