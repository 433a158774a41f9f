package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

/**
 * DataHandlerDeserializerFactory is an implementation of a DataHandler
 * deserializer factory.
 */
public class DataHandlerDeserializerFactory extends DeserializerFactoryImpl {

    public DataHandlerDeserializerFactory() {
    }

    /**
     * Construct a DataHandlerDeserializerFactory with a
     * DataHandlerDeserializer class.
     * @param javaType 
     * 			 the class we want to convert
     * @param xmlType
     * 			the qualified name of schema type
     */
    public DataHandlerDeserializerFactory(Class javaType, QName xmlType) {
        // The DataHandlerDeserializer class is looked up by name once and then cached in this
        // static field.
        super((dataHandlerDeserializerClass == null ? (dataHandlerDeserializerClass = loadClass("org.beltavex.soap.encoding.ser.DataHandlerDeserializer"))
                : dataHandlerDeserializerClass), xmlType, javaType);
    }

    static Class dataHandlerDeserializerClass;

    // Loads a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
