/*
 * Builds factories that pass the QNameDeserializer class and the given XML and Java types on to
 * DeserializerFactoryImpl.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

/**
 * Factory for QNameDeserializer instances.
 *
 */
public class QNameDeserializerFactory
                extends DeserializerFactoryImpl {

    /** Default constructor */
    public QNameDeserializerFactory() {
    }

    static Class qNameDeserializerClass;

    public QNameDeserializerFactory(Class javaType,
                              QName xmlType) {
        // The class is resolved by name only while the static field is still null, then reused.
        // The superclass receives xmlType before javaType.
        super(qNameDeserializerClass != null ? qNameDeserializerClass :
              (qNameDeserializerClass =
               loadClass("org.beltavex.soap.encoding.ser.QNameDeserializer")),
              xmlType, javaType);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Keeps the exception message only.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
