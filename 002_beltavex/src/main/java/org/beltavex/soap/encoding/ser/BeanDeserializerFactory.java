package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

/**
 * BeanDeserializerFactory is an implementation of a Java bean
 * deserializer factory.
 */
public class BeanDeserializerFactory extends DeserializerFactoryImpl {

    /**
     * Construct a BeanDeserializerFactory with a
     * BeanDeserializer class.
     * @param javaType 
     * 			 the bean class
     * @param xmlType
     * 			the qualified name of schema type
     */
    public BeanDeserializerFactory(Class javaType, QName xmlType) {
        // The class is loaded by name once and cached in a static field shared by all instances.
        // The field is also read and written without synchronization.
        super((beanDeserializerClass == null ? (beanDeserializerClass = BeanSerializerFactory.loadClass("org.beltavex.soap.encoding.ser.BeanDeserializer"))
                : beanDeserializerClass), xmlType, javaType);
    }

    static Class beanDeserializerClass;
}
