package org.beltavex.xdsec.syntax.enc;

import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * reflects the &lt;ReferenceList&gt; element.
 * 
 * 
 */
public class XReferenceList {

	/**
	 * Each item of this vector is an XDataReference, mapped to a
	 * <code>xenc:DataReference</code> node.
	 */
	Vector dataRefs;

	/**
	 * Each item of this vector is an XKeyReference, mapped to a
	 * <code>xenc:KeyReference</code> node.
	 */
	Vector keyRefs;

	/**
	 * add one data reference to this list.
	 * 
	 * @param uri
	 *            URI data attribute.
	 * @param content
	 *            Node objects copied in data reference element.
	 */
	public void addDataReference(String uri, NodeList content) {
		// Each list is created on first add, so an empty ReferenceList holds only the leading line
		// break.
		if (dataRefs == null) {
			dataRefs = new Vector();
		}
		XDataReference data = new XDataReference(uri, content);
		dataRefs.add(data);
	}

	/**
	 * add one key reference to this list.
	 * 
	 * @param uri
	 *            URI data attribute.
	 * @param content
	 *            Node objects copied in key reference element.
	 */
	public void addKeyReference(String uri, NodeList content) {
		if (keyRefs == null) {
			keyRefs = new Vector();
		}
		XKeyReference data = new XKeyReference(uri, content);
		keyRefs.add(data);
	}

	/**
	 * Build the mapped node according to xml stream.
	 */
	public Element toElement(Document doc) {
		Element el = XMLUtils.
				createElementInEncryptionSpace(doc,
						Constant.ENC_REFERENCELIST_TAG);

		el.appendChild(doc.createTextNode(Constant.X_CTRLF));

		// All DataReference entries are written before any KeyReference, whatever order they were
		// added in.
		if (dataRefs != null) {
			for (int i = 0; i < dataRefs.size(); i++) {
				el.appendChild(((XDataReference) dataRefs.elementAt(i))
						.toElement(doc));
				el.appendChild(doc.createTextNode(Constant.X_CTRLF));
			}
		}

		if (keyRefs != null) {
			for (int i = 0; i < keyRefs.size(); i++) {
				el.appendChild(((XKeyReference) keyRefs.elementAt(i))
						.toElement(doc));
				el.appendChild(doc.createTextNode(Constant.X_CTRLF));
			}
		}

		return el;
	}
}
