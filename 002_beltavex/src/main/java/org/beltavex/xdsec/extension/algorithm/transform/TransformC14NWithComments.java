/*
 * Turns a DataObject into canonical bytes, identical in flow to TransformC14N except that every
 * XPathCanonicalizer call passes true instead of false. A node list or single node is serialized
 * as a subset as is; a byte array or stream is parsed into a namespace-aware DOM and serialized
 * whole. The bytes come back wrapped in a new stream-backed DataObject, and parser failures
 * surface as IOException.
 */
package org.beltavex.xdsec.extension.algorithm.transform;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XPathCanonicalizer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TransformC14NWithComments extends TransformAlgorithm {
	@Override   
	public DataObject transform(DataObject input, Element sig)
			throws IOException, CanonicalizationException,
			TransformationException {
            // Left null when no branch matches the input type.
            byte [] result = null;
		try {
                    // Existing nodes are serialized directly, keeping whatever subset the caller
                    // already selected.
                    if (input.getType().equals(Constant.DAT_TYPE_NODELIST)){
                        result = XPathCanonicalizer.serializeSubset(input.getNodeList(),true);
                    }else if (input.getType().equals(Constant.DAT_TYPE_NODE)){
                        result = XPathCanonicalizer.serializeSubset(input.getDataNode(),true);
                    }else if (input.getType().equals(Constant.DAT_TYPE_STREAM)||input.getType().equals(Constant.DAT_TYPE_BYTE)){
                        InputSource is = null;
                        // Byte input is wrapped as a stream so it follows the same parse path as
                        // stream input.
                        if(input.getType().equals(Constant.DAT_TYPE_BYTE)){
                            ByteArrayInputStream bais = new ByteArrayInputStream(input.getBytes());
                            is = new InputSource(bais);
                        }else{
                            is = new InputSource(input.getDataStream());
                        }
                        DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
                        // Needed so namespace declarations and prefixes survive into the parsed
                        // tree.
                        dfactory.setNamespaceAware(true);
                        // Do not resolve external entities or DTDs
                        dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        // Disabling these stops external entity and external DTD loading during
                        // parse; an unsupported feature raises ParserConfigurationException.
                        dfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        DocumentBuilder db = dfactory.newDocumentBuilder();
                        Document document = db.parse(is);
                        // Parsed input has no prior selection, so the entire document is output.
                        result = XPathCanonicalizer.serializeAll(document,true);
                    }
		} catch (ParserConfigurationException ex) {
                    // Configuration and parse errors are both rethrown as IOException for a single
                    // caller-facing type.
                    throw new IOException(ex);
		} catch (SAXException ex) {
                    throw new IOException(ex);
		}
                // The result is returned as a stream regardless of the input's type.
                ByteArrayInputStream bais = new ByteArrayInputStream(result);
		return new DataObject(bais);
	}
}
