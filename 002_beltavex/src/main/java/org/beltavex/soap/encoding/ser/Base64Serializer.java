/*
 * Writes a byte[] or Byte[] value as the Base64 text of an element named after valueName and typed
 * by xmlType, or as an empty nil element for null; writeSchema contributes no schema and returns
 * null.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.Base64Utils;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Element;

public class Base64Serializer extends SerializerImpl
{
	public SOAPElement serialize (Object value, QName valueName, Class javaType, QName xmlType,
		SerializationContextImpl context) throws TypeMappingException	
	{
		try
		{
			SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
			SOAPElement soapElement = sef.createElement (valueName.getLocalPart ());
			addXsitypeAttr (soapElement, xmlType); 
			if (null==value)
			{	// Add @xsi:nil='true' to the output
				addNilAttr(soapElement);
				return soapElement;
			}
			soapElement.addTextNode (getValueAsString (value, javaType)); 
			return soapElement;
		}
		catch (Exception ex)
		{
			throw new TypeMappingException (ex);
		}
	}
	/*****************************************************************************************
	 * Base64-encodes a byte[] or Byte[] value.
	 */
	private static String getValueAsString (Object value, Class javaType)
	{
		byte [] data = null;
		// Only an exact byte[] javaType takes the direct path; for any other javaType the value is
		// cast to Byte[], and a failing cast is caught in serialize and wrapped in a
		// TypeMappingException.
		if (javaType == (byteArrayClass == null ? byteArrayClass = classForName("[B") : byteArrayClass))
		{
			data = (byte [])value;
		}
		else
		{	// otherwise, it's an array of Byte objects (convert to bytes):
			data = new byte [((Byte [])value).length];
			for (int i = 0; i < data.length; i++)
			{
				Byte b1 = ((Byte [])value)[i];
				// Null Byte entries keep the array's default of zero, so {1, null, 3} is encoded
				// as the three bytes 1, 0, 3.
				if (null != b1)
				{
					data[i] = b1.byteValue ();
				}
			}
		}
		
		return Base64Utils.base64Encode (data, 0, data.length).toString ();
	}

	public Element writeSchema (Class javaType, QName xmlType, Types types)	throws TypeMappingException
	{	
		return null;
	}
	/**
	 * Cached byte[] class, looked up by its JVM name on first use.
	 */
	static Class byteArrayClass;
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
