package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

/**
 * BeanSerializerFactory is an implementation of a Java bean
 * serializer factory.
 */
public class BeanSerializerFactory extends SerializerFactoryImpl {

    /**
     * Construct a BeanSerializerFactory with a
     * BeanSerializer class.
     * @param javaType 
     * 			 the bean class
     * @param xmlType
     * 			the qualified name of schema type
     */
    public BeanSerializerFactory(Class javaType, QName xmlType) {
        // The class is loaded once by name and cached. A missing BeanSerializer class fails only
        // when the first factory is built.
        super((beanSerializerClass == null ? (beanSerializerClass = loadClass("org.beltavex.soap.encoding.ser.BeanSerializer"))
                : beanSerializerClass), xmlType, javaType);
    }

    static Class beanSerializerClass;

    // Loads a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            // The single-argument forName uses the class loader of this class.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The error is unchecked, so constructors need no throws clause; only the message of
            // the original exception is kept.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
