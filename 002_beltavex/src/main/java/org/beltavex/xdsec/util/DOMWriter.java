package org.beltavex.xdsec.util;

import java.io.StringWriter;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes DOM nodes as XML text.
 */
public class DOMWriter
{
	/**
	 * Serializes the node as it is.
	 */
	public static String nodeToString(Node node)
	{
		try
		{
			StringWriter writer = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(
				new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
}
