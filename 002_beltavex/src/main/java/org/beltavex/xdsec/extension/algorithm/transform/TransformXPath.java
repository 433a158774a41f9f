/*
 * Implements an XPath filtering transform. Each input node is tested against the expression held
 * in the first ds:XPath element under the transform parameter, and only nodes that evaluate to
 * true are kept, in input order. Stream input is parsed into a full node set first, and node-list
 * input is used as is. Any other input type ends in the empty-input error. DOM, XPath, parser and
 * SAX failures are rethrown as TransformationException.
 */
package org.beltavex.xdsec.extension.algorithm.transform;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.HelperNodeList;
import org.beltavex.xdsec.util.Log;
import org.beltavex.xdsec.util.XMLUtils;
import org.apache.xml.utils.PrefixResolverDefault;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TransformXPath extends TransformAlgorithm{
	public DataObject transform(DataObject input, Element sig) throws
			TransformationException, IOException, CanonicalizationException {
		try {
			NodeList inputNodes = null;
			if(input.getType().equals(Constant.DAT_TYPE_STREAM)){
				// The expression selects every node, attribute and namespace node, so a parsed
				// stream is treated as a whole-document node set.
				inputNodes=XMLUtils.buildNodeSetFromStream(input.getDataStream(),"(//. | //@* | //namespace::*)");
			}else if (input.getType().equals(Constant.DAT_TYPE_NODELIST)){
				inputNodes=input.getNodeList();
			}
			if(inputNodes==null||inputNodes.getLength()==0){
				Object exArgs[] = {"input node set contains no nodes"};
				throw new TransformationException("generic.EmptyMessage", exArgs);
			}
			
			Log.setStartTime("TransformXPath_getXPath");
			Element transformElement=getParameter();
			Document doc=transformElement.getOwnerDocument();
			// createXSecCtx is called with the ds prefix and the signature namespace on the
			// parameter's document before the ds:XPath lookup below.
			XMLUtils.createXSecCtx(doc,"ds",Constant.NS_XMLDSIG_NAME);
			NodeList xpathNodeList=transformElement.getElementsByTagNameNS(Constant.NS_XMLDSIG_NAME,Constant.TAG_XPATH_NAME);
			Element xpathElement=null;
			if(xpathNodeList==null||xpathNodeList.getLength()==0){
				Object exArgs[] = {"ds:XPath","Transform"};
				throw new TransformationException("xml.WrongContent",exArgs);
			}
			// Only the first matching descendant is used; any further ds:XPath elements are
			// ignored.
			xpathElement=(Element)xpathNodeList.item(0);
			Log.setEndTime("TransformXPath_getXPath");
			
			HelperNodeList resultNodes=new HelperNodeList();
			PrefixResolverDefault prefixResolver = new PrefixResolverDefault(xpathElement);
			// The first child of ds:XPath is passed as the expression node, and prefixes in it
			// resolve against the namespaces in scope at the ds:XPath element.
			Node xpathnode = xpathElement.getChildNodes().item(0);
                if (xpathnode == null) {
                    throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,"Text must be in ds:Xpath");
                }



			Log.setStartTime("TransformXPath_transform");
			for(int i=0;i<inputNodes.getLength();i++) {
				XObject includeInResult =XPathFuncHereAPI.eval(inputNodes.item(i), xpathnode, prefixResolver);
				// Each node is evaluated as its own context; for example, inputs A, B, C
				// evaluating to true, false, true give a result of A, C.
				if (includeInResult.bool()) {
					resultNodes.appendChild(inputNodes.item(i));
				}
			}
			Log.setEndTime("TransformXPath_transform");
			DataObject ret = new DataObject(resultNodes);
			return ret;
		}catch(DOMException ex){
			throw new TransformationException("generic.EmptyMessage",ex);
		} catch (TransformerException ex) {
			ex.printStackTrace();
			throw new TransformationException("generic.EmptyMessage",ex);
		} catch (ParserConfigurationException ex) {
			throw new TransformationException("generic.EmptyMessage",ex);
		} catch (SAXException ex) {
			throw new TransformationException("generic.EmptyMessage",ex);
		}
	}
}
