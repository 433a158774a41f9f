/*
 * Runs an XSLT transform over signature data. The input is flattened to bytes, the xslt:stylesheet
 * element under this transform's parameter element is serialized to bytes, and those bytes are
 * compiled into a transformer that is applied to the input. The output bytes come back as a new
 * DataObject. Both transformers come from one factory with secure processing switched on, and JAXP
 * transformer errors are rethrown as TransformationException.
 */
package org.beltavex.xdsec.extension.algorithm.transform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.DOMWriter;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A transform algorithm whose stylesheet is read from its parameter element rather than from the
 * data being transformed.
 */
public class TransformXSLT extends TransformAlgorithm {
	@Override
	public DataObject transform(DataObject input, Element sig) throws IOException, CanonicalizationException, TransformationException {
            try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            tFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // Factories that do not support these attributes throw IllegalArgumentException, which
            // is ignored here, so the transform still runs with only the secure-processing feature
            // set.
            try {
                tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            } catch (IllegalArgumentException ex) {
                // attributes not supported by this TransformerFactory
            }
            byte [] data = null;
            // The input is reduced to one byte array whatever its type. For a node list only item
            // 0 is serialized, so any later nodes never reach the stylesheet.
            if(input.getType().equals(Constant.DAT_TYPE_STREAM)){
                data = JavaUtils.getBytesFromStream(input.getDataStream());
            }else if (input.getType().equals(Constant.DAT_TYPE_NODELIST)){
                data=DOMWriter.nodeToString(input.getNodeList().item(0)).getBytes();
            }else if (input.getType().equals(Constant.DAT_TYPE_NODE)){
                data=DOMWriter.nodeToString(input.getDataNode()).getBytes();
            }else if (input.getType().equals(Constant.DAT_TYPE_BYTE)){
                data=input.getBytes();
            }
            Source xmlSource = new StreamSource(new ByteArrayInputStream(data));
            
            Element transformElement = this.getParameter();
            Document doc = transformElement.getOwnerDocument();
            // Register the xslt namespace prefix
            XMLUtils.createXSecCtx(doc, "xslt", "http://www.w3.org/1999/XSL/Transform");
            // The match is by namespace URI and local name, so the prefix written in the element
            // does not matter. When several stylesheets are present, only the first one in
            // document order is used.
            NodeList xsltNodeList = transformElement.getElementsByTagNameNS("http://www.w3.org/1999/XSL/Transform", Constant.TAG_STYLESHEET_NAME);
            Element xsltElement = null;
            // With no stylesheet element there is nothing to compile, so the method fails before
            // building any transformer.
            if ((xsltNodeList == null) || (xsltNodeList.getLength() == 0)) {
                Object[] exArgs = {"xslt:stylesheet", "Transform"};
                throw new TransformationException("xml.WrongContent", exArgs);    
            }
            xsltElement = (Element) xsltNodeList.item(0);
            //try to make xslt become a source
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            // The no-argument transformer copies its source unchanged. It writes the stylesheet
            // subtree out as standalone XML text, which is then reparsed as a stylesheet.
            Transformer transformer = tFactory.newTransformer();            
            DOMSource source = new DOMSource(xsltElement) ;
            StreamResult result = new StreamResult(os);
            transformer.transform(source, result);
            
            Source stylesheet = new StreamSource(new ByteArrayInputStream(os.toByteArray()));
            
            Transformer stylesheetTransformer = tFactory.newTransformer(stylesheet);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StreamResult outputTarget = new StreamResult(baos);
            stylesheetTransformer.transform(xmlSource, outputTarget);
            return new DataObject(baos.toByteArray());
            }catch (TransformerConfigurationException ex) {
                Object[] exArgs = {ex.getMessage()};
                throw new TransformationException("generic.EmptyMessage", exArgs, ex);
            }catch (TransformerException ex) {
                // The stack trace is printed before the exception is wrapped, and the original
                // exception is kept as the cause.
                ex.printStackTrace();
                Object[] exArgs = {ex.getMessage()};
                throw new TransformationException("generic.EmptyMessage", exArgs, ex);
            }

        }
}
