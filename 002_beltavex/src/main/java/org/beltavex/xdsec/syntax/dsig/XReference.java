package org.beltavex.xdsec.syntax.dsig;

import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Describes a reference
 */
public class XReference {
	// The ID of the reference
	String id;
	// The uri of the reference
	String uri;
	// The type of the reference
	String type;
	// The transforms
	Vector xtrans;
	// The digest
	XAlgorithm digest;

	/**
	 * Implicitly constructor, no parameter
	 */
	public XReference() {
		this(null, null, null);
	}

	/**
	 * Constructor, with ID
	 * 
	 * @param id
	 *            The ID
	 */
	public XReference(String id) {
		this(id, null, null);
	}

	/**
	 * Constructor, with ID and URI
	 * 
	 * @param id
	 *            The ID
	 * @param uri
	 *            The URI
	 */
	public XReference(String id, String uri) {
		this(id, uri, null);
	}

	/**
	 * Constructor, with ID, URI AND TYPE
	 * 
	 * @param id
	 *            The ID
	 * @param uri
	 *            The URI
	 * @param type
	 *            The type
	 */
	public XReference(String id, String uri, String type) {
		setId(id);
		setURI(uri);
		setType(type);
	}

	/**
	 * Set Id
	 * 
	 * @param id
	 *            The ID
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Get id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Get type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Set type
	 * 
	 * @param type
	 *            The type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Get URI
	 */
	public String getURI() {
		return uri;
	}

	/**
	 * Set URI
	 * 
	 * @param uri
	 *            The URI
	 */
	public void setURI(String uri) {
		this.uri = uri;
	}

	/**
	 * Create a transform
	 * 
	 * @return Return the new transform
	 */
	public XTransform createTransform() {
		return new XTransform();
	}

	/**
	 * Get the number of transforms
	 */
	public int getTransformCount() {
		// Zero while no transform has been added, unlike getTransforms, which throws in that case.
		if (xtrans == null) {
			return 0;
		}
		return xtrans.size();
	}

	/**
	 * Get the array with all transforms
	 */
	public XTransform[] getTransforms() {
		// Throws if no transform was ever added.
		return (XTransform[]) xtrans.toArray(new XTransform[0]);
	}

	/**
	 * Add a transform
	 * 
	 * @param transform
	 *            The transform
	 */
	public void addTransform(XTransform transform) {
		insertTransformAt(transform, -1);
	}

	/**
	 * Add a transform
	 * 
	 * @param xpathExpr
	 *            The xpath expression
	 */
	public void addXpathTransform(String xpathExpr) {
		XTransform transform = new XTransform();
		transform.setXPath(xpathExpr);
		addTransform(transform);
	}

	/**
	 * Add a transform
	 * 
	 * @param algoritm
	 *            The algoritm
	 * @param params
	 *            The params
	 */
	public void addTransform(String algoritm, NodeList params) {
		XTransform transform = new XTransform();
		transform.setURI(algoritm);
		if (params != null) {
			for (int i = 0; i < params.getLength(); i++) {
				transform.addParam(params.item(i));
			}
		}
		addTransform(transform);
	}

	/**
	 * Insert a transform at position
	 * 
	 * @param transform
	 *            The transform
	 * @param level
	 *            The level
	 */
	public void insertTransformAt(XTransform transform, int level) {
		if (xtrans == null) {
			xtrans = new Vector();
		}
		if ((level > xtrans.size()) || (level < 0)) {
			xtrans.add(transform);
		} else {
			xtrans.add(level, transform);
		}
	}

	/**
	 * Remove a transform
	 * 
	 * @param level
	 *            The level
	 */
	public void removeTransformAt(int level) {
		if (xtrans != null) {
			// Passes level straight to Vector.remove, which throws for an index outside 0 to
			// size-1.
			xtrans.remove(level);
		}
	}

	/**
	 * Set digest method
	 * 
	 * @param algor
	 *            The algoritm
	 */
	public void setDigestMethod(String algor) {
		setDigestMethod(algor, null);
	}

	/**
	 * Set digest method
	 * 
	 * @param algor
	 *            The algoritm
	 * @param params
	 *            The parameters
	 */
	public void setDigestMethod(String algor, NodeList params) {
		digest = new XAlgorithm(Constant.TAG_DIGESTMETHOD_NAME, algor,
				params);
	}

	/**
	 * Convert to an element
	 * 
	 * @param doc
	 *            The document to use
	 */
	public Element toElement(Document doc) {
		// Fills in the default digest when none was set, so the field stays set after this call.
		if (digest == null) {
			setDigestMethod(Constant.DFT_ALG_DIGEST);
		}
		Element ref = XMLUtils.createElementInSignatureSpace(doc,
				Constant.TAG_REFERENCE_NAME);
		// The line break goes in before the attributes, but attributes are not children, so it
		// still starts the content.
		ref.appendChild(doc.createTextNode(Constant.X_CTRLF));
		if (id != null) {
			ref.setAttribute(Constant.ATT_ID, id);
		}

		if (type != null) {
			ref.setAttribute(Constant.ATT_TYPE, type);
		}

		if (uri != null) {
			ref.setAttribute(Constant.ATT_URI, uri);
		}

		if (xtrans != null) {
			Element el = XMLUtils.createElementInSignatureSpace(doc,
					Constant.TAG_TRANSFORMS_NAME);
			el.appendChild(doc.createTextNode(Constant.X_CTRLF));
			for (int i = 0; i < xtrans.size(); i++) {
				el.appendChild(((XTransform) xtrans.elementAt(i))
						.toElement(doc));
				el.appendChild(doc.createTextNode(Constant.X_CTRLF));
			}
			ref.appendChild(el);
			ref.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}

		if (digest != null) {
			ref.appendChild(digest.toElement(doc));
			ref.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}
		// An empty DigestValue is always written, to be filled in later.
		ref
				.appendChild(XMLUtils.createElementInSignatureSpace(doc,
						Constant.TAG_DIGESTVALUE_NAME));
		ref.appendChild(doc.createTextNode(Constant.X_CTRLF));

		return ref;
	}
}
