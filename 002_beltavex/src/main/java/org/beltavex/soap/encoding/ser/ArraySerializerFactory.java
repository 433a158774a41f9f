/*
 * Builds the factory that pairs a Java type and an XML type with ArraySerializer from this
 * package, so the type mapping can create serializers for SOAP-encoded arrays.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

public class ArraySerializerFactory extends SerializerFactoryImpl
{
	/*****************************************************************************************
	 * Constructor specific to the base class.
	 */
	public ArraySerializerFactory()
	{
	}
	/*****************************************************************************************
	 * Constructor specific to the JAX-RPC interface
	 * @param javaType
	 * @param xmlType
	 */
	public ArraySerializerFactory (Class javaType, QName xmlType)
	{
		// The serializer class is looked up by name on first use and kept in the static field; it
		// reaches the base constructor with the XML type before the Java type.
		super ((_serializerClass == null ? _serializerClass = classForName("org.beltavex.soap.encoding.ser.ArraySerializer") : _serializerClass), xmlType, javaType);
	}
	static Class _serializerClass;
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
