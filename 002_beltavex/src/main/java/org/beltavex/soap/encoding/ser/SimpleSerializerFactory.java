/*
 * Builds factories that hand SerializerFactoryImpl the SimpleSerializer class together with the
 * XML and Java types requested.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

/**
 * Factory for SimpleSerializer instances.
 *
 */
public class SimpleSerializerFactory
                extends SerializerFactoryImpl {

    /** Default constructor */
    public SimpleSerializerFactory() {
    }

    static Class simpleSerializerClass;

    public SimpleSerializerFactory(Class javaType,
                            QName xmlType) {
        // Reuses the cached class when set, otherwise loads it by name and caches it. xmlType is
        // passed before javaType, the reverse of this constructor's parameters.
        super(simpleSerializerClass != null ? simpleSerializerClass :
              (simpleSerializerClass =
               loadClass("org.beltavex.soap.encoding.ser.SimpleSerializer")),
              xmlType, javaType);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
