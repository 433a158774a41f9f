/*
 * XPath evaluation context that can only be created around a DOM owner node.
 */
package org.beltavex.xdsec.extension.algorithm.transform;

import org.apache.xpath.XPathContext;
import org.w3c.dom.Node;

public class FuncHereContext extends XPathContext {
	private FuncHereContext() {
	}

	public FuncHereContext(Node owner) {
		super(owner);
	}
}
