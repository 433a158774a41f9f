package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Element;

/** Serialize a (simple) Object instance into its wrapped XSD Schema type
 *  (e.g. a java.lang.Integer as a "xsd:int" object.
 */
public class SimpleSerializer
                    extends SerializerImpl {

    /**
     * Writes the value's lexical form as text. A null value is written as nil unless javaType is
     * primitive, in which case it is an error.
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
                // A primitive type has no nil form, so null cannot be represented for it.
                if (javaType.isPrimitive()) { // if null primitive
                    // Raised inside the try block, so the catch wraps it in a second
                    // TypeMappingException.
                    throw new TypeMappingException
                        (Message.getMessage("ERR_TM_badPrimitiveNull"));
                }
                else { // null java.lang.Object
                    addNilAttr(soapElement);
                }
            }
            else {
                String strValue = getValueAsString(value, xmlType);
                soapElement.addTextNode(strValue);
            }

            return soapElement;
        }
        catch (Exception ex) {
            throw new TypeMappingException(ex);
        }
    }

    /** If possible, return a lexical representation of the given object,
     * mapped to the given xmlType.
     * 
     * @return if possible, a String corresponding to the given object, of 
     * the given xmlType, an equivalent of the object's toString() otherwise
     */
    private static String getValueAsString(Object value,
                                           QName xmlType) {
        // Float is widened to double for the special-value checks. Widening keeps NaN and
        // infinities, so one set of checks covers both types.
        if (     (value instanceof Float)
              || (value instanceof Double)) {
            
            double data = 0;
            if (value instanceof Float) {
                data = ((Float) value).doubleValue();
            }
            else {
                data = ((Double) value).doubleValue();
            }
            // Java's toString gives "NaN", "Infinity" and "-Infinity", but the XML Schema forms
            // are NaN, INF and -INF.
            if (Double.isNaN(data))
                return "NaN";
            if (data == Double.POSITIVE_INFINITY)
                return "INF";
            if (data == Double.NEGATIVE_INFINITY)
                return "-INF";
        }
        // Finite numbers and all other types use toString. For example, Float 1.5f gives "1.5".
        return value.toString();
    }

    /**
     * No schema definition is written for this type.
     */
    public Element writeSchema(Class javaType,
                           QName xmlType,
                           Types types)
                            throws TypeMappingException {
        // No schema fragment is written for simple types.
        return null;
    }
}
