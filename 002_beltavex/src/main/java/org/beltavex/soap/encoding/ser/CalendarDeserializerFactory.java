package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

/**
 * CalendarDeserializerFactory is an implementation of a Java Calendar
 * deserializer factory.
 */
public class CalendarDeserializerFactory extends DeserializerFactoryImpl {

    public CalendarDeserializerFactory() {
    }

    /**
     * Construct a CalendarDeserializerFactory with a
     * CalendarDeserializer class.
     * @param javaType 
     * 			 the class we want to convert
     * @param xmlType
     * 			the qualified name of schema type
     */
    public CalendarDeserializerFactory(Class javaType, QName xmlType) {
        // The CalendarDeserializer class is looked up by name once and then cached in this static
        // field.
        super((calendarDeserializerClass == null ? (calendarDeserializerClass = loadClass("org.beltavex.soap.encoding.ser.CalendarDeserializer"))
                : calendarDeserializerClass), xmlType, javaType);
    }

    static Class calendarDeserializerClass;

    // Loads a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
