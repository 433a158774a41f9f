/*
 * Models the SOAP 1.2 Reason element as a sequence of Text children, each tagged with xml:lang
 * from a Locale. The setters and getters only read or overwrite the first Text. addText always
 * appends another one, so several translations can coexist.
 */
package org.beltavex.soap.message.ver1_2;

import java.util.Locale;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.beltavex.soap.message.Constants;
import org.beltavex.soap.message.ElementImpl;
import org.beltavex.soap.message.FaultElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;
import org.beltavex.soap.message.Utils;

public class FaultReason1_2Impl extends FaultElementImpl {

    private SOAPElement firstText;
    private Name textName;

    public FaultReason1_2Impl(final SOAPDocumentImpl ownerDoc, final String prefix) {
        super(ownerDoc, NameImpl.createFaultReason1_2Name(prefix));
        this.textName = NameImpl.createFaultText1_2Name(prefix);
    }

    private void initFirstText() {
        this.firstText = _getFirstChildElement(this.textName);
    }

    public void addText(final String faultString, final Locale locale) {
        SOAPElement text = new ElementImpl((SOAPDocumentImpl) getOwnerDocument(), textName);
        appendChild(text);
        text.setValue(faultString);
        // Utils converts the locale to an xml:lang string, which is stored as an attribute in the
        // XML namespace.
        text.setAttributeNS(Constants.XML_URI, "xml:lang", Utils.localeToXmlLang(locale));
    }

    public void setFaultReasonValue(final String faultString) throws SOAPException {
        initFirstText();
        if (this.firstText == null) {
            // Without a locale, a new Text gets the default locale, but an existing Text keeps its
            // current xml:lang.
            addText(faultString, Locale.getDefault());
        } else {
            this.firstText.setValue(faultString);
        }
    }

    public void setFaultReasonValue(final String faultString, final Locale locale) {
        initFirstText();
        if (this.firstText == null) {
            addText(faultString, locale);
        } else {
            this.firstText.setValue(faultString);
            // Here the language is replaced as well as the text.
            this.firstText.setAttributeNS(Constants.XML_URI, "xml:lang", Utils.localeToXmlLang(locale));
        }
    }

    public String getFaultReasonValue() {
        initFirstText();
        return this.firstText == null ? null : this.firstText.getValue();
    }

    public Locale getLocale() {
        initFirstText();
        if (firstText == null) {
            return null;
        }
        // The attribute is looked up by an explicit xml-prefixed name in the XML namespace, and
        // Utils turns it back into a Locale.
        String lang = firstText.getAttributeValue(new NameImpl("lang", "xml", Constants.XML_URI));
        return Utils.xmlLangToLocale(lang);
    }

}
