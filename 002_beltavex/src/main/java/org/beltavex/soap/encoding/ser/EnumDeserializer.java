/*
 * Builds an enumeration value from element text by calling the target class's static
 * fromString(String) through reflection; a nil element gives null.
 */
package org.beltavex.soap.encoding.ser;

import java.lang.reflect.Method;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;

public class EnumDeserializer extends DeserializerImpl {
	/**
	 * Filled with String.class on first use and reused after that.
	 */
	static Class stringClass;

	public EnumDeserializer (){
		super();
	}

	public Object deserialize (SOAPElement element, QName xmlType,
			Class javaType, DeserializationContextImpl context)
			throws TypeMappingException {
		if (isNil(element)){
			return null;
		}
		String strNodeValue = element.getValue();
		return makeValue(strNodeValue, javaType);
	}

	private static Object makeValue(String source, Class javaType) throws TypeMappingException {
		try {
			Class[] cs = new Class[1];
			Class c = stringClass;
			if (c == null) {
				try {
					c = Class.forName("java.lang.String");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				stringClass = c;
			}
			cs[0] = c;
			// getMethod finds only public methods; a missing method, or any exception thrown
			// inside fromString, reaches the caller wrapped in a TypeMappingException.
			Method fromStringMethod = javaType.getMethod("fromString", cs);
			// The null target means fromString must be static.
			return fromStringMethod.invoke(null,new Object[]{ source});
		}catch (Exception e){
			throw new TypeMappingException(e);
		}
	}


}
