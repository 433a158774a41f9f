package org.beltavex.soap.message.ver1_1;

import java.util.Locale;

import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.beltavex.soap.message.FaultImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;
import org.beltavex.soap.util.i18n.Message;

/**
 * SOAP 1.1 fault that manages its faultcode, faultstring and faultactor children by a
 * find-or-create pattern. Each getter and setter first finds the first child element with the
 * matching name; if that child is not already the typed 1.1 class, it is swapped for a new typed
 * element through _replaceWith. Setters append a new typed child when none exists and then set its
 * value, while getters return null when none exists. Because finding may replace children, even
 * getters can change the tree.
 */
public class Fault1_1Impl extends FaultImpl {
    
    /**
     * Lookup names for the three typed children and the detail; they hold the shared NameImpl
     * constants and are never reassigned.
     */
    private Name codeName = NameImpl.FAULT_CODE11_NAME;
    private Name stringName = NameImpl.FAULT_STRING11_NAME;
    private Name actorName = NameImpl.FAULT_ACTOR_11_NAME;
    private Name detailName = NameImpl.FAULT_DETAIL_11_NAME;
    
    public Fault1_1Impl(SOAPDocumentImpl ownerDocument, String prefix) {
        super(ownerDocument, NameImpl.createFault1_1Name(prefix));
    }

    protected FaultCode1_1Impl findFaultCode() {
        return convertToFaultCode(_getFirstChildElement(codeName));
    }

    protected FaultString1_1Impl findFaultString() {
        return convertToFaultString(_getFirstChildElement(stringName));
    }

    protected FaultActor1_1Impl findFaultActor() {
        return convertToFaultActor(_getFirstChildElement(actorName));
    }

    protected Name getDetailName() {
        return detailName;
    }
    
    protected Detail createDetail() {
        return new Detail1_1Impl((SOAPDocumentImpl)getOwnerDocument());
    }
    
    private final FaultCode1_1Impl convertToFaultCode(SOAPElement oldEle){
        if(null == oldEle){
            return null;
        }
        // A child that is already typed is returned as is; otherwise the new element given to
        // _replaceWith is returned, not oldEle, so callers always get the typed class.
        if(oldEle instanceof FaultCode1_1Impl){
            return (FaultCode1_1Impl) oldEle;
        }
        FaultCode1_1Impl faultCode =
            new FaultCode1_1Impl((SOAPDocumentImpl)getOwnerDocument());
        _replaceWith(oldEle, faultCode);
        return faultCode;
    }
    
    private final FaultString1_1Impl convertToFaultString(SOAPElement oldEle) {
        if (null == oldEle) {
            return null;
        }
        if (oldEle instanceof FaultString1_1Impl) {
            return (FaultString1_1Impl) oldEle;
        }
        FaultString1_1Impl faultStr =
            new FaultString1_1Impl((SOAPDocumentImpl)getOwnerDocument());
        _replaceWith(oldEle, faultStr);
        return faultStr;
    }
    
    private final FaultActor1_1Impl convertToFaultActor(SOAPElement oldEle) {
        if (null == oldEle) {
            return null;
        }
        if (oldEle instanceof FaultActor1_1Impl) {
            return (FaultActor1_1Impl) oldEle;
        }
        FaultActor1_1Impl actor =
            new FaultActor1_1Impl((SOAPDocumentImpl)getOwnerDocument());
        _replaceWith(oldEle, actor);
        return actor;
    }
    
    public void setFaultCode(String faultCode) throws SOAPException{
        FaultCode1_1Impl code = findFaultCode();
        // A missing faultcode is appended after the existing children, so where it lands depends
        // on what was added before this call.
        if(null == code){
            code = new FaultCode1_1Impl((SOAPDocumentImpl) getOwnerDocument());
            appendChild(code);
        }
        code.setFaultCodeValue(faultCode);
    }
    
    public String getFaultCode(){
        FaultCode1_1Impl code = findFaultCode();
        return null == code ? null : code.getFaultCodeValue();
    }
    
    public void setFaultCode(Name faultCodeQName) throws SOAPException{
        FaultCode1_1Impl code = findFaultCode();
        if(null == code){
            code = new FaultCode1_1Impl((SOAPDocumentImpl) getOwnerDocument());
            appendChild(code);
        }
        // The Name form may also add a namespace declaration on the faultcode so its prefix can be
        // resolved later.
        code.setFaultCodeValue(faultCodeQName);
    }
    
    public Name getFaultCodeAsName(){
        FaultCode1_1Impl code = findFaultCode();
        return null == code ? null : code.getFaultCodeAsName();
    }
    
    public void setFaultString(String faultString) throws SOAPException {
        // The null check comes before any lookup, so a null argument leaves the tree unchanged.
        if(null == faultString){
            throw new IllegalArgumentException(Message.getMessage("SAAJ_E_NULL_ARG"));
        }
        FaultString1_1Impl faultStr = findFaultString();
        if(null == faultStr){
            faultStr = 
                new FaultString1_1Impl((SOAPDocumentImpl) getOwnerDocument());
            appendChild(faultStr);
        }
        faultStr.setFaultStringValue(faultString);
    }
    
    public String getFaultString(){
        FaultString1_1Impl faultStr = findFaultString();
        return null == faultStr ? null : faultStr.getFaultStringValue();
    }
    
    public void setFaultString(String faultString, Locale locale)
            throws SOAPException{
        FaultString1_1Impl faultStr = findFaultString();
        if (null == faultStr) {
            faultStr =
                new FaultString1_1Impl((SOAPDocumentImpl) getOwnerDocument());
            appendChild(faultStr);
        }
        // Besides the text, sets an xml:lang attribute built from the locale, e.g. Locale.FRANCE
        // gives "fr-FR".
        faultStr.setFaultStringValue(faultString, locale);        
    }

    public Locale getFaultStringLocale() {
        FaultString1_1Impl faultStr = findFaultString();
        // The locale is read back from the faultstring's xml:lang attribute; null is returned when
        // there is no faultstring element.
        return (null  == faultStr ? null : faultStr.getLocale());
    }

    public void setFaultActor(String faultActor) throws SOAPException{
        FaultActor1_1Impl actor = findFaultActor();
        if(null == actor){
            actor = new FaultActor1_1Impl((SOAPDocumentImpl) getOwnerDocument());
            appendChild(actor);
        }
        // Calling this again updates the existing faultactor instead of adding a second one.
        actor.setFaultActorValue(faultActor);
    }
    
    public String getFaultActor(){
        FaultActor1_1Impl actor = findFaultActor();
        return null == actor ? null : actor.getFaultActorValue();
    }

}
