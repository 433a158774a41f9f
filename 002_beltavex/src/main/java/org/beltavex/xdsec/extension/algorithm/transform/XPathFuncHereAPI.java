package org.beltavex.xdsec.extension.algorithm.transform;

import javax.xml.transform.TransformerException;

import org.apache.xml.utils.PrefixResolver;
import org.apache.xpath.XPath;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Node;

/**
 * Evaluates the XPath expression held by a ds:XPath text node, with the node as the
 * owner of the XPath context (the node a here() function refers to).
 */
public class XPathFuncHereAPI {
	public static XObject eval(Node contextNode, Node xpathnode, PrefixResolver prefixResolver)
			throws TransformerException {
		// The expression is the node value of xpathnode, so xpathnode must be the text node; a
		// ds:XPath element has a null value.
		XPath xpath = new XPath(xpathnode.getNodeValue(), null, prefixResolver, XPath.SELECT, null);
		FuncHereContext ctx = new FuncHereContext(xpathnode);
		// contextNode is turned into a handle of the same context that here() resolves against.
		return xpath.execute(ctx, ctx.getDTMHandleFromNode(contextNode), prefixResolver);
	}
}
