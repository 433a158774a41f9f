/*
 * Builds factories that pass the HexSerializer class, with the given XML and Java types, to
 * SerializerFactoryImpl.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

/**
 * Factory for HexSerializer instances.
 *
 */
public class HexSerializerFactory
                extends SerializerFactoryImpl {

    /** Default constructor */
    public HexSerializerFactory() {
    }

    static Class hexSerializerClass;

    public HexSerializerFactory(Class javaType,
                            QName xmlType) {
        // The first construction that finds the static field null loads the class by name and
        // stores it, and later ones reuse it. The argument order is class, xmlType, javaType.
        super(hexSerializerClass != null ? hexSerializerClass :
              (hexSerializerClass =
               loadClass("org.beltavex.soap.encoding.ser.HexSerializer")),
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
