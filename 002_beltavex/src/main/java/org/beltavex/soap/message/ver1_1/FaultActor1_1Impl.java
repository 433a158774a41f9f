/*
 * SOAP 1.1 faultactor element whose value is its text content. The value accessors are
 * package-private, so Fault1_1Impl in this package reads and writes them.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.SOAPException;

import org.beltavex.soap.message.FaultElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

public final class FaultActor1_1Impl extends FaultElementImpl {
    public FaultActor1_1Impl(SOAPDocumentImpl ownerDoc, String prefix) {
        super(ownerDoc, NameImpl.createFaultActor1_1Name(prefix));
    }

    public FaultActor1_1Impl(SOAPDocumentImpl ownerDoc) {
        super(ownerDoc, NameImpl.FAULT_ACTOR_11_NAME);
    }
    
    final void setFaultActorValue(String faultActor) throws SOAPException{
        setValue(faultActor);
    }
    
    final String getFaultActorValue(){
        return getValue();
    }
}
