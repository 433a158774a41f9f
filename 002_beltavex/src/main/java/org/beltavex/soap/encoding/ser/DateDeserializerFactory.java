package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

/**
 * DateDeserializerFactory is an implementation of a Java Date
 * deserializer factory.
 */
public class DateDeserializerFactory extends DeserializerFactoryImpl {

    public DateDeserializerFactory() {
    }

    /**
     * Construct a DateDeserializerFactory with a
     * DateDeserializer class.
     * @param javaType 
     * 			 the class we want to convert
     * @param xmlType
     * 			the qualified name of schema type
     */
    public DateDeserializerFactory(Class javaType, QName xmlType) {
        // The DateDeserializer class is looked up by name once and then cached in this static
        // field.
        super((dateDeserializerClass == null ? (dateDeserializerClass = loadClass("org.beltavex.soap.encoding.ser.DateDeserializer"))
                : dateDeserializerClass), xmlType, javaType);
    }

    static Class dateDeserializerClass;

    // Loads a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
