package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

/**
 * DateSerializerFactory is an implementation of a Java Date
 * serializer factory.
 */
public class DateSerializerFactory extends SerializerFactoryImpl {

    public DateSerializerFactory() {
    }

    /**
     * Construct a DateSerializerFactory with a
     * DateSerializer class.
     * @param javaType 
     * 			 the class we want to convert
     * @param xmlType
     * 			the qualified name of schema type
     */
    public DateSerializerFactory(Class javaType, QName xmlType) {
        // The DateSerializer class is looked up by name once and then cached in this static field.
        super((dateSerializerClass == null ? (dateSerializerClass = loadClass("org.beltavex.soap.encoding.ser.DateSerializer"))
                : dateSerializerClass), xmlType, javaType);
    }

    static Class dateSerializerClass;

    // Loads a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
