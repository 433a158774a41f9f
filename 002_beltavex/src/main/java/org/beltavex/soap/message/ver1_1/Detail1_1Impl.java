/*
 * SOAP 1.1 fault detail element that creates 1.1 detail entries in its own owner document; one
 * constructor builds the name from a given prefix, the other uses the shared FAULT_DETAIL_11_NAME
 * constant.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;

import org.beltavex.soap.message.DetailImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

public final class Detail1_1Impl extends DetailImpl {
    
    public Detail1_1Impl(SOAPDocumentImpl ownerDoc, String prefix){
        super(ownerDoc, NameImpl.createFaultDetail1_1Name(prefix));
    }
    
    public Detail1_1Impl(SOAPDocumentImpl ownerDoc){
        super(ownerDoc, NameImpl.FAULT_DETAIL_11_NAME);
    }

    protected DetailEntry createDetailEntry(Name name) {
        return new DetailEntry1_1Impl((SOAPDocumentImpl) getOwnerDocument(), name);
    }

}
