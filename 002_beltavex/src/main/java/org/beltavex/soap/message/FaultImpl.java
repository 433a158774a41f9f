package org.beltavex.soap.message;

import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

import org.beltavex.soap.util.i18n.Message;

/**
 * <p>
 * The implementation of the JAXM SOAPFault interface. Subclasses provide the
 * detail element for the concrete SOAP version.
 */
public abstract class FaultImpl extends BodyElementImpl implements SOAPFault {

    /**
	 * create a SOAP Fault with the specified qualified name
	 * 
	 * @param ownerDoc
	 *            the owner document
	 * 
	 * @param qname
	 *            the qualified name
	 * 
	 */
    protected FaultImpl(SOAPDocumentImpl ownerDoc, Name qname) {
        super(ownerDoc, qname);
    }

    /**
	 * Add a SOAP Detail to this SOAPFault.
	 * 
	 * @return SOAPDetail the a SOAPDetail object to which detail entries can be
	 *         added.
	 * 
	 * @exception javax.xml.soap.SOAPException
	 *                if there is already a detail added or an error occurs
	 *                while trying to add a detail object to this
	 *                javax.xml.soap.SOAPFault object.
	 * 
	 */
    public final Detail addDetail() throws SOAPException {
        // A fault may hold only one detail; this lookup can also convert a plain element with the
        // detail name.
        if (null != getDetail()) {
            throw new SOAPException(Message.getMessage("SAAJ_E_FAULT_DETAIL_EXIST"));
        }
        Detail detail = createDetail();
        // The new detail is appended after all existing fault children.
        appendChild(detail);
        return detail;
    }

    /**
	 * return the detail object of this SOAP fault.
	 * 
	 * @return the detail element or null if there is none
	 */
    public final Detail getDetail() {
        return findDetail();
    }

    /**
	 * Create a instance of <code>Detail</code><br>
	 * Subclass should provide the correct implementation and default name of
	 * this SOAP Fault, which is according the different SOAP version
	 */
    protected abstract Detail createDetail();

    /**
	 * Get the name of the <code>Detail</code><br>
	 * Subclass should provide the correct implementation and default name of
	 * this SOAP Detail, which is according the different SOAP version
	 */
    protected abstract Name getDetailName();

    /**
	 * find the detail object of this SOAP fault.
	 * 
	 * @return the detail element or null if there is none
	 */
    protected Detail findDetail() {
        // Only the first child with the version's detail name is considered.
        SOAPElement oldDetail = _getFirstChildElement(getDetailName());
        if (null == oldDetail) {
            return null;
        }
        // An element that already is a Detail is returned unchanged.
        if (oldDetail instanceof Detail) {
            return (Detail) oldDetail;
        }
        // A plain element with the detail name is replaced in place by a new Detail that takes
        // over its attributes and children. A read can therefore change the tree, and earlier
        // references to the old element end up detached.
        Detail newDetail = createDetail();
        _replaceWith(oldDetail, newDetail);
        return newDetail;
    }
}
