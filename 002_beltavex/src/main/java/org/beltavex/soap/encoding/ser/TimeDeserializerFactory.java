/*
 * Builds factories that give DeserializerFactoryImpl the TimeDeserializer class and the XML and
 * Java types to read.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

/**
 * Factory for TimeDeserializer instances.
 *
 */
public class TimeDeserializerFactory
                extends DeserializerFactoryImpl {

    /** Default constructor */
    public TimeDeserializerFactory() {
    }

    static Class timeDeserializerClass;

    public TimeDeserializerFactory(Class javaType,
                              QName xmlType) {
        // The static field caches the class after the first by-name lookup. The superclass takes
        // xmlType ahead of javaType.
        super(timeDeserializerClass != null ? timeDeserializerClass :
              (timeDeserializerClass =
               loadClass("org.beltavex.soap.encoding.ser.TimeDeserializer")),
              xmlType, javaType);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // The ClassNotFoundException message is carried over.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
