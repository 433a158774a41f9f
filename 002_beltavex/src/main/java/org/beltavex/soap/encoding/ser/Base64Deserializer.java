package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.Base64Utils;

/**
 * Base64Deserializer is an implementation of a Java base64Binary
 * value deserializer.
 */
public class Base64Deserializer extends DeserializerImpl {

    /**
     * Decodes the element text into a byte[]; a nil element gives null.
     */
    public Object deserialize(SOAPElement element, QName xmlType, Class javaType,
            DeserializationContextImpl context) throws TypeMappingException {
        // A nil element gives null, which stays distinct from empty content; empty content gives a
        // zero-length array.
        if (DeserializerImpl.isNil(element)) {
            return null;
        }
        String strNodeValue = element.getValue();
        // Missing text gives an empty array, as in HexDeserializer.
        if (null == strNodeValue) {
            return new byte[0];
        }
        return Base64Utils.base64Decode(strNodeValue);
    }
}
