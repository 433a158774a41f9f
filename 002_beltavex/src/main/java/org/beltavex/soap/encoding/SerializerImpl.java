/*
 * Base class for serializers that write a Java object as a SOAPElement and describe its type in a
 * schema. Helpers mark an element nil or stamp it with an xsi:type attribute.
 */
package org.beltavex.soap.encoding;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.Serializer;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Element;

public abstract class SerializerImpl implements Serializer {

    private static Log log = LogFactory.getLog(SerializerImpl.class.getName());

    public String getMechanismType() {
        return "ACT SAAJ";
    }

    public abstract SOAPElement serialize(Object obj, QName name, Class javaType, QName xmlType,
            SerializationContextImpl context) throws TypeMappingException;

    /**
     * Sets xsi:nil to "true". A failure is logged and swallowed, so the caller gets no signal.
     */
    protected static void addNilAttr(SOAPElement element) {
        try {
            Name nameXsiNil = TMConstants.NAME_NIL;
            element.addAttribute(nameXsiNil, "true");
        } catch (Exception e) {
            log.error(e);
        }
    }

    protected static void addXsitypeAttr(SOAPElement element, QName xmlType)
            throws TypeMappingException
    {
        try
        {
            String strXmlTypePrefix = xmlType.getPrefix();
            String strXmlTypeNS       = xmlType.getNamespaceURI();                            
                
            // When the QName has no prefix, one is chosen from its namespace: the XML Schema
            // namespace maps to "xsd", the SOAP encoding namespace to "soapenc", any other
            // namespace to "tns0", and no namespace leaves the prefix empty. An explicit prefix is
            // kept as given.
            if( null == strXmlTypePrefix || "".equals(strXmlTypePrefix) )
            {
                if( null != strXmlTypeNS && !"".equals(strXmlTypeNS) )
                {
                    if( strXmlTypeNS.equals("http://www.w3.org/2001/XMLSchema"))
                        strXmlTypePrefix = "xsd";
                    else if( strXmlTypeNS.equals( "http://schemas.xmlsoap.org/soap/encoding/") )
                        strXmlTypePrefix  ="soapenc";
                    else
                        strXmlTypePrefix  ="tns0";
                }
                else         
                    strXmlTypePrefix = "";               
            }
            
            // An empty prefix writes the bare local part, so QName("Foo") gives xsi:type="Foo".
            if( "".equals(strXmlTypePrefix))
                element.addAttribute(TMConstants.NAME_XSITYPE, xmlType.getLocalPart());
            else 
            {
                // Only prefixes other than xsd and soapenc get a namespace declaration on the
                // element itself. For QName("urn:a","Foo") this declares tns0 as urn:a and writes
                // "tns0:Foo". The xsd and soapenc prefixes must already be declared in an
                // enclosing scope.
                if( !strXmlTypePrefix.equals("xsd") && !strXmlTypePrefix.equals("soapenc") )
                {
                    element.addNamespaceDeclaration( strXmlTypePrefix, strXmlTypeNS );
                    element.addAttribute(TMConstants.NAME_XSITYPE, strXmlTypePrefix + ":" +  xmlType.getLocalPart() );
                }
                else    
                    element.addAttribute(TMConstants.NAME_XSITYPE, strXmlTypePrefix + ":" +  xmlType.getLocalPart() );
                    
            }
        }
        catch (Exception ex)
        {
            // Any failure, including a null xmlType, is wrapped in TypeMappingException.
            throw new TypeMappingException(ex);
        } 
    }

    public abstract Element writeSchema(Class javaType, QName xmlType, Types types)
            throws TypeMappingException;
}
