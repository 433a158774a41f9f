/*
 * Keeps type mappings keyed by encoding-style URI, plus a separate default mapping that serves any
 * URI without its own entry. register accepts a mapping only if its supported encodings list the
 * URI, and it replaces any earlier mapping for that URI. The default is created at construction
 * and lives outside the map, so clear, the URI listing and both removals leave it alone.
 */
package org.beltavex.soap.encoding;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

import org.beltavex.soap.util.i18n.Message;

public class TypeMappingRegistryImpl implements TypeMappingRegistry {

    private HashMap     mappings;
    private TypeMapping defaultMapping;
    
    public TypeMappingRegistryImpl() {

        mappings = new HashMap();
        defaultMapping = new TypeMappingImpl();
        
    }

    public void clear() {
        this.mappings.clear();
    }

    public String[] getRegisteredEncodingStyleURIs() {

        Set namespaceSet = this.mappings.keySet();
        // Lists registered URIs only, never the default, and returns an empty array when nothing
        // is registered.
        return (String[])namespaceSet.toArray( new String[namespaceSet.size()] );
    }

    public TypeMapping createTypeMapping() {
        return new TypeMappingImpl();
    }

    public TypeMapping getDefaultTypeMapping() {
        return this.defaultMapping;
    }

    /* (non-Javadoc)
     * @see javax.xml.rpc.encoding.TypeMappingRegistry#registerDefault(javax.xml.rpc.encoding.TypeMapping)
     */
    public void registerDefault(TypeMapping mapping) {
        // Replaces the fallback without checking its encodings. Setting null makes getTypeMapping
        // return null for unregistered URIs.
        this.defaultMapping = mapping;
    }

    /* (non-Javadoc)
     * @see javax.xml.rpc.encoding.TypeMappingRegistry#removeTypeMapping(javax.xml.rpc.encoding.TypeMapping)
     */
    public boolean removeTypeMapping(TypeMapping mapping) {
        
        if( null == mapping )
            return false;
        
        boolean result = false;
        // loop over the hash map.
        for( Iterator eachEntry=this.mappings.entrySet().iterator(); eachEntry.hasNext(); )
        {
            Map.Entry currentEntry = (Map.Entry)eachEntry.next();
            if ( mapping.equals( currentEntry.getValue() ))
            {
                eachEntry.remove();
                result = true;
            }
        }
        return result;
    }

    /* (non-Javadoc)
     * @see javax.xml.rpc.encoding.TypeMappingRegistry#getTypeMapping(java.lang.String)
     */
    public TypeMapping getTypeMapping( String namespaceURI ) {
        
        // A null URI throws instead of falling back to the default.
        if(null == namespaceURI )
            throw new JAXRPCException( Message.getMessage("ERR_TM_mappingIsNull") );
        
        // return the default mapping if the namespaceURI is not
        // registered yet.
        TypeMapping mapping = (TypeMapping)this.mappings.get( namespaceURI );
                        
        if( null == mapping )
            mapping = this.defaultMapping;
            
        return mapping;
    }

    /* (non-Javadoc)
     * @see javax.xml.rpc.encoding.TypeMappingRegistry#unregisterTypeMapping(java.lang.String)
     */
    public TypeMapping unregisterTypeMapping(String namespace) {

        // Returns the removed mapping, or null if the URI was not registered.
        return (TypeMapping)this.mappings.remove( namespace );
    }

    /* (non-Javadoc)
     * @see javax.xml.rpc.encoding.TypeMappingRegistry#register(java.lang.String, javax.xml.rpc.encoding.TypeMapping)
     */
    public TypeMapping register(String namespaceURI, TypeMapping mapping) {
        
        if( null == mapping || null == namespaceURI )
            throw new JAXRPCException( Message.getMessage("ERR_TM_mappingOrURIIsNull") );
        
        // For a mapping whose supported encodings are {"A"}, registering it under "A" succeeds,
        // while registering it under "B" throws.
        if( !mappingSupportsEncoding( mapping, namespaceURI ) )
            throw new JAXRPCException( Message.getMessage( "ERR_TM_mappingDoesNotSupportEncoding", namespaceURI  ));
            
        // The previous mapping for this URI is returned, or null if there was none.
        TypeMapping oldMapping = (TypeMapping)this.mappings.get( namespaceURI );
        this.mappings.put( namespaceURI, mapping );
        
        return oldMapping;
    }
    
    private static boolean mappingSupportsEncoding(TypeMapping mapping, String nsToSearch ){
        
        // Matching uses exact string equality, and a mapping that reports null encodings supports
        // nothing.
        String [] encodings = mapping.getSupportedEncodings();
        
        if( null == encodings )
            return false;
            
       for (int i=0; i < encodings.length; i++)
       {
           if( encodings[i].equals( nsToSearch ))
                return true;   
       }
       
       return false;
    }
}
