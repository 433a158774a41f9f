/*
 * Pairs an issuer name with a BigInteger serial number, built from strings, an int or a
 * certificate, and writes them as an X509IssuerSerial element with X509IssuerName and
 * X509SerialNumber children in the XML Signature namespace. equals compares serial numbers by
 * value and issuer names after RFC 2253 normalization on both sides, so two spellings of the same
 * DN can match.
 */
package org.beltavex.xdsec.syntax.keyinfo.x509;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

import org.beltavex.xdsec.core.exception.XMLSecurityException;
import org.beltavex.xdsec.syntax.keyinfo.XKeyType;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.RFC2253Parser;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implement XX509IssuerSerial structure
 */
public class XMLX509IssuerSerial implements XKeyType {
	
	/** X509IssuerName string representation */
    String issuerName = null;
	
	/** X509SerialNumber */
	BigInteger serialNumber = null;
	
	public XMLX509IssuerSerial(String issuerName, BigInteger serialNumber) {
		this.issuerName = issuerName;
		this.serialNumber = serialNumber;
    }
	
	public XMLX509IssuerSerial(String X509IssuerName, String X509SerialNumber) {
		// new BigInteger parses a decimal string, so "31" gives serial 31, while a non-decimal
		// string such as "0x1F" throws NumberFormatException.
		this(X509IssuerName, new BigInteger(X509SerialNumber));
	}
	
	public XMLX509IssuerSerial(String X509IssuerName, int X509SerialNumber) {
		// The int is turned into its decimal string first, so -5 becomes BigInteger -5.
		this(X509IssuerName, new BigInteger(Integer.toString(X509SerialNumber)));
	}
	
	/**
	 * Builds the issuer/serial pair from the certificate's issuer and serial number.
	 */
	public XMLX509IssuerSerial(X509Certificate x509certificate) {
		// The issuer name is normalized here, and getIssuerName normalizes it again when read.
		this(RFC2253Parser.normalize(x509certificate.getIssuerDN().getName()), x509certificate.getSerialNumber());
	}
			
	public Element toElement(Document doc ){

		Element el=XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_X509ISSUERSERIAL_NAME);
		// Each child element is followed by its own Constant.X_CTRLF node, so the content
		// alternates text, element, text, element, text.
		el.appendChild(doc.createTextNode(Constant.X_CTRLF));
		
		Element child=XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_X509ISSUERNAME_NAME);
		child.appendChild(doc.createTextNode(this.issuerName));
		el.appendChild(child);
		el.appendChild(doc.createTextNode(Constant.X_CTRLF));

		child=XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_X509SERIALNUMBER_NAME);
		// BigInteger.toString writes the serial in decimal, e.g. 255 becomes "255".
		child.appendChild(doc.createTextNode(this.serialNumber.toString()));
		el.appendChild(child);
		el.appendChild(doc.createTextNode(Constant.X_CTRLF));
		
		return el;
	}
	      
	public BigInteger getSerialNumber() throws XMLSecurityException  {
        return this.serialNumber;
    }
    
    public int getSerialNumberInteger() throws XMLSecurityException {
      // intValue keeps only the low 32 bits, so a serial of 2^32 + 1 returns 1.
      return this.getSerialNumber().intValue();
    }
        
    public String getIssuerName() throws XMLSecurityException {
        // returns the issuer name in RFC 2253 normalized form
        return RFC2253Parser.normalize(this.issuerName);
    }

    public boolean equals(Object obj) {
	    // Runtime class names are compared, so an instance of a subclass is never equal to an
	    // instance of this class.
	    if (!obj.getClass().getName().equals(getClass().getName())) {
	    	return false;
	    }
	    
	    XMLX509IssuerSerial other = (XMLX509IssuerSerial) obj;
	    try {
    	    if (other.getSerialNumber().equals(this.getSerialNumber())
		        && other.getIssuerName().equals(this.getIssuerName())) {
    	    	return true;
    	    }
	    } catch (XMLSecurityException ex) {
	    	// If either name cannot be normalized, the two objects count as not equal.
	    	return false;
	    }
	
	    return false;
    }
}
