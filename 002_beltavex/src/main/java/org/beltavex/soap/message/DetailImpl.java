package org.beltavex.soap.message;

import java.util.Iterator;

import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;

/**
 * <p>
 * The implementation of the JAXM Detail interface. Subclasses create the
 * detail entries for the concrete SOAP version.
 */
public abstract class DetailImpl extends FaultElementImpl implements
		Detail {

	/**
	 * create a SOAP detail element with the specified qualified name
	 * 
	 * @param ownerDoc
	 *            the owner document
	 * 
	 * @param qname
	 *            the qualified name
	 * 
	 */
	public DetailImpl(SOAPDocumentImpl ownerDoc, Name qname) {
		super(ownerDoc, qname);
	}

	/**
	 * return a SOAP DetailEntry object that is name.
	 * 
	 * @param name
	 *            the XML name of the entry.
	 * 
	 * @exception javax.xml.soap.SOAPException
	 *                if the object cannot be created.
	 * 
	 */
	public final DetailEntry addDetailEntry(Name name) throws SOAPException {
		// The subclass creates the entry for its SOAP version; it is always appended after any
		// existing children.
		DetailEntry entry = createDetailEntry(name);
		appendChild(entry);
		return entry;
	}

	/**
	 * return a a iterator of the detail entries currently contained in the
	 * detail element.
	 * 
	 */
	public final Iterator getDetailEntries() {
		// Yields only element children, skipping text and comments; remove() on the iterator
		// detaches the entry from this detail.
		return _getChildElements();
	}

    /**
	 * create a new DetailEntry implementation corresponding to this soapenv:
	 * element.
	 * 
	 * @param name
	 *            the XML name of the entry.
	 * 
	 */
    protected abstract DetailEntry createDetailEntry(Name name);
}
