/*
 * Builds factories that hand DeserializerFactoryImpl the SimpleDeserializer class together with
 * the XML and Java types requested.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

/**
 * Factory for SimpleDeserializer instances.
 *
 */
public class SimpleDeserializerFactory
                extends DeserializerFactoryImpl {

    /** Default constructor */
    public SimpleDeserializerFactory() {
    }

    static Class simpleDeserializerClass;

    public SimpleDeserializerFactory(Class javaType,
                              QName xmlType) {
        // Resolves the class by name while the static cache is empty and reuses it afterwards. The
        // parameters reach the superclass as class, xmlType, javaType.
        super(simpleDeserializerClass != null ? simpleDeserializerClass :
              (simpleDeserializerClass =
               loadClass("org.beltavex.soap.encoding.ser.SimpleDeserializer")),
              xmlType, javaType);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Unchecked, so no throws clause is needed.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
