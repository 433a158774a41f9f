/*
 * SOAP 1.1 faultstring element holding the fault text, with its language kept in an xml:lang
 * attribute. Locales are turned into attribute text and back through Utils.
 */
package org.beltavex.soap.message.ver1_1;

import java.util.Locale;

import javax.xml.soap.SOAPException;

import org.beltavex.soap.message.Constants;
import org.beltavex.soap.message.FaultElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;
import org.beltavex.soap.message.Utils;

public final class FaultString1_1Impl extends FaultElementImpl {
    public FaultString1_1Impl(SOAPDocumentImpl ownerDoc, String prefix){
        super(ownerDoc, NameImpl.createFaultString1_1Name(prefix));
    }

    public FaultString1_1Impl(SOAPDocumentImpl ownerDoc){
        super(ownerDoc, NameImpl.FAULT_STRING11_NAME);
    }

    final void setFaultStringValue(String faultString) throws SOAPException{
        setValue(faultString);
    }
    
    final void setFaultStringValue(String faultString, Locale locale) {
        setValue(faultString);
        // Setting the attribute again replaces any earlier xml:lang, so the last locale given
        // wins.
        setAttributeNS(Constants.XML_URI, "xml:lang", 
                Utils.localeToXmlLang(locale));
    }

    final String getFaultStringValue() {
        return getValue();
    }
    
    final Locale getLocale() {
        String lang =
            getAttributeValue(new NameImpl("lang", "xml", Constants.XML_URI));
        // An attribute value of "fr-FR" or "fr_FR" comes back as Locale("fr", "FR").
        return Utils.xmlLangToLocale(lang);
    }

}
