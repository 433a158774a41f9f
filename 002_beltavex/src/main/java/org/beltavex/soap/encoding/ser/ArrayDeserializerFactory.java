/*
 * Builds the factory that pairs a Java type and an XML type with the array deserializer class in
 * this package, so the type mapping can create deserializers for SOAP-encoded arrays.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

public class ArrayDeserializerFactory extends DeserializerFactoryImpl
{
	/*****************************************************************************************
	 * Constructor specific to the base class.
	 */
	public ArrayDeserializerFactory ()
	{
	}
	/*****************************************************************************************
	 * Constructor specific to the JAX-RPC interface
	 * @param javaType
	 * @param xmlType
	 */
	public ArrayDeserializerFactory (Class javaType, QName xmlType)
	{
		// The deserializer class is looked up by name on first use and kept in the static field;
		// it reaches the base constructor with the XML type placed before the Java type.
		super ((_deserializerClass == null ? _deserializerClass = classForName("org.beltavex.soap.encoding.ser.ArrayDeserializer") : _deserializerClass), xmlType, javaType);
	}
	static Class _deserializerClass;
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
