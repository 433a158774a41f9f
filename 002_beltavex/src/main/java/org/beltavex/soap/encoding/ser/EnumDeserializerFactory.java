/*
 * Builds a deserializer factory whose deserializer class is EnumDeserializer, which is loaded by
 * name once and cached in a static field.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

public class EnumDeserializerFactory extends DeserializerFactoryImpl {
	static Class deserializerClass;

	public EnumDeserializerFactory(Class javaType, QName xmlType) {
		// The superclass takes the xml type before the java type, the reverse of this
		// constructor's order.
		super(loadDeserializerClass(), xmlType, javaType);
	}

	private static Class loadDeserializerClass() {
		Class c = deserializerClass;
		if (c == null) {
			try {
				c = Class.forName("org.beltavex.soap.encoding.ser.EnumDeserializer");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			deserializerClass = c;
		}
		return c;
	}
}
