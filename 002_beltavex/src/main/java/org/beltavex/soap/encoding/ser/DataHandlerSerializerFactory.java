package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

/**
 * DataHandlerSerializerFactory is an implementation of a DataHandler
 * serializer factory.
 */
public class DataHandlerSerializerFactory extends SerializerFactoryImpl {

    public DataHandlerSerializerFactory() {
    }

    /**
     * Construct a DataHandlerSerializerFactory with a
     * DataHandlerSerializer class.
     * @param javaType 
     * 			 the class we want to convert
     * @param xmlType
     * 			the qualified name of schema type
     */
    public DataHandlerSerializerFactory(Class javaType, QName xmlType) {
        // The DataHandlerSerializer class is looked up by name once and then cached in this static
        // field.
        super((dataHandlerSerializerClass == null ? (dataHandlerSerializerClass = loadClass("org.beltavex.soap.encoding.ser.DataHandlerSerializer"))
                : dataHandlerSerializerClass), xmlType, javaType);
    }

    static Class dataHandlerSerializerClass;

    // Loads a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
