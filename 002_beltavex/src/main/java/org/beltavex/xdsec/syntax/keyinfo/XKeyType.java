package org.beltavex.xdsec.syntax.keyinfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A child of ds:KeyInfo that can write itself as an element.
 */
public interface XKeyType {
	/**
	 * Returns an element owned by doc for the caller to append; XKeyInfo appends it under KeyInfo.
	 */
	public Element toElement(Document doc);
}
