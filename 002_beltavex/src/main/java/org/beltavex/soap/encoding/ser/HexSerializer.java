package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.HexBinary;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Element;

/** 
 * Serialize a byte[] instance into xsd:hexBinary format.
 *  
 *  Note: a byte array is serialized as hexBinary.
 *  e.g.
 *   <byteArray xsi:type="xsd:hexBinary">616263</byteArray>
 */
public class HexSerializer
                    extends SerializerImpl {

    /**
     * Builds an element named after valueName's local part and typed with xmlType. A null value
     * becomes a nil element. Any failure is wrapped in TypeMappingException.
     */
    public SOAPElement serialize(Object value, QName valueName,
                             Class javaType, QName xmlType,
                             SerializationContextImpl context)
                            throws TypeMappingException {
 
        try {
            SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
            SOAPElement soapElement = sef.createElement(
                                                valueName.getLocalPart());

            // The xsi:type goes on before the nil check, so nil elements still carry their type.
            addXsitypeAttr(soapElement, xmlType);

            if (null == value) {
                addNilAttr(soapElement);
            }
            else {
                soapElement.addTextNode(getValueAsString(value, javaType));
            }

            return soapElement;
        }
        catch (Exception ex) {
            throw new TypeMappingException(ex);
        }
    }

    /**
     * Get a lexical representation of the given object, by ensuring an
     * encoding of byte[].
     * @return the hex encoding of the given byte array.
     */
    private static String getValueAsString(Object value,
                                       Class javaType) {

        // The cast throws ClassCastException for anything that is not a byte[], and serialize
        // reports it as TypeMappingException. An empty array gives an empty text node.
        byte[] data = (byte[]) value;
        // Two hex digits per byte. For example, the bytes 0x61 0x62 0x63 give "616263".
        return HexBinary.encode(data);
    }

    /**
     * No schema definition is written for this type.
     */
    public Element writeSchema(Class javaType,
                           QName xmlType,
                           Types types)
                           throws TypeMappingException {   
        // Null means this type adds no schema fragment to the generated types.
        return null;
    }
}
