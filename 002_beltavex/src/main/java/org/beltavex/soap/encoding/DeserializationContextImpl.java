/*
 * Holds per-message deserialization state: a map from id strings to objects already deserialized,
 * plus a type mapping registry that answers XML-to-Java and Java-to-XML type lookups. Both lookups
 * consult only the registry's default mapping and cast it to TypeMappingImpl.
 */
package org.beltavex.soap.encoding;

import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializationContext;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.soap.SOAPMessage;

public class DeserializationContextImpl implements DeserializationContext {

    /**
     * Stays null until the first registerObject call, so a lookup before any registration returns
     * null without creating a map.
     */
    private HashMap idMap                           = null;
    private SOAPMessage mSoapMessage                = null;
    private TypeMappingRegistry mTypeMappingRegistry= null;
    
    public DeserializationContextImpl()
    {
    }

    public DeserializationContextImpl(SOAPMessage soapMessage, TypeMappingRegistry typeMappingRegistry)
    {
          this.mSoapMessage       = soapMessage;
        this.mTypeMappingRegistry = typeMappingRegistry;
    }
    
    
    
    /**
     * Registering a second object under the same id replaces the first, and HashMap also accepts a
     * null id.
     */
    public void registerObject(Object element, String id) {
        if (null == idMap)
            idMap = new HashMap();
        
        this.idMap.put(id, element);
    }

    public Object lookupObject(String id) {
        return (null == this.idMap) ? null : this.idMap.get(id);
    }

    public TypeMappingRegistry getTypeMappingRegistry() {
        return this.mTypeMappingRegistry;
    }

    public Class getJavaType(QName xmlType) {
        // go with the default one, for now.
        TypeMappingImpl tmi = (TypeMappingImpl)this.mTypeMappingRegistry.getDefaultTypeMapping();
        return tmi.getJavaType(xmlType);
    }

    public QName getXmlType(Class javaType) {
        // go with the default one, for now.
        TypeMappingImpl tmi = (TypeMappingImpl)this.mTypeMappingRegistry.getDefaultTypeMapping();
        return tmi.getXmlType(javaType);
    }
    
}
