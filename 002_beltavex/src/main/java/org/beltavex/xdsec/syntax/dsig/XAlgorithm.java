package org.beltavex.xdsec.syntax.dsig;

import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Iterfrom DigestMethod, SignatureMethod,
 * CanonicalizationMethod, EncryptionMethod. These objects have Algorithm,
 * KeySize, OAEParams. provide way to add OAEParams
 */
public class XAlgorithm {
	// The alg of element
	public String algType;
	// The uri reference
	public String uriReference;
	// parameters
	public Vector params;
	// key size, written only when positive
	int keySize = -1;

	XAlgorithm xdigest;

	Node oaep;

	// alg hmac's output length.truncated value.
	int hmacoutputlength = -1;

	/**
	 * Default constructor(No parameters)
	 */
	public XAlgorithm() {
		this(null, null, null);
	}

	/**
	 * @param alg
	 *            The alg element
	 */
	public XAlgorithm(String alg) {
		this(alg, null, null);
	}

	/**
	 * @param alg
	 *            The alg element
	 * @param uri
	 *            The uri reference
	 */
	public XAlgorithm(String alg, String uri) {
		this(alg, uri, null);
	}

	/**
	 * @param alg
	 *            The alg element
	 * @param uri
	 *            The uri reference
	 * @param params
	 *            Parameters
	 */
	public XAlgorithm(String alg, String uri, NodeList params) {
		setAlgorithmType(alg);
		setAlgorithmUri(uri);
		if (params != null) {
			for (int i = 0; i < params.getLength(); i++) {
				addParam(params.item(i));
			}
		}
	}

	/**
	 * @param alg
	 *            The alg element
	 */
	public void setAlgorithmType(String alg) {
		this.algType = alg;
	}

	/**
	 * @param uri
	 *            The uri reference
	 */
	public void setAlgorithmUri(String uri) {
		uriReference = uri;
	}

	/**
	 * Turns this object into an encryption method: the element name becomes the fixed encryption
	 * tag and alg becomes the Algorithm URI. A keySize of zero or less is left out of the output.
	 */
	public void setEncryptionMethod(String alg, int keySize, XAlgorithm digest,
			Node oaep) {
		// override uri and type.
		this.setAlgorithmType(Constant.ENC_ENCRYPTIONMETHOD_TAG);
		this.setAlgorithmUri(alg);
		this.keySize = keySize;
		xdigest = digest;
		this.oaep = oaep;
	}

	/**
	 * Appends key size, digest and OAEP node in that fixed order, each followed by a line break.
	 * The oaep node itself is moved into root, so it can end up under only one element.
	 */
	public void processEncContent(Document doc, Element root) {
		if (keySize > 0) {
			root
					.appendChild(XMLUtils.createTextElementInSig(doc,
							Constant.ENC_KEYSIZE_TAG, Integer
									.toString(keySize)));
			root.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}
		if (xdigest != null) {
			root.appendChild(xdigest.toElement(doc));
			root.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}
		if (oaep != null) {
			root.appendChild(oaep);
			root.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}
	}

	/**
	 * Add a parameter
	 * 
	 * @param param
	 *            The parameter to add
	 */
	public void addParam(Node param) {
		if (params == null) {
			params = new Vector();
		}
		params.add(param);
	}

	/**
	 * Convert to element
	 * 
	 * @param doc
	 *            The document to use
	 */
	public Element toElement(Document doc) {
		// Each call appends a new output length element to params, so calling this twice on the
		// same object writes the length twice.
		if (hmacoutputlength > 0) {
			Element outputlength = XMLUtils.createElementInSignatureSpace(doc,
					Constant.TAG_HMACOUTPUTLENGTH_NAME);
			outputlength.appendChild(doc.createTextNode(String
					.valueOf(hmacoutputlength)));
			this.addParam(outputlength);
		}
		// Encryption content goes before the generic params, so key size and digest always come
		// first in the element.
		Element alg = XMLUtils.createElementInSignatureSpace(doc, algType);
		alg.setAttribute(Constant.ATT_ALGORITHM, uriReference);
		processEncContent(doc, alg);
		if (params != null) {
			alg.appendChild(doc.createTextNode(Constant.X_CTRLF));
			for (int i = 0; i < params.size(); i++) {
				// The stored nodes are appended directly rather than copied, so a second call
				// moves them out of the element built the first time.
				alg.appendChild((Node) params.elementAt(i));
				alg.appendChild(doc.createTextNode(Constant.X_CTRLF));
			}
		}
		return alg;
	}

	/**
	 * Ignored unless the Algorithm URI matches the HMAC URI ignoring case; throws if no URI has
	 * been set yet.
	 */
	public void setHMACOutputLength(int length) {
		if (this.uriReference
				.equalsIgnoreCase(Constant.ALG_HMAC_URI)) {
			this.hmacoutputlength = length;
		}
	}
}
