package org.beltavex.soap.encoding.ser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.JavaUtils;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;

/****************************************************************************
 * An XML Schema array maps to one of these...
 */
public class ArrayDeserializer extends DeserializerImpl
{
	/**
	 * Returns null for an xsi:nil element before any SOAP-ENC:arrayType parsing, so a nil array
	 * needs no arrayType attribute.
	 */
	public Object deserialize(SOAPElement element, QName xmlType, Class javaType, 
			DeserializationContextImpl context) throws TypeMappingException	
	{
		if (isNil(element))
		{
			return null;
		}

		// Java arrays and non-array types (e.g. collections) are handled separately
		if (javaType.isArray ())
		{
			return deserializeArray (element, xmlType, javaType, context);
		}
		return deserializeNonArray (element, xmlType, javaType, context);	// Java is not Array (Native Java Support)
	}

	/**
	 * Builds a non-array Java type, such as a collection, from the children; each child must carry
	 * its own xsi:type, because no component type can be derived from javaType.
	 */
	private Object deserializeNonArray(SOAPElement element, QName xmlType,
			Class javaType, DeserializationContextImpl context) throws TypeMappingException
	{
		Name nameSoapencArrayType = TMConstants.NAME_SOAPENCARRAY_TYPE;
		
		String arrayTypeValueLocalPart = element.getAttributeValue(nameSoapencArrayType);
		// lastIndexOf takes the innermost bracket pair, so for "xsd:int[][3]" the size text is
		// "3".
		int leftBracketIndex = arrayTypeValueLocalPart.lastIndexOf('[');
		int rightBracketIndex = arrayTypeValueLocalPart.lastIndexOf(']');

		// Validate that we have [] pairs:
		if (-1==leftBracketIndex || -1==rightBracketIndex || (rightBracketIndex<leftBracketIndex))
		{
			throw new TypeMappingException(Message.getMessage("ERR_TM_badArrayType"));
		}
		
		// Got [] pair; extract the size
		String dimString = arrayTypeValueLocalPart.substring(leftBracketIndex+1,rightBracketIndex);
		// Unlike deserializeArray, a non-numeric size here escapes as an unchecked
		// NumberFormatException rather than a TypeMappingException. The parsed size is only
		// checked for sign; the list length comes from the children actually present.
		int arraySize = Integer.parseInt (dimString);
		if (arraySize < 0)
		{
			throw new TypeMappingException(Message.getMessage("ERR_TM_badArrayType"));
		}

		// Create the (temporary) ArrayList; it grows with the elements actually present...
		List list = new ArrayList();

		// Iterate over everything inside the <Array...> element:
		TypeMapping tm = context.getTypeMappingRegistry().getDefaultTypeMapping();
		Object rtnObject = null;
		for (Iterator iteratorItem = element.getChildElements(); iteratorItem.hasNext();)
		{
			Object childObject = iteratorItem.next();
			// Text and other non-element children, such as whitespace, are skipped, so they never
			// occupy a slot.
			if (!(childObject instanceof SOAPElement)) {
				continue;
			}
				
			SOAPElement soapChildElementItem = (SOAPElement)childObject;
			// handle "<SOAP-ENC:Array xmlns:SOAP-ENC="http://schemas.xmlsoap.org/soap/encoding/"><item xsi:nil='true' /></SOAP-ENC:Array>"
			if (isNil(soapChildElementItem))
			{
				// A nil item keeps its position as a null entry, so indexes stay aligned with the
				// sender's items.
				list.add (null);
				continue;
			}
			
			// Handle <xsi:type="...">...</...> children:
			QName innerQName = getXsitypeAttr(soapChildElementItem);
			Class clsInner = context.getJavaType (innerQName);
			DeserializerImpl di = (DeserializerImpl) tm.getDeserializer(clsInner, innerQName).getDeserializerAs("ACT SAAJ");
			rtnObject = di.deserialize (soapChildElementItem, innerQName, clsInner, context);	
			list.add (rtnObject);
		}
		
		return JavaUtils.convert(list, javaType);
	}

	/**
	 * Builds a Java array. The loaded array class comes from the declared arrayType when the
	 * innermost component is Object, otherwise from javaType's component type.
	 */
	private Object deserializeArray (SOAPElement element, QName xmlType,
			Class javaType, DeserializationContextImpl context) throws TypeMappingException
	{
		String arrayTypeValueLocalPart = element.getAttributeValue(TMConstants.NAME_SOAPENCARRAY_TYPE);
		int leftBracketIndex = arrayTypeValueLocalPart.lastIndexOf('[');
		int rightBracketIndex = arrayTypeValueLocalPart.lastIndexOf(']');

		// Validate that we have [] pairs:
		if (-1==leftBracketIndex || -1==rightBracketIndex || (rightBracketIndex<leftBracketIndex))
		{
			throw new TypeMappingException(Message.getMessage("ERR_TM_badArrayType"));
		}

		// Got [] pair; extract the size
		String dimString = arrayTypeValueLocalPart.substring(leftBracketIndex+1,rightBracketIndex);
		// A malformed size such as "[x]" is wrapped in TypeMappingException instead of escaping as
		// NumberFormatException.
		int arraySize = 0;
		try
		{
			arraySize = Integer.parseInt(dimString);
		}
		catch (NumberFormatException ex)
		{
			throw new TypeMappingException(ex);
		}
		if (arraySize < 0)
		{
			throw new TypeMappingException(Message.getMessage("ERR_TM_badArrayType"));
		}

		// Count the dimensions ('[' occurrences) of the declared array type:
		int dimlen = 0;
		StringBuffer dims = new StringBuffer ();
		// Counts every '[' in the whole attribute, so "xsd:int[][3]" gives dimlen 2 and dims
		// "[][]".
		for (int pos = arrayTypeValueLocalPart.indexOf('['); -1 < pos; pos = arrayTypeValueLocalPart.indexOf('[', pos + 1))
		{
			dimlen++;
			dims.append("[]");
		}
		// Find component type.
		Class partArrayClass = javaType.getComponentType ();
		String strClassName = null;

		Class tempArrayClass;
		tempArrayClass = partArrayClass;
		while (tempArrayClass.isArray ())
		{
			tempArrayClass = tempArrayClass.getComponentType ();
		}
		
		// When the innermost Java type is Object, the XML component type named before the first
		// '[' decides the element class, so an Object[] parameter can still yield, for example,
		// String[][].
		if (tempArrayClass == (null == objectClass ? objectClass = classForName("java.lang.Object") : objectClass))
		{
			String strQNameType = arrayTypeValueLocalPart
					.substring (0, arrayTypeValueLocalPart.indexOf ("["));
			String strPrefix = XMLUtils.getPrefixFromQName (strQNameType);
			String strLocalName = XMLUtils.getLocalPartFromQName (strQNameType);
			QName compXmlType = null;
			if (null != strPrefix)
			{
				// A prefixed component type is resolved against namespace declarations in scope on
				// this element; an unprefixed one gets a QName with no namespace.
				String strURI = element.getNamespaceURI (strPrefix);
				compXmlType = new QName (strURI, strLocalName, strPrefix);
			}
			else
			{
				compXmlType = new QName (strLocalName);
			}
			partArrayClass = context.getJavaType (compXmlType);
			strClassName = JavaUtils.getTextClassName (partArrayClass.getName ());
			strClassName = strClassName + dims.toString ();

		}
		else
		{
			strClassName = JavaUtils.getTextClassName (partArrayClass.getName ());
			// Only one "[]" is appended because partArrayClass is already javaType's component
			// class, which carries any inner dimensions itself.
			strClassName = strClassName + "[]";
		}

		// Convert it to an array class by tweaking the class name:
		Class arrayClass = null;
		try
		{
			// Make it a loadable class name (no pre-[]'s):
			String loadableClassName = JavaUtils.getLoadableClassName(strClassName);
			// Array classes are loaded by name through the context class loader so that component
			// classes visible only to the application can be resolved; Class.forName, unlike
			// ClassLoader.loadClass, accepts array names such as "[I".
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			arrayClass = Class.forName(loadableClassName, true, classLoader);
		}
		catch (Exception ex)
		{
			throw new TypeMappingException(Message.getMessage("ERR_TM_noComponent",""+strClassName), ex);
		}
		// Only a declared Object component (not a resolved one) takes the per-item xsi:type path
		// below.
		if (partArrayClass == (null == objectClass ? objectClass = classForName("java.lang.Object") : objectClass))
		{
			return deseriaizeObjectArray (element, context, arraySize, arrayClass);
		} // if

		// If the inner element is an array, its type should be "SOAP-ENC:Array";
		// otherwise it is the XML type mapped to the component class.

		// Create the ArrayList instance; it grows with the elements actually present.
		List list = new ArrayList();

		// Iterate over everything inside the <Array...> element:
		TypeMapping tm = context.getTypeMappingRegistry()
				.getDefaultTypeMapping();
		QName innerQName = null;
		// With more than one dimension each child is itself an array and is read as
		// SOAP-ENC:Array; otherwise the XML type mapped to the component class applies.
		if (dimlen > 1)
		{
			innerQName = TMConstants.SOAP_ARRAY;
		}
		else
		{
			innerQName = context.getXmlType (partArrayClass);
		}
		DeserializerFactory df = tm.getDeserializer (arrayClass.getComponentType (),
				innerQName);
		if (df == null)
		{
			throw new TypeMappingException(Message.getMessage("ERR_TM_missingDeserializer",
					innerQName.toString(), arrayClass.getComponentType ().getName ()));
		}
		// One deserializer is looked up once and reused for every child, since all children share
		// the component type.
		DeserializerImpl di = (DeserializerImpl) df.getDeserializerAs("ACT SAAJ");

		for (Iterator iteratorItem = element.getChildElements(); iteratorItem
				.hasNext();)
		{
			Object childObject = iteratorItem.next();
			if (!(childObject instanceof SOAPElement))
			{
				continue;
			}

			SOAPElement soapChildElementItem = (SOAPElement) childObject;

			// handle <element xsi:nil="true" />
			if (isNil (soapChildElementItem))
			{
				list.add (null);
				continue;
			}

			Object rtnObject = di.deserialize (soapChildElementItem, innerQName,
					arrayClass.getComponentType (), context);
			list.add (rtnObject);
		}

		return JavaUtils.convert (list, arrayClass);
	}

	/**
	 * Each child is resolved through its own xsi:type, so elements of an Object[] may differ in
	 * type; a missing mapping fails with the child's QName.
	 */
	private Object deseriaizeObjectArray (SOAPElement element,
			DeserializationContextImpl context, int arraySize, Class arrayClass)
			throws TypeMappingException {
			// Create the (temporary) ArrayList; it grows with the elements actually present
			List list = new ArrayList();

			// Iterate over everything inside the <Array...> element:
			TypeMapping tm = context.getTypeMappingRegistry().getDefaultTypeMapping();
			for (Iterator iteratorItem = element.getChildElements(); iteratorItem.hasNext();)
			{
				Object childObject = iteratorItem.next();
				if (!(childObject instanceof SOAPElement))
				{
					continue;
				}

				SOAPElement soapChildElementItem = (SOAPElement)childObject;

				// handle <element xsi:nil="true" />
				if (isNil(soapChildElementItem))
				{
					list.add (null);
					continue;
				}

				// Handle <xsi:type="...">...</...> children:
				QName innerQName = getXsitypeAttr(soapChildElementItem);
				Class clsInner = context.getJavaType(innerQName);
				DeserializerFactory df = tm.getDeserializer (clsInner, innerQName);
				if (df == null)
				{
				throw new TypeMappingException(Message.getMessage("ERR_TM_missingDeserializer",
						innerQName.toString(), clsInner.getName ()));
				}

				DeserializerImpl di = (DeserializerImpl) df.getDeserializerAs ("ACT SAAJ");
				Object rtnObject = di.deserialize (soapChildElementItem, innerQName, clsInner, context);
				list.add (rtnObject);

			}

			return JavaUtils.convert(list, arrayClass);
	}

	/**
	 * Lazily cached on first comparison; classForName turns a missing class into
	 * NoClassDefFoundError.
	 */
	static Class objectClass; // Cached java.lang.Object class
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
