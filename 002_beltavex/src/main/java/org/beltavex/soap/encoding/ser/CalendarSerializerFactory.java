package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

/**
 * CalendarSerializerFactory is an implementation of a Java Calendar
 * serializer factory.
 */
public class CalendarSerializerFactory extends SerializerFactoryImpl {

    public CalendarSerializerFactory() {
    }

    /**
     * Construct a CalendarSerializerFactory with a
     * CalendarSerializer class.
     * @param javaType 
     * 			 the class we want to convert
     * @param xmlType
     * 			the qualified name of schema type
     */
    public CalendarSerializerFactory(Class javaType, QName xmlType) {
        // The CalendarSerializer class is looked up by name once and then cached in this static
        // field.
        super((calendarSerializerClass == null ? (calendarSerializerClass = loadClass("org.beltavex.soap.encoding.ser.CalendarSerializer"))
                : calendarSerializerClass), xmlType, javaType);
    }

    static Class calendarSerializerClass;

    // Loads a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
