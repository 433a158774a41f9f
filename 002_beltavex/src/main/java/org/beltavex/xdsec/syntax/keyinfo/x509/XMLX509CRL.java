/*
 * Wraps raw CRL bytes and writes them as a Base64 text element in the XML Signature namespace. The
 * getter returns the stored array itself, so the bytes read back are exactly those given to the
 * constructor.
 */
package org.beltavex.xdsec.syntax.keyinfo.x509;

import org.beltavex.xdsec.core.exception.XMLSecurityException;
import org.beltavex.xdsec.syntax.keyinfo.XKeyType;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implement X509CRL structure
 */
public class XMLX509CRL implements XKeyType {
	
	/** binary CRL */	
	byte[] crl = null;

	public XMLX509CRL(byte[] crlBytes) {
		crl=crlBytes;
    }
	
	public Element toElement(Document doc) {
		Element el=XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_X509CRL_NAME);

        // The Base64 body sits between two Constant.X_CTRLF text nodes, the same framing the other
        // X509 elements in this package use.
        el.appendChild(doc.createTextNode(Constant.X_CTRLF));
		el.appendChild(doc.createTextNode(JavaUtils.Base64Encode(this.crl)));
		el.appendChild(doc.createTextNode(Constant.X_CTRLF));
		
		return el;
	}
	
	public byte[] getCRLBytes()
	throws XMLSecurityException  {
		return this.crl;
	}
}
