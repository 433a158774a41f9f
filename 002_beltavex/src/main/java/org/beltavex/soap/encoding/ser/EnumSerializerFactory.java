package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

/**
 * EnumSerializerFactory is an implementation of a Java Enum
 * serializer factory.
 */
public class EnumSerializerFactory extends SerializerFactoryImpl {

    public EnumSerializerFactory() {
    }

    /**
     * Construct an EnumSerializerFactory with an
     * EnumSerializer class.
     * @param javaType 
     * 			 the class we want to convert
     * @param xmlType
     * 			the qualified name of schema type
     */
    public EnumSerializerFactory(Class javaType, QName xmlType) {
        // The EnumSerializer class is looked up by name once and then cached in this static field.
        super((enumSerializerClass == null ? (enumSerializerClass = loadClass("org.beltavex.soap.encoding.ser.EnumSerializer"))
                : enumSerializerClass), xmlType, javaType);
    }

    static Class enumSerializerClass;

    // Loads a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
