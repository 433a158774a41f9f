package org.beltavex.xdsec.syntax.enc;

import org.beltavex.xdsec.syntax.dsig.XAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * state for <EncryptionMethod> element.
 * 
 * 
 */
class XEncryptionMethod extends XAlgorithm {
	/**
	 * Leaves both the element name and the uri null, so algType has to be set before toElement can
	 * create a named element.
	 */
	public XEncryptionMethod() {
		this(null, null, null);
	}

	/**
	 * 'algType' is the name of the element to be generated.
	 */
	public XEncryptionMethod(String algType) {
		this(algType, null, null);
	}

	/**
	 * 'algType' is the name of the element to be generated, 'uri' the
	 * algorithm uri.
	 */
	public XEncryptionMethod(String algType, String uri) {
		this(algType, uri, null);
	}

	/**
	 * 'algType' is the name of the element to be generated, 'uri' the
	 * algorithm uri, 'params' the nodes to be embedded as parameters.
	 */
	public XEncryptionMethod(String algType, String uri, NodeList params) {
		setAlgorithmType(algType);
		setAlgorithmUri(uri);

		if (params != null) {
			for (int i = 0; i < params.getLength(); i++) {
				// This loop adds to the inherited params vector, so it must already exist at this
				// point or a NullPointerException follows.
				this.params.add(params.item(i));
			}
		}
	}

	public Element toElement(Document doc) {
		Element alg = XMLUtils.createElementInEncryptionSpace(doc, algType);
		alg.setAttribute(Constant.ATT_ALGORITHM, uriReference);

		// Encryption-specific content from the base class comes before the parameter nodes.
		processEncContent(doc, alg);

		if (params != null) {
			alg.appendChild(doc.createTextNode(Constant.X_CTRLF));

			for (int i = 0; i < params.size(); i++) {
				alg.appendChild((Node) params.elementAt(i));
				alg.appendChild(doc.createTextNode(Constant.X_CTRLF));
			}
		}

		return alg;
	}
}
