package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Element;

/**
 * Serialize a QName instance into its prefixed lexical form.
 *
 */
public class QNameSerializer
                    extends SerializerImpl {

    /**
     * Writes the QName as prefix:local text. A null value becomes nil. A non-QName value fails the
     * cast and is wrapped as TypeMappingException.
     */
    public SOAPElement serialize(Object value, QName valueName,
                             Class javaType, QName xmlType,
                             SerializationContextImpl context)
                              throws TypeMappingException {
        try {
            SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
            SOAPElement soapElement = sef.createElement(
                                                valueName.getLocalPart());

            addXsitypeAttr(soapElement, xmlType);

            if (null == value) {
                addNilAttr(soapElement);
            }
            else {
                QName qName = (QName)value;
                String namespaceURI = qName.getNamespaceURI();
                // With no namespace, only the local part is written and no prefix is declared.
                if (null == namespaceURI || 0 == namespaceURI.length()) {
                    soapElement.addTextNode(qName.getLocalPart());
                }
                else {
                    // A fixed prefix is declared on the element for the namespace
                    String prefix = "tns0";
                    StringBuffer sb = new StringBuffer(prefix);
                    sb.append(':');
                    sb.append(qName.getLocalPart());
                    // The declaration must be present for a reader to resolve the prefix. For
                    // example, {urn:x}foo is written as "tns0:foo" with xmlns:tns0="urn:x".
                    soapElement.addNamespaceDeclaration(prefix, namespaceURI);
                    soapElement.addTextNode(sb.toString());
                }
            }

            return soapElement;
        }
        catch (Exception ex) {
            throw new TypeMappingException(ex);
        }
    }

    /**
     * Get a lexical representation of the given object, by ensuring an
     * encoding of QName.
     * @return a string representation of this object, as XML SchemaType xsd:string.
     */
    private static String getValueAsString(Object value) {                                      
        QName qName = (QName)value;
        StringBuffer sb=null;
        String prefix=null;
        String namespaceURI = qName.getNamespaceURI();
        if (null == namespaceURI || 0 == namespaceURI.length()) {
            return qName.getLocalPart();
        } else {
            prefix = namespaceURI; // the namespace URI stands in for the prefix
        }
        sb = new StringBuffer(prefix);
        sb.append(':');
        sb.append(qName.getLocalPart());

        return sb.toString();
    }

    /**
     * No schema definition is written for this type.
     */
    public Element writeSchema(Class javaType,
                           QName xmlType,
                           Types types)
                           throws TypeMappingException {
        // No schema fragment is produced for QName.
        return null;
    }
}
