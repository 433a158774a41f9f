/*
 * Builds factories that give SerializerFactoryImpl the MapSerializer class plus the XML and Java
 * types of the map to write.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

/**
 * Factory for MapSerializer instances.
 *
 */
public class MapSerializerFactory
                extends SerializerFactoryImpl {

    /** Default constructor */
    public MapSerializerFactory() {
    }

    static Class mapSerializerClass;

    public MapSerializerFactory(Class javaType,
                            QName xmlType) {
        // Uses the cached class if already loaded, otherwise loads it by name and caches it.
        // xmlType precedes javaType in the superclass call.
        super(mapSerializerClass != null ? mapSerializerClass :
              (mapSerializerClass =
               loadClass("org.beltavex.soap.encoding.ser.MapSerializer")),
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
