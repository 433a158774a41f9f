package org.beltavex.xdsec.syntax.enc;

import java.util.Vector;

import org.beltavex.xdsec.syntax.dsig.XTransform;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <CipherReference> in <CipherData>, indicating location of cipher value.
 * 
 * 
 */
public class XCipherReference {

	/**
	 * Written as the URI attribute; a null value is passed to setAttribute unchanged.
	 */
	String uri;

	/**
	 * each item is an XTransform object describing one transform of
	 * the <Transforms> container.
	 */
	Vector xtrans;

	/**
	 * set the value of 'uri' attribute.
	 * 
	 * @param value
	 *            uri value.
	 */
	public void setUri(String value) {
		uri = value;
	}

	/**
	 * add one transform to <Transforms> container.
	 * 
	 * @param xtran
	 *            XTransform object which represent one transform to be
	 *            added.
	 */
	public void addTransform(XTransform xtran) {
		// The container is created only once a transform is added, so no Transforms element is
		// emitted until then.
		if (xtrans == null) {
			xtrans = new Vector();
		}
		xtrans.add(xtran);
	}

	/**
	 * generate <CipherReference> object.
	 * 
	 * @param doc
	 *            document object for the return element to be attached.
	 * @return Element object which represent <CipherReference> node.
	 */
	public Element toElement(Document doc) {
		Element ref = XMLUtils
				.
				createElementInEncryptionSpace(doc,
						Constant.ENC_CIPHERREFERENCE_TAG);

		ref.setAttribute(Constant.ATT_URI, uri);

		if (xtrans != null) {
			Element trans = XMLUtils.
					createElementInEncryptionSpace(doc,
							Constant.TAG_TRANSFORMS_NAME);

			for (int i = 0; i < xtrans.size(); i++) {
				// Transforms are serialized in the order they were added, which is the order they
				// are listed in the output.
				trans.appendChild(((XTransform) (xtrans.elementAt(i)))
						.toElement(doc));
			}

			ref.appendChild(trans);
		}

		return ref;
	}

}
