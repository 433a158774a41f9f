/*
 * Builds factories that give DeserializerFactoryImpl the MapDeserializer class plus the XML and
 * Java types for the map being read.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

/**
 * Factory for MapDeserializer instances.
 *  
 */
public class MapDeserializerFactory
                extends DeserializerFactoryImpl {

    /** Default constructor */
    public MapDeserializerFactory() {
    }

    static Class mapDeserializerClass;

    public MapDeserializerFactory(Class javaType,
                                      QName xmlType) {
        // Loaded by name once, then reused from the static cache. xmlType and javaType are swapped
        // relative to this constructor's parameters.
        super(mapDeserializerClass != null ? mapDeserializerClass :
              (mapDeserializerClass =
               loadClass("org.beltavex.soap.encoding.ser.MapDeserializer")),
              xmlType, javaType);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Turns a missing class into an Error.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
