/*
 * Builds the factory that pairs a Java type and an XML type with the class named
 * Base64Deserializer in this package, for use by the type mapping.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

public class Base64DeserializerFactory extends DeserializerFactoryImpl
{
	/*****************************************************************************************
	 * Constructor specific to the base class.
	 */
	public Base64DeserializerFactory()
	{
	}
	/*****************************************************************************************
	 * Constructor specific to the JAX-RPC interface
	 * @param javaType
	 * @param xmlType
	 */
	public Base64DeserializerFactory (Class javaType, QName xmlType)
	{
		// The class is resolved by name once and cached in the static field; a missing class
		// surfaces as NoClassDefFoundError instead of a checked exception.
		super ((_deserializerClass == null ? _deserializerClass = classForName("org.beltavex.soap.encoding.ser.Base64Deserializer") : _deserializerClass), xmlType, javaType);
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
