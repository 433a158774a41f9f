package org.beltavex.xdsec.syntax.enc;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * encrypted data wrapping class; like XEncryptedKey, the element declares the xenc prefix itself.
 */
public class XEncryptedData extends XEncryptedItem {

	/**
	 * build mapped node according to xml stream.
	 */
	public Element toElement(Document doc) {
		Element data = XMLUtils.createElementInEncryptionSpace(doc, Constant.ENC_ENCRYPTEDDATA_TAG);
		// The xenc prefix is declared on this element itself, so it stays bound when the element
		// is serialized or moved out of doc.
		data.setAttributeNS(Constant.NS_XMLNS_NAME, Constant.ATT_XMLNS + ":" + "xenc", Constant.NS_XMLENC_NAME);
		itemToElement(doc, data);
		return data;
	}
}
