/*
 * Holds a RetrievalMethod's URI and optional Type and writes them as attributes without a
 * namespace on one ds element.
 */
package org.beltavex.xdsec.syntax.keyinfo;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implement RetrievalMethod structure
 */
public class XRetrievalMethod implements XKeyType {
	/**
	 * Both fields are set only by the constructor and are read by toElement.
	 */
	String uri;
	String type;

	/**
	 * A null type is left out of the element.
	 */
	public XRetrievalMethod(String uri, String type) {
		this.uri = uri;
		this.type = type;
	}

	public Element toElement(Document doc) {
		Element el = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_RETIREVALMETHOD_NAME);
		el.setAttribute(Constant.ATT_URI, uri);
		if (type != null) {
			el.setAttribute(Constant.ATT_TYPE, type);
		}
		return el;
	}
}
