/*
 * Decodes Base64 text taken from the transform input into raw bytes. The input is first reduced to
 * one string according to its type. Bytes and streams are read whole, while a single node or a
 * node list contributes only text content through NodeToString. Any other input type is rejected.
 * The decoded bytes come back as a new byte-type DataObject.
 */
package org.beltavex.xdsec.extension.algorithm.transform;

import java.io.IOException;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class TransformBase64Decode extends TransformAlgorithm {
	public DataObject transform(DataObject input, Element sig)
			throws IOException, CanonicalizationException,
			TransformationException {
		String base64String = "";
		// Byte and stream input are turned into text with the platform default charset.
		if (input.getType().equals(Constant.DAT_TYPE_BYTE)) {
			base64String = new String(input.getBytes());
		} else if (input.getType().equals(Constant.DAT_TYPE_STREAM)) {
			base64String = new String(JavaUtils.getBytesFromStream(input
					.getDataStream()));
		} else if (input.getType().equals(Constant.DAT_TYPE_NODE)) {
			base64String = NodeToString(input.getDataNode());
		} else if (input.getType().equals(Constant.DAT_TYPE_NODELIST)) {
			NodeList inputNodeSet = input.getNodeList();
			Node node;
			// Text nodes are concatenated in list order, and non-text nodes add nothing.
			for (int i = 0; i < inputNodeSet.getLength(); i++) {
				node = inputNodeSet.item(i); 
				// only the text nodes of a node-set carry the encoded data
				if (node.getNodeType() == Node.TEXT_NODE)
					base64String = base64String + (NodeToString(node));
			}
		} else
			throw new TransformationException("Base64 Decode Transform");
		byte[] decodedBytes = JavaUtils.Base64Decode(base64String);
		return new DataObject(decodedBytes);
	}

	/**
	 * Returns the data of a text node, or of an element whose single child is a text node; an
	 * element with no children, and any other node type, give an empty string.
	 */
	private String NodeToString(Node node) throws TransformationException {
		String base64String = "";
		try {
			Text textnode;
			NodeList resultNodeSet;
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				resultNodeSet = node.getChildNodes();
				int resultNodeSetGetLength = resultNodeSet.getLength();
				if (resultNodeSetGetLength == 1) {
					textnode = (Text) resultNodeSet.item(0);
					base64String = base64String + (textnode.getData());
				} else if (resultNodeSetGetLength > 1) {
					Object exArgs[] = { "Something fishy is going on: "
							+ "'self::text()' returned "
							+ resultNodeSetGetLength + " nodes" };
					throw new TransformationException("generic.EmptyMessage",
							exArgs);
				}
			} else if (node.getNodeType() == Node.TEXT_NODE) {
				textnode = (Text) node;
				base64String = base64String + (textnode.getData());
			}
			return base64String;
		} catch (Exception ex) {
			throw new TransformationException("Base64Decode Transform");
		}
	}
}
