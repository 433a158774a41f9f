/*
 * Holds a certificate's encoded bytes, taken either as given or from an X509Certificate, and
 * writes them as a Base64 X509Certificate element in the XML Signature namespace. Both
 * constructors only fill the one field that toElement and getCertificateBytes read.
 */
package org.beltavex.xdsec.syntax.keyinfo.x509;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.beltavex.xdsec.core.exception.XMLSecurityException;
import org.beltavex.xdsec.syntax.keyinfo.XKeyType;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implement X509Certificate structure
 */
public class XMLX509Certificate implements XKeyType {
	
	/** certificate bytes  */
    byte[] cert = null;
	
    public XMLX509Certificate(byte[] certificateBytes) {
		this.cert=certificateBytes;
    }
	
    public XMLX509Certificate(X509Certificate x509certificate)
		throws XMLSecurityException {
		try {
			// getEncoded yields the certificate's DER encoding; an encoding failure is rethrown as
			// XMLSecurityException with message key "empty" and the original cause attached.
			this.cert=x509certificate.getEncoded();
		} catch(CertificateEncodingException ex) {
			throw new XMLSecurityException("empty", ex);
		}
    }
    
    public Element toElement(Document doc){
		Element el=XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_X509CERTIFICATE_NAME);

        el.appendChild(doc.createTextNode(Constant.X_CTRLF));
        el.appendChild(doc.createTextNode(JavaUtils.Base64Encode(this.cert)));
		el.appendChild(doc.createTextNode(Constant.X_CTRLF));
		
		return el;
    }
      
    public byte[] getCertificateBytes() throws XMLSecurityException  {
    	
        // Returns the stored array rather than a copy, so changing it also changes what a later
        // toElement writes.
        return this.cert;
    }
            
}
