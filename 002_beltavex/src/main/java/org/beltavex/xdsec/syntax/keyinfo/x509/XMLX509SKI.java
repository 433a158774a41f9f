package org.beltavex.xdsec.syntax.keyinfo.x509;

import java.io.IOException;
import java.security.cert.X509Certificate;

import org.beltavex.xdsec.core.exception.XMLSecurityException;
import org.beltavex.xdsec.syntax.keyinfo.XKeyType;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sun.security.util.DerValue;

/**
 * Implement X509SKI structure
 */
public class XMLX509SKI implements XKeyType {
	
	/** The object identifier for the Subject Key Identifier */
    public static final String SKI_OID = "2.5.29.14";

	/**
	 * Holds the bare identifier bytes with no DER header; toElement, getSKIBytes and equals all
	 * use this array as stored.
	 */
	private byte[] ski = null;
	
    public XMLX509SKI(byte[] skiBytes) {
		this.ski=skiBytes;
    }
    
    public XMLX509SKI(X509Certificate x509certificate)
		throws XMLSecurityException {
		this.ski=getSKIBytesFromCert(x509certificate);
    }
    
    public Element toElement(Document doc) {
		Element el=XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_X509SKI_NAME);

        el.appendChild(doc.createTextNode(Constant.X_CTRLF));
		el.appendChild(doc.createTextNode(JavaUtils.Base64Encode(this.ski)));
        el.appendChild(doc.createTextNode(Constant.X_CTRLF));
		
		return el;
    }
    
    public byte[] getSKIBytes() throws XMLSecurityException  {
        return this.ski;
    }
    
    public static byte[] getSKIBytesFromCert(X509Certificate cert)
    	throws XMLSecurityException {
	
	    try {
	        byte extensionValue[] = cert.getExtensionValue(SKI_OID);
	        // Certificates below version 3 are rejected first, and their version number is passed
	        // as the message argument.
	        if (cert.getVersion() < 3) {
		        Object exArgs[] = { new Integer(cert.getVersion()) };
		        throw new XMLSecurityException("certificate.noSki.lowVersion", exArgs);
	        }
	        if (extensionValue == null) {
		        throw new XMLSecurityException("certificate.noSki.null");
	        }
	       
	        // getExtensionValue returns the extension as a DER OCTET STRING that wraps the encoded
	        // identifier, and DerValue parses that outer layer.
	        DerValue dervalue = new DerValue(extensionValue);
	        if (dervalue == null) {
		        throw new XMLSecurityException("certificate.noSki.null");
	        }
	       
	        if (dervalue.tag != DerValue.tag_OctetString) {
		        throw new XMLSecurityException("certificate.noSki.notOctetString");
	        }
	        
	        // skip the tag and length bytes of the inner octet string
	        extensionValue = dervalue.getOctetString();
	        // The inner value is itself an OCTET STRING, and dropping two bytes removes its tag
	        // and a one-byte length; e.g. a 22-byte value starting 04 14 leaves the 20-byte
	        // identifier.
	        byte[] keyIdentifier = new byte[extensionValue.length - 2];
	        System.arraycopy(extensionValue, 2, keyIdentifier, 0, keyIdentifier.length);
	        return keyIdentifier;
	    } catch (IOException ex) {
	        // DER parse errors from DerValue surface as XMLSecurityException with the cause
	        // attached.
	        throw new XMLSecurityException("generic.EmptyMessage", ex);
	    }
    }
    
    public boolean equals(Object obj) {
        // As in the issuer/serial class, runtime class names must match before the bytes are
        // compared.
        if (!obj.getClass().getName().equals(getClass().getName())) {
        	return false;
        }
        
        XMLX509SKI other = (XMLX509SKI) obj;
        try {
        	return JavaUtils.binaryCompare(other.getSKIBytes(), getSKIBytes());
	    } catch (XMLSecurityException ex) {
	        return false;
	    }
    }

}
