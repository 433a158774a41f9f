package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.HexBinary;

/**
 * HexDeserializer is an implementation of a Java HexBinary
 * value deserializer.
 */
public class HexDeserializer extends DeserializerImpl {

    /**
     * deserialize a node holding hex text into a byte array.
     * 
     * @param element
     *            the current SOAPElement parsing
     * @param xmlType
     *            the qualified name of schema type
     * @param javaType
     *            the class we want to convert
     * @param context
     *            the deserialization context
     * @return Object the object converted from SOAP xml
     */
    public Object deserialize(SOAPElement element, QName xmlType, Class javaType,
            DeserializationContextImpl context) throws TypeMappingException {
        if (DeserializerImpl.isNil(element)) {
            return null;
        }
		String strNodeValue = element.getValue();
        return makeValue(strNodeValue, javaType);
    }

    /**
     * util method for making value.
     * 
     * @return Object
     * @param source
     *            input string
     * @param javaType
     *            the class we want to convert
     */
    private static Object makeValue(String source, Class javaType) {
        Object value = null;
        if (null == source) {
           	// Missing text gives an empty array, not null; only a nil element returns null.
           	return new byte[0];
        }
        // Only byte[] ("[B") is decoded; any other javaType gets an empty array.
        if (javaType == (byteArrayClass == null ? (byteArrayClass = loadClass("[B"))
                : byteArrayClass)) {
            value = HexBinary.decode(source);
       	}
       	// A null from the decoder is turned into an empty array, so callers never receive null
       	// here.
       	if(null==value) {
       		value=new byte[0];
       	}
       	return value;
    }

    static Class byteArrayClass;

    // Loads a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
