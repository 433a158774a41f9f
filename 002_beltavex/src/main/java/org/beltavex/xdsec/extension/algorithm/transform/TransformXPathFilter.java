/*
 * Applies a sequence of set-operation filters to an input node set. Each element child of the
 * transform parameter holds an XPath expression and a filter attribute. The expression is
 * evaluated once against the input document, and each selected node is expanded to its subtree
 * without comments. That subtree is then intersected with the input, subtracted from the running
 * output, or united into it. The running output vector is shared across all filters, so their
 * order matters, and its final contents become the result node list.
 */
package org.beltavex.xdsec.extension.algorithm.transform;

import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.HelperNodeList;
import org.beltavex.xdsec.util.XMLUtils;
import org.apache.xml.utils.PrefixResolverDefault;
import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TransformXPathFilter extends TransformAlgorithm {
	public DataObject transform(DataObject input, Element sig)
			throws TransformationException, IOException,
			CanonicalizationException {
		try {
			NodeList inputNodes = null;
			if (input.getType().equals(Constant.DAT_TYPE_STREAM)) {
				inputNodes = XMLUtils.buildNodeSetFromStream(input
						.getDataStream(), "(//. | //@* | //namespace::*)");
			} else if (input.getType().equals(Constant.DAT_TYPE_NODELIST)) {
				inputNodes = input.getNodeList();
			}
			if (inputNodes == null || inputNodes.getLength() == 0) {
				Object exArgs[] = { "input node set contains no nodes" };
				throw new TransformationException("generic.EmptyMessage",
						exArgs);
			}
			
			// Copy of the input, used for membership tests by intersect and for seeding a leading
			// subtract.
			Vector oldVec=new Vector();
			for (int i = 0; i < inputNodes.getLength(); i++) {
				oldVec.addElement(inputNodes.item(i));
			}
			Vector outputVec=new Vector();
			boolean first=true;

			HelperNodeList resultNodes = new HelperNodeList();

			Element transformElement = getParameter();
			Node firstInput = inputNodes.item(0);
			// Expressions run against the owning document of the first input node, or against that
			// node itself when it is the document.
			Document inputDoc = (firstInput.getNodeType() == Node.DOCUMENT_NODE) ? (Document) firstInput : firstInput.getOwnerDocument();

			
			NodeList xpathElement=transformElement.getChildNodes();	
			// A parameter with only non-element children passes this check but applies no filter
			// and yields an empty result.
			if (xpathElement == null || xpathElement.getLength() == 0) {
				Object exArgs[] = { "ds:XPath", "Transform" };
				throw new TransformationException("xml.WrongContent", exArgs);
			}

			for(int i=0;i<xpathElement.getLength();i++){
				if(xpathElement.item(i).getNodeType()==Node.ELEMENT_NODE){
					Element focuselt=(Element)xpathElement.item(i);

					PrefixResolverDefault prefixResolver = new PrefixResolverDefault(focuselt);
					Node xpathnode = focuselt.getChildNodes().item(0);
					if (xpathnode == null) {
						throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
						"Text must be in ds:Xpath");
					}
					String type=focuselt.getAttribute(Constant.ATT_FILTER);
					// Only the very first element filter decides the seed: a leading subtract
					// starts from the whole input, while a leading intersect or union starts from
					// empty. A filter with a missing or unknown type still clears the flag but
					// changes nothing.
					if(first && type.equalsIgnoreCase(Constant.ATT_FILTER_SUBTRACT)){
						outputVec.addAll(oldVec);
					}
					first=false;

					XObject xpathObject = XPathAPI.eval(inputDoc, xpathnode.getNodeValue(), prefixResolver);
					NodeList xpathNodeList = xpathObject.nodelist();
					for (int j=0;j<xpathNodeList.getLength();j++) {
						// Each selected node contributes itself, its descendants, their attributes
						// and namespace nodes, with comments left out.
						NodeList focusNodes = XPathAPI.selectNodeList(xpathNodeList.item(j),"(.//. | .//@* | .//namespace::*)[not(self::comment())]");
						for (int n=0;n<focusNodes.getLength();n++) {
							Node elt = focusNodes.item(n);
							if(type.equalsIgnoreCase(Constant.ATT_FILTER_INTERSECT)){
								if(oldVec.contains(elt)){									
									outputVec.addElement(elt);
								}
							}else if(type.equalsIgnoreCase(Constant.ATT_FILTER_SUBTRACT)){
								// For input {a,b,c,d}, a leading subtract whose subtree is {b,c}
								// leaves {a,d}, and a following union selecting {e} gives {a,d,e}.
								if(outputVec.contains(elt)){
									outputVec.removeElement(elt);
								}
							}else if(type.equalsIgnoreCase(Constant.ATT_FILTER_UNION)){
								// Union does not check the input set, so nodes outside the input
								// can enter the output.
								if(!outputVec.contains(elt)){									
									outputVec.addElement(elt);
								}
							}
						}
					}
				}
			}
			for(int i=0;i<outputVec.size();i++){
				resultNodes.appendChild((Node)outputVec.elementAt(i));
			}
			DataObject ret = new DataObject(resultNodes);
			return ret;
		} catch (DOMException ex) {
			throw new TransformationException("generic.EmptyMessage", ex);
		} catch (TransformerException ex) {
			throw new TransformationException("generic.EmptyMessage", ex);
		} catch (ParserConfigurationException ex) {
			throw new TransformationException("generic.EmptyMessage", ex);
		} catch (SAXException ex) {
			throw new TransformationException("generic.EmptyMessage", ex);
		}
	}
}
