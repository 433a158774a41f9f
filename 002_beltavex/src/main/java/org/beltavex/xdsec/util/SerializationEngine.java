package org.beltavex.xdsec.util;

import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>SerializationEngine</code>is an abstract(not implemented) class.
 * It is used to serialization abstract information.
 * 
 */
public abstract class SerializationEngine {

    /**
     * Returns the name of the serialization algorithm used by the engine.
     * 
     * @return the name of the serialization engine algorithm used by the engine
     */
    public abstract String getAlgorithm();

    /**
     * Meant to return a <code>SerializationEngine</code> for the default algorithm.
     * Not implemented; always returns null.
     * 
     * @return null.
     */
    public static SerializationEngine getInstance() {
    	// Callers always receive null here and must check it before use.
    	return null;
    }

    /**
     * Meant to return a <code>SerializationEngine</code> for the given algorithm.
     * Not implemented; always returns null.
     * 
     * @param uri the standard URI that identifies the specified serialize algorithm.
     * @return null.
     */
    public static SerializationEngine getInstance(String uri) {
    	// The URI is ignored and null is always returned, so callers must check the result before
    	// use.
    	return null;
    }

    /**
     * Deserialize a byte array as an element.
     * 
     * @param inData the serialization data.
     * @param document the document in which the set of nodes will be placed.
     * @param parent the parent of the set of nodes which is serialized.
     * @return a set of nodes which is serialized.
     */
    public abstract Element deserializeAsElement(byte[] inData, Document document, Node parent);

    /**
     * Deserialize an input stream as an element.
     * 
     * @param inData the serialization data.
     * @param document the document in which the set of nodes will be placed.
     * @param parent the parent of the set of nodes which is serialized.
     * @return a set of nodes which is serialized.
     */
    public abstract Element deserializeAsElement(InputStream inData, Document document, Node parent);

    /**
     * Deserialize a byte array as a node list.
     * 
     * @param inData the serialization data.
     * @param document the document in which the set of nodes will be placed.
     * @param parent the parent of the set of nodes which is serialized.
     * @return a set of nodes which is serialized.
     */
    public abstract NodeList deserializeAsNodeList(byte[] inData, Document document, Node parent);

    /**
     * Deserialize an input stream as a node list.
     * 
     * @param inData the serialization data.
     * @param document the document in which the set of nodes will be placed.
     * @param parent the parent of the set of nodes which is serialized.
     * @return a set of nodes which is serialized.
     */
    public abstract NodeList deserializeAsNodeList(InputStream inData, Document document, Node parent);

    /**
     * Serializes element to a byte array. 
     * 
     * @param inData the element to be serialized.
     * @return serialize data.
     */
    public abstract byte[] serialize(Element inData);

    /**
     * Serializes an element to a stream.
     * 
     * @param inData the element to be serialized.
     * @param outData the output stream.
     */
    public abstract void serialize(Element inData, OutputStream outData); 
    
    /**
     * Serializes an element list to a byte array. 
     * 
     * @param inData the element list to be serialized.
     * @return serialize data.
     */
    public abstract byte[] serialize(NodeList inData);

    /**
     * Serializes an element list to a stream.
     * 
     * @param inData the element list to be serialized.
     * @param outData the output stream.
     */
    public abstract void serialize(NodeList inData, OutputStream outData); 
}
