package org.beltavex.xdsec.syntax.enc;

import org.beltavex.xdsec.syntax.dsig.XAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * this class stores data for <CipherData> element, 
 * either containing <CipherValue> or other data referenced by 
 * <CipherReference>.
 * 
 */
public class XCipherData {
	/**
	 * stores <CipherValue> value.
	 */
	String ciphervalue;
	
	/**
	 * stores <CipherReference> data, maybe null if <CipherValue> is not null.
	 */
	XCipherReference reference;
	
	/**
	 * Digest algorithm written after the cipher content, if it is set.
	 */
	XAlgorithm digestmethod;
	
	String digestvalue;
	
	/**
	 * set <CipherValue> data.
	 */
	public void setCipherValue(String value) {
		// A CipherData holds a value or a reference but not both, so setting one clears the other.
		ciphervalue = value;
		reference = null;
	}
	
	/**
	 * set <CipherReference> data.
	 */
	public void setCipherReference(XCipherReference reference) {
		this.reference = reference;
		ciphervalue = null;
	}
	
	public void setDigest(XAlgorithm method, String value) {
		digestmethod = method;
		digestvalue = value;
	}
	
	/**
	 * build mapped <CipherData> node according to instance variable.
	 */
	public Element toElement(Document doc) {
		Element el;
		Element cipherdata = XMLUtils.
				createElementInEncryptionSpace(doc, Constant.ENC_CIPHERDATA_TAG);

		if (ciphervalue != null) {
			el = XMLUtils.createTextElementInEnc(doc, 
					Constant.ENC_CIPHERVALUE_TAG, ciphervalue);
			
			cipherdata.appendChild(doc.createTextNode(Constant.X_CTRLF));
			cipherdata.appendChild(el);
			cipherdata.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}
		
		if (reference != null) {
			cipherdata.appendChild(reference.toElement(doc));
		}
		
		// A set digest method also adds a CipherValue element holding the digest value after the
		// method element.
		if (digestmethod != null) {
			cipherdata.appendChild(digestmethod.toElement(doc));
			
			cipherdata.appendChild(XMLUtils.
					createTextElementInEnc(doc, Constant.ENC_CIPHERVALUE_TAG, digestvalue));
		}
		return cipherdata;
	}

}
