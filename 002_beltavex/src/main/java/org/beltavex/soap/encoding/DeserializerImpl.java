/*
 * Base class for deserializers that turn a SOAPElement into a Java object, with helpers that read
 * the xsi:nil and xsi:type attributes of an element.
 */
package org.beltavex.soap.encoding;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.Deserializer;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;

public abstract class DeserializerImpl implements Deserializer {

  
    public String getMechanismType()
    {
        return "ACT SAAJ";
    }
    
    public abstract Object deserialize(SOAPElement xmlElement, QName xmlType, Class javaType, DeserializationContextImpl dcontext) throws TypeMappingException;
    
    /**
     * Only the exact value "true" marks the element as nil; an absent attribute or any other value
     * returns false.
     */
    protected static boolean isNil( SOAPElement element )
    {
        Name nameXsiNil = TMConstants.NAME_NIL;
        
        String strNil = element.getAttributeValue( nameXsiNil );
        
        if( null == strNil )
            return false;
            
        if( "true".equals( strNil ) )
            return true;
        
        return false;
    }
    
    /**
     * Splits the xsi:type value into a prefix and a local part. With a prefix, the namespace URI
     * is resolved in the element's scope, so "xsd:int" yields a QName carrying the URI bound to
     * xsd. An unprefixed value gives a QName with the local name alone.
     */
    protected static QName getXsitypeAttr( SOAPElement element ) throws TypeMappingException
    {
     
        String strXsiType  = element.getAttributeValue( TMConstants.NAME_XSITYPE ) ;
        String strPrefix   = XMLUtils.getPrefixFromQName( strXsiType );
        String strLocalName   = XMLUtils.getLocalPartFromQName( strXsiType );
        
        if( null != strPrefix )
        {
            String strURI     = element.getNamespaceURI( strPrefix );
            return new QName( strURI, strLocalName, strPrefix );
        }
        else
            return new QName( strLocalName );        
    }    
}
