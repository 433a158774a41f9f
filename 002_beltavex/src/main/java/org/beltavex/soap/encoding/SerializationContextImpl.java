/*
 * Holds per-message serialization state: a map from id strings to SOAPElements already produced,
 * and a type mapping registry for type lookups. Type lookups go only through the registry's
 * default mapping, cast to TypeMappingImpl, so they need the two-argument constructor with a
 * non-null registry. The no-argument constructor leaves both fields null.
 */
package org.beltavex.soap.encoding;

import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.SerializationContext;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

public class SerializationContextImpl implements SerializationContext {

    /**
     * Created on the first registrySOAPElement call; until then lookupSOAPElement returns null.
     */
    private HashMap idMap = null;
    private SOAPMessage  mSoapMessage = null;
    private TypeMappingRegistry mTypeMappingRegistry = null;
    
    public SerializationContextImpl()
    {
    }
    
    public SerializationContextImpl(SOAPMessage soapMessage,
            TypeMappingRegistry typeMappingRegistry) {
        
        this.mSoapMessage       = soapMessage;
        this.mTypeMappingRegistry = typeMappingRegistry;
    
    }

    /** <i>WARNING: Not Implemented</i>
     * 
     * @see javax.xml.rpc.encoding.SerializationContext#serializeTrailingBlocks()
     */
    public SOAPElement[] serializeTrailingBlocks()
            throws TypeMappingException {
                
        // Returns null rather than an empty array, so callers must check for null before
        // iterating.
        return null;
    }

    /* (non-Javadoc)
     * @see javax.xml.rpc.encoding.SerializationContext#registrySOAPElement(javax.xml.soap.SOAPElement, java.lang.String)
     */
    public void registrySOAPElement(SOAPElement element, String id) {
        
        if( null == this.idMap )
            idMap = new HashMap();
        
        // A later registration under the same id replaces the earlier element.
        this.idMap.put( id, element );
    }

    /* (non-Javadoc)
     * @see javax.xml.rpc.encoding.SerializationContext#lookupSOAPElement(java.lang.String)
     */
    public SOAPElement lookupSOAPElement(String id) {
        // The cast holds because registrySOAPElement is the only method that stores into this map,
        // and it stores only SOAPElements.
        return ( null == this.idMap ) ? null : (SOAPElement)this.idMap.get( id );
    }

    /* (non-Javadoc)
     * @see javax.xml.rpc.encoding.SerializationContext#getTypeMappingRegistry()
     */
    public TypeMappingRegistry getTypeMappingRegistry() {
        return this.mTypeMappingRegistry;
    }

    /** TODO: Currently, only use the defaultTypeMapping
     * @see javax.xml.rpc.encoding.SerializationContext#getJavaType(javax.xml.namespace.QName)
     */
    public Class getJavaType(QName xmlType) {
        // go with the default one, for now.
        TypeMappingImpl tmi = (TypeMappingImpl)this.mTypeMappingRegistry.getDefaultTypeMapping();
        return tmi.getJavaType(xmlType);
    }

    /** TODO:  Currently, only use the defaultTypeMapping
     * @see javax.xml.rpc.encoding.SerializationContext#getXmlType(java.lang.Class)
     */
    public QName getXmlType(Class javaType) {
        // go with the default one, for now.
        TypeMappingImpl tmi = (TypeMappingImpl)this.mTypeMappingRegistry.getDefaultTypeMapping();
        // If registerDefault installed any TypeMapping other than a TypeMappingImpl, this cast
        // fails with ClassCastException.
        return tmi.getXmlType(javaType);
    }

}
