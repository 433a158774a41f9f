/*
 * Builds factories that pass the QNameSerializer class and the given XML and Java types on to
 * SerializerFactoryImpl.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

/**
 * Factory for QNameSerializer instances.
 *
 */
public class QNameSerializerFactory
                extends SerializerFactoryImpl {

    /** Default constructor */
    public QNameSerializerFactory() {
    }

    static Class qNameSerializerClass;

    public QNameSerializerFactory(Class javaType,
                            QName xmlType) {
        // Loads the class by name when the static cache is empty and stores it for later calls.
        // The superclass is given xmlType, then javaType.
        super(qNameSerializerClass != null ? qNameSerializerClass :
              (qNameSerializerClass =
               loadClass("org.beltavex.soap.encoding.ser.QNameSerializer")),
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
