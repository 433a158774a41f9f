/*
 * Builds factories that pass the HexDeserializer class, with the given XML and Java types, to
 * DeserializerFactoryImpl.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

/**
 * Factory for HexDeserializer instances.
 *
 */
public class HexDeserializerFactory
                extends DeserializerFactoryImpl {

    /** Default constructor */
    public HexDeserializerFactory() {
    }

    static Class hexDeserializerClass;

    public HexDeserializerFactory(Class javaType,
                              QName xmlType) {
        // Looks the class up by name on first use and caches it in the static field. The
        // superclass takes xmlType before javaType.
        super(hexDeserializerClass != null ? hexDeserializerClass :
              (hexDeserializerClass =
               loadClass("org.beltavex.soap.encoding.ser.HexDeserializer")),
              xmlType, javaType);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Unchecked, so constructors need not declare it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
