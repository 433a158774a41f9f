/*
 * Adds and reads back WS-Security content in SOAP envelopes. The outgoing path takes a parsed or
 * string message, makes sure a Header exists, declares the wsu and wsse namespaces on the
 * Envelope, and appends a Timestamp and a Security element built from the held objects. It then
 * signs or encrypts each Signature and Encryption child in the order they were added. The incoming
 * path reads the Timestamp and Security back from the header, replacing the held fields, and walks
 * the Security children last to first, verifying signatures and decrypting with the configured
 * key. The timestamp and security fields are shared by both paths, so reading a message changes
 * what the next outgoing call writes.
 */
package org.beltavex.soap.soapsec;

import java.io.IOException;
import java.io.StringReader;
import java.security.Key;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.soapsec.securitytoken.keyprocessor.DefaultSecurityKeyProcessor;
import org.beltavex.soap.soapsec.securitytoken.keyprocessor.SecurityTokenKeyProcessor;
import org.beltavex.soap.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class provides the main entry for the SOAP Security library.
 * The application can use this class to set up the elements contains in
 * SOAP header soapsec:Security
 * 
 */
public class SOAPSecurity {
    /**
     * Written to the header by the outgoing path when not null; the incoming path replaces it with
     * the parsed Timestamp, or sets it to null when the header has none.
     */
    private Timestamp timestamp = new Timestamp(); 
    /**
     * Holds the tokens, signatures and encryptions added through this class; the incoming path
     * swaps it for one parsed from the message, so later add, remove and get calls act on that
     * one.
     */
    private Security security = new Security(); 

    
    /**
     * Key handed to each Encryption's decrypt on the incoming path; it stays null until setDecKey
     * is called.
     */
    private Key kDecKey = null;
    /**
     * Set on every Signature just before it is verified on the incoming path.
     */
    private SecurityTokenKeyProcessor securityTokenKeyProcessor = new DefaultSecurityKeyProcessor();
    
    /**
     * @param soapMessage A SOAP message which does not use WSS 
     * @return A SOAP message with WSS widgets
     * @throws SOAPException
     * @see getSoapMessage.
     */
    public Document getSoapSecMessage(Document soapMessage) throws SOAPException {
        // Takes the first Envelope child of the document; a null result is reported as a client
        // fault.
        Vector Envelopes = XMLUtils.getChildElementsByNS(soapMessage,"http://schemas.xmlsoap.org/soap/envelope/", 
        		"Envelope");
        
        if (Envelopes == null){
        	
        	throw new SOAPException(Constants.FAULT_CODE_CLIENT,"\u00d4\u00ad\u00ef\u00bf\u00bd\u00c4\u00b5\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d2\u00bb\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d0\u00a7\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdSOAP\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00a3\u00ef\u00bf\u00bd\u00c8\u00b1\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd<Envelope>\u00d4\u00aa\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd");
		}
        
        Element eEnvelope = (Element)Envelopes.firstElement();
        
        Vector Bodys = XMLUtils.getChildElementsByNS(eEnvelope,"http://schemas.xmlsoap.org/soap/envelope/", 
        		"Body");
 
        if (Bodys == null){
			throw new SOAPException(Constants.FAULT_CODE_CLIENT,"\u00d4\u00ad\u00ef\u00bf\u00bd\u00c4\u00b5\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d2\u00bb\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d0\u00a7\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdSOAP\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00a3\u00ef\u00bf\u00bd\u00c8\u00b1\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd<Body>\u00d4\u00aa\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd");
		}
        
        // The Body is kept as the anchor for inserting a new Header in front of it.
        Element eBody = (Element)Bodys.firstElement();
              
        Vector Headers = XMLUtils.getChildElementsByNS(eEnvelope,"http://schemas.xmlsoap.org/soap/envelope/", 
        		"Header");
 
        
        // When there is no Header, one is created with the Envelope's own prefix, or unprefixed
        // when it has none, so prefix env gives env:Header; it is inserted before the Body so that
        // Header comes first in the Envelope.
        if (Headers == null || Headers.isEmpty()){
        	// 创建元素：env:Header
            String soapPrefix = eEnvelope.getPrefix(); 
            String tagName = (soapPrefix == null) ? "Header" : soapPrefix + ":" + "Header";
            Element eHeader = ((Document)soapMessage).createElementNS("http://schemas.xmlsoap.org/soap/envelope/",tagName);
            eEnvelope.insertBefore(eHeader, eBody);

            
            // The list may still be null here, so it is created before the new Header is added,
            // letting the firstElement call below serve both the found and the created Header.
            if (Headers==null){
            	Headers = new Vector();
            }
            Headers.addElement(eHeader);
            
		}
        
        Element eHeader = (Element)Headers.firstElement();
        
  
        // The wsu and wsse prefixes are declared on the Envelope so that the Timestamp, Security
        // and wsu:Id attributes written under it resolve to these namespaces; they are set in the
        // xmlns namespace so that canonicalizing a signed part sees them before serializing.
        eEnvelope.setAttributeNS(Constants.NS_URI_XMLNS, "xmlns:wsu", 
        		"http://schemas.xmlsoap.org/ws/2002/07/utility");   
        eEnvelope.setAttributeNS(Constants.NS_URI_XMLNS, "xmlns:wsse", 
        		"http://schemas.xmlsoap.org/ws/2002/07/secext");   
        
        
        // A null timestamp, such as the one getSoapMessage leaves after a message without one,
        // means no Timestamp is written; when present it is appended ahead of the Security
        // element.
        if (timestamp != null){
	        Element eTimestamp = (Element)timestamp.toElement(soapMessage);
	        eHeader.appendChild(eTimestamp);
        }

        
        
        Element eSecurity = (Element)security.toElement(soapMessage);
        eHeader.appendChild(eSecurity);
        

        
        // Signing and encryption run only after both elements are in the header, and in the order
        // the children were added, so an Encryption added after a Signature runs after it;
        // children of any other type are skipped.
        Vector vChildren = security.children;
        for (int m=0 ; m < vChildren.size(); m++){
        	Object o;
        	o = vChildren.get(m);
            if (o instanceof Signature) {
                Signature sig = (Signature)o;
                sig.sign();
            } 
            
            if (o instanceof Encryption) {
                Encryption encrypt = (Encryption)o;
                encrypt.encrypt();
            } 
        }
        
        // The Document passed in is returned, changed in place.
        return soapMessage;
    }
    
    /**
     * @param soapMessage A SOAP message which does not use WSS 
     * @return A SOAP message with WSS widgets
     * @throws SOAPException
     */
    public String getSoapSecMessage(String soapMessage) throws SOAPException {
        // Parses the string into a DOM, runs the Document overload and serializes the result; read
        // and parse failures become client faults, while a parser setup failure becomes a server
        // fault.
        try {
            InputSource is = new InputSource (new StringReader(soapMessage));

            Document doc = XMLUtils.getDOMBuilder().parse(is);
            
            doc = getSoapSecMessage(doc);
            return XMLUtils.nodeToString(doc);
        } catch (IOException ex) {
            throw new SOAPException(Constants.FAULT_CODE_CLIENT,"\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c8\u00a1\u00d4\u00ad\u00ca\u00bc\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00b4\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd",ex);
        } catch (SAXException ex) {
            throw new SOAPException(Constants.FAULT_CODE_CLIENT,"\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d4\u00ad\u00ca\u00bc\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00b4\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd",ex);
        } catch (ParserConfigurationException ex) {
            throw new SOAPException(Constants.FAULT_CODE_SERVER,"\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd",ex);
        }
    }
    
    /**
     * Works on the given Document in place and returns it; a message with no Header or no Security
     * element comes back unchanged.
     */
    public Document getSoapMessage(Document soapSecMessage) throws SOAPException {
        Vector Envelopes = XMLUtils.getChildElementsByNS(soapSecMessage,"http://schemas.xmlsoap.org/soap/envelope/", 
        		"Envelope");
        
        if (Envelopes == null){
          	
        	throw new SOAPException(Constants.FAULT_CODE_CLIENT,"\u00d4\u00ad\u00ef\u00bf\u00bd\u00c4\u00b5\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d2\u00bb\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d0\u00a7\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdSOAP\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00a3\u00ef\u00bf\u00bd\u00c8\u00b1\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd<Envelope>\u00d4\u00aa\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd");
		}
        
        Element eEnvelope = (Element)Envelopes.firstElement();

        Vector Headers = XMLUtils.getChildElementsByNS(eEnvelope,"http://schemas.xmlsoap.org/soap/envelope/", 
        		"Header");

        
        // Without a Header there is nothing to verify or decrypt, and the timestamp and security
        // fields keep their previous values.
        if (Headers == null || Headers.isEmpty()){
           
			return soapSecMessage;
		}
        
        
        Element eHeader = (Element)Headers.firstElement();
        
        Vector Timestamps = XMLUtils.getChildElementsByNS(eHeader,"http://schemas.xmlsoap.org/ws/2002/07/utility", 
        		"Timestamp");

        // The Timestamp is optional: an empty result reaches the else branch.
        Element eTimestamp = Timestamps.isEmpty() ? null : (Element)Timestamps.firstElement();

        // The field is overwritten either way, so a later getSoapSecMessage on this instance
        // writes the received Timestamp or none at all.
        if (eTimestamp != null){
	 
	        timestamp = new Timestamp(eTimestamp);
        }else{
        	timestamp = null;
        }

        Vector Securitys = XMLUtils.getChildElementsByNS(eHeader,"http://schemas.xmlsoap.org/ws/2002/07/secext", 
        		"Security");

        Element eSecurity = Securitys.isEmpty() ? null : (Element)Securitys.firstElement();
 
        
        // Returning here leaves security as it was, although timestamp has already been replaced
        // above.
        if (eSecurity == null){
           
			return soapSecMessage;
		}else{
			security = new Security(eSecurity);
		}
		
		int start = 0;
		int end = security.children.size();

        
        // Process the security children in reverse order
        for (start = end -1; start >=0; start--){
        	Object o = security.children.get(start);
            if (o instanceof Signature) {
                Signature sig = (Signature)o;
                // The configured processor is set on each Signature before verify; a false result
                // stops processing with a client fault, so children at lower indices are left
                // unprocessed.
                sig.setSecurityTokenKeyProcessor(securityTokenKeyProcessor);
                if (!sig.verify(null)){
                	throw new SOAPException(Constants.FAULT_CODE_CLIENT,"\u00c7\u00a9\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d6\u00a4\u00ca\u00a7\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd");
                }
            } 
            
            if (o instanceof Encryption) {
                Encryption encrypt = (Encryption)o;
                // Decrypts with whatever key setDecKey supplied, which is null if it was never
                // called.
                encrypt.decrypt(kDecKey);
                
                
                //写回
                // Decryption re-parses the document and swaps its root, so the Envelope and Header
                // are looked up again in the new tree.
                eEnvelope = (Element)XMLUtils.getChildElementsByNS(soapSecMessage,"http://schemas.xmlsoap.org/soap/envelope/", 
                		"Envelope").firstElement();
                
                eHeader = (Element)XMLUtils.getChildElementsByNS(eEnvelope,"http://schemas.xmlsoap.org/soap/envelope/", 
                		"Header").firstElement();

                
                XMLUtils.getChildElementsByNS(eHeader,"http://schemas.xmlsoap.org/ws/2002/07/utility", 
                		"Timestamp");

                Vector Securitys2 = XMLUtils.getChildElementsByNS(eHeader,"http://schemas.xmlsoap.org/ws/2002/07/secext", 
                		"Security");

                Element elSecurity = (Element)Securitys2.firstElement();            
                
                // A new Security is built from the re-parsed element, so children at lower indices
                // reflect the decrypted content.
                Security newSecurity = new Security(elSecurity);
         
                // Children after the current index were already handled by this loop, so each one
                // is replaced at the same position by the processed object from the previous
                // Security. For example, with three children and decryption at index 1, only index
                // 2 is copied over, while indices 0 and 1 come from the new parse. This relies on
                // the new Security having at least end children in the same order.
                for (int i =start + 1; i < end; i++){
                    newSecurity.children.remove(i);
                    newSecurity.children.add(i, security.children.get(i));
                }
                // Later iterations, which move to lower indices, read from this new list.
                security = newSecurity;
                
            } 
        }
        
        // Returns the same Document object that was passed in, with its signatures verified and
        // its encrypted parts decrypted.
        return soapSecMessage;
    }   

    
    
    /**
     * Parses, runs the Document overload and serializes back to text, mapping exceptions to faults
     * in the same way as the outgoing string overload.
     */
    public String getSoapMessage(String soapsecMessage) throws SOAPException {
        try {
            InputSource is = new InputSource (new StringReader(soapsecMessage));
            Document doc = XMLUtils.getDOMBuilder().parse(is);
            
            doc = getSoapMessage(doc);
            return XMLUtils.nodeToString(doc);
        } catch (IOException ex) {
            throw new SOAPException(Constants.FAULT_CODE_CLIENT,"\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c8\u00a1\u00d4\u00ad\u00ca\u00bc\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00b4\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd",ex);
        } catch (SAXException ex) {
            throw new SOAPException(Constants.FAULT_CODE_CLIENT,"\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d4\u00ad\u00ca\u00bc\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00b4\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd",ex);
        } catch (ParserConfigurationException ex) {
            throw new SOAPException(Constants.FAULT_CODE_SERVER,"\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd",ex);
        }
    }
       
    /**
     * The add, remove and get methods below all delegate to the current security object, which
     * getSoapMessage may have replaced with one read from a message.
     */
    public void addSecurityToken(SecurityToken securityToken) {
    	security.add(securityToken);
    }
    
    public SecurityToken removeSecurityToken(SecurityToken securityToken) {
        return security.remove(securityToken);
    }
    
    public SecurityToken[] getSecurityTokens() {
        return security.getSecurityTokens();
    }
    
    public void addSignature(Signature signature){
    	security.add(signature);
    }
    
    public Signature removeSignature(Signature signature) {
        return security.remove(signature);
    }
    
    public Signature[] getSignatures() {
        return security.getSignatures();
    }
    
    public void addEncryption(Encryption encryption){
    	security.add(encryption);
    }
    
    public Encryption removeEncryption(Encryption encryption) {
        return security.remove(encryption);
    }
    
    public Encryption[] getEncryptions() {
        return security.getEncryptions();
    }
    
    /**
     * Returns null after getSoapMessage reads a message that has no Timestamp.
     */
    public Timestamp getTimestamp() {
        return timestamp;
    }
    
    /**
     * Passing null stops the outgoing path from writing a Timestamp.
     */
    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }
    
    /**
     * The key takes effect on the next getSoapMessage call that reaches an Encryption.
     */
    public void setDecKey(Key kDecKey) {
        this.kDecKey = kDecKey;
    }
    
    public Key getDecKey() {
        return kDecKey;
    }
    
    public SecurityTokenKeyProcessor getSecurityTokenKeyProcessor() {
		return securityTokenKeyProcessor;
	}
	/**
	 * Replaces the processor that is set on each Signature during the next getSoapMessage call.
	 */
	public void setSecurityTokenKeyProcessor(
			SecurityTokenKeyProcessor securityTokenProcessor) {
		this.securityTokenKeyProcessor = securityTokenProcessor;
	}

}
