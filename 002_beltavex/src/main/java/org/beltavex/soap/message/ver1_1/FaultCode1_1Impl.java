/*
 * SOAP 1.1 faultcode element whose value is a qualified-name string. Writing a Name stores
 * "prefix:local" and may declare the prefix here; reading it as a Name splits the stored text and
 * resolves the prefix against namespace declarations in scope.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;

import org.beltavex.soap.message.FaultElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;
import org.beltavex.soap.message.Utils;

public final class FaultCode1_1Impl extends FaultElementImpl {
    public FaultCode1_1Impl(SOAPDocumentImpl ownerDoc, String prefix){
        super(ownerDoc, NameImpl.createFaultCode1_1Name(prefix));
    }

    public FaultCode1_1Impl(SOAPDocumentImpl ownerDoc){
        super(ownerDoc, NameImpl.FAULT_CODE11_NAME);
    }
    
    final void setFaultCodeValue(String faultCode) throws SOAPException{
        setValue(faultCode);
    }
    
    final void setFaultCodeValue(Name faultCodeQName) throws SOAPException{
        // Stored as "prefix:local"; a prefix that is not bound to the code's URI in scope is
        // declared here, so that getFaultCodeAsName resolves it.
        String prefix = faultCodeQName.getPrefix();
        // A null or empty prefix never causes a declaration, so an unprefixed code is stored as
        // its local name alone.
        if (null != prefix && prefix.length() > 0
                && !faultCodeQName.getURI().equals(getNamespaceURI(prefix))) {
            addNamespaceDeclaration(prefix, faultCodeQName.getURI());
        }
        setValue(faultCodeQName.getQualifiedName());
    }
    
    final String getFaultCodeValue(){
        return getValue();
    }
    
    /**
     * "env:Server" gives local name "Server", prefix "env" and the URI bound to "env" in scope; an
     * unprefixed value such as "Server" looks up the URI for the empty prefix.
     */
    final Name getFaultCodeAsName(){
        String [] s = Utils.splitQName(getValue());
        String uri = getNamespaceURI(s[0]);
        return new NameImpl(s[1], s[0], uri);
    }
    
}
