/*
 * Holds an X509SubjectName string, either normalized from a certificate's subject DN or taken as
 * given, and writes it as a text element in the XML Signature namespace. getSubjectName and equals
 * normalize again on read, so a raw string and a certificate-derived name with the same normalized
 * form compare equal. The two static helpers build X500Name values from name parts, separate from
 * the element code.
 */
package org.beltavex.xdsec.syntax.keyinfo.x509;

import java.io.IOException;
import java.security.cert.X509Certificate;

import org.beltavex.xdsec.core.exception.XMLSecurityException;
import org.beltavex.xdsec.syntax.keyinfo.XKeyType;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.RFC2253Parser;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sun.security.x509.X500Name;

/**
 * Implement XX509SubjectName structure
 */
public class XMLX509SubjectName implements XKeyType {
	/** X509SubjectName string representation */
	String subjectName = null;
	
	/**
	 * Builds the subject name from the certificate's normalized subject DN.
	 */
	public XMLX509SubjectName(X509Certificate x509certificate) {
		this(RFC2253Parser.normalize(x509certificate.getSubjectDN().getName()));
	}
	
	public XMLX509SubjectName(String X509SubjectNameString) {
		this.subjectName=X509SubjectNameString;
    }
	
	public Element toElement(Document doc) {
		Element el=XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_X509SUBJECTNAME_NAME);

        el.appendChild(doc.createTextNode(Constant.X_CTRLF));
		// The string is written exactly as stored, so a name given to the String constructor
		// appears in the XML unnormalized.
		el.appendChild(doc.createTextNode(this.subjectName));
        el.appendChild(doc.createTextNode(Constant.X_CTRLF));
		
		return el;
	}
	
	public String getSubjectName() throws XMLSecurityException  {
        // returns the subject name in RFC 2253 normalized form
        return RFC2253Parser.normalize(this.subjectName);
	}
    
    public static X500Name createX500Name(String common, String orgUnit,
    	String org, String country)
    	throws IOException {
		// The parts go to X500Name in the order common name, organizational unit, organization,
		// country, and X500Name may throw IOException.
		return new X500Name(common, orgUnit, org, country);
	}
	
    public static X500Name createX500Name(String common, String orgUnit,
		String org, String locality,
		String state, String country)
		throws IOException {
		// This overload adds locality and state between organization and country.
		return new X500Name(common, orgUnit, org, locality, state, country);
	}
    
    public boolean equals(Object obj) {
        // Runtime class names are compared first, so an instance of a subclass is never equal to
        // this one.
        if (!obj.getClass().getName().equals(getClass().getName())) {
        	return false;
        }

        try {
    	    XMLX509SubjectName other = (XMLX509SubjectName) obj;
            String otherSubject = other.getSubjectName();
            String thisSubject = this.getSubjectName();

            if (otherSubject.equals(thisSubject)) {
            	return true;
            }
        } catch (XMLSecurityException ex) {
            // names that cannot be normalized are treated as unequal
        }
        
        return false;
    }
}
