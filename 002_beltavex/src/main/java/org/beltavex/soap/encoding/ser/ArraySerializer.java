/*
 * Turns a Java array or a Collection into a SOAP-encoded array element. serialize creates the
 * element named after valueName, stamps xsi:type, and writes xsi:nil for null before dispatching
 * on the value's runtime class. Arrays record their innermost component's XML type and their
 * dimensions in the soapenc arrayType attribute, while collections declare a fixed xsd:object
 * component. In both cases each non-null entry becomes an "item" child built by the serializer
 * that the default type mapping returns for it, and each null entry becomes a nil item.
 * writeSchema separately emits a complexType restricting soapenc:Array.
 */
package org.beltavex.soap.encoding.ser;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/****************************************************************************
 * An XML Schema array maps to one of these...
 */
public class ArraySerializer extends SerializerImpl
{
	public SOAPElement serialize(Object value,
									QName valueName, Class javaType, QName xmlType,
									SerializationContextImpl context) throws TypeMappingException
	{
		try
		{
			SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
			SOAPElement soapElement = sef.createElement(valueName.getLocalPart());
			addXsitypeAttr(soapElement, xmlType);
			// Handle Null values:
			if (null==value)
			{
				addNilAttr(soapElement);
				return soapElement;
			}
			
			// Java arrays are serialized with their component type;
			// any other value must be a Collection.
			Class cls = value.getClass();
			if (cls.isArray())
			{
				return mySerializeArray(value, valueName, xmlType, context, soapElement);
			}
			else if (value instanceof Collection)
			{
				return mySerializeNonArray(value, valueName, xmlType, context, soapElement);
			}
			// Reached for any non-null value that is neither an array nor a Collection; the
			// message names the declared javaType rather than the value's class, and the catch
			// below wraps this exception in a new TypeMappingException.
			throw new TypeMappingException(Message.getMessage("ERR_TM_cantSerialize",javaType.getName()));
		}
		catch (Exception ex)
		{
			throw new TypeMappingException(ex);
		}
	}

	private static SOAPElement mySerializeArray(Object value, QName valueName, QName xmlType,
						SerializationContextImpl context, SOAPElement soapElement)
				throws TypeMappingException
	{
		try
		{
			Class cls = value.getClass();
			Class componentType = cls.getComponentType();
			String dims = "";
			// Strips every level but the outermost: for an int[][] value componentType starts as
			// int[] and ends as int, and dims becomes "[]".
			while (componentType.isArray ())
			{
				componentType = componentType.getComponentType ();
				dims = dims + "[]";
			}
			QName componentQName = context.getXmlType (componentType);
			// Without an XML type for the innermost component the arrayType attribute cannot be
			// written, so the value is rejected.
			if (null == componentQName)
			{
				throw new TypeMappingException(Message.getMessage ("ERR_TM_noType",componentType.getName ()));
			}
			String prefix = componentQName.getPrefix ();
			String compType = "";
			if (null == prefix || "".equals(prefix))
			{
				compType = componentQName.getLocalPart ();
			}
			else
			{
				compType = prefix + ':' + componentQName.getLocalPart ();
				// Don't add namespace declaration for "xsd" since it would already be there:
				if (!prefix.equals ("xsd"))
				{
					soapElement.addNamespaceDeclaration (prefix, componentQName.getNamespaceURI ());
				}
			}
			int len = java.lang.reflect.Array.getLength(value);
			// For a three-element int[][] whose int maps to prefix xsd and local part int, this
			// gives "[][3]" and the attribute "xsd:int[][3]"; len counts only the outer level.
			String arrayType = dims + '[' + len + ']';
			soapElement.addAttribute(TMConstants.NAME_SOAPENCARRAY_TYPE, compType + arrayType);

			TypeMapping tm = context.getTypeMappingRegistry().getDefaultTypeMapping();
			QName elementName = new QName("item");
			SerializerImpl si = null;
			QName innerQName = null;
			for (int index = 0; index < len; ++index)
			{
				SOAPElement $element = null;
				// Array.get boxes primitive elements, so for an int[] each aValue is an Integer,
				// and the serializer is looked up for Integer with the array's component QName.
				Object aValue = Array.get(value, index);
				si = null;
				if (null == aValue)
				{
					$element = soapElement.addChildElement("item");
					addNilAttr($element);
				}
				else
				{
					Class aClass = aValue.getClass();
					// If it's an array, let it have the component type; if it's an object (esp. an inner array)
					// give them the object type; otherwise, use the component type.
					if (aClass.isArray ())
					{
						// Inner arrays are tagged with the SOAP array type, so the serializer the
						// mapping registers for that type writes each inner array.
						innerQName = TMConstants.SOAP_ARRAY;
					}
					else
					if (componentType == (null == objectClass ? objectClass = classForName("java.lang.Object") : objectClass))
					{
						innerQName = context.getXmlType (aClass);
						si = (SerializerImpl) tm.getSerializer(aClass, innerQName).getSerializerAs("ACT SAAJ");
					}
					else innerQName = componentQName;
					
					// si is reset for each item, so every item looks up the serializer
					// for its own class and XML type.
					if (null == si)
					{	// for complexTypes, use the innerQName as the XMLType -- esp. if there's an interface
						si = (SerializerImpl)tm.getSerializer(aClass, innerQName).getSerializerAs("ACT SAAJ");
					}
					// Every child is named "item" with no namespace, whatever valueName was.
					$element	= si.serialize(aValue, elementName, aClass, innerQName, context);
					soapElement.addChildElement ($element);
				}
			}
			return soapElement;
		}
		catch (Exception ex)
		{
			throw new TypeMappingException(ex);
		}
	}
	private static SOAPElement mySerializeNonArray(Object value, QName valueName, QName xmlType,
			SerializationContextImpl context, SOAPElement soapElement)
		throws TypeMappingException
	{
		try
		{
			Collection list = (Collection)value;
			// Use a dummy component qname:
			String prefix = "xsd";
			String compType = prefix + ':' + "object";
			int len = list.size();
			String arrayType = null;
			// A collection of three entries yields "xsd:object[3]"; the count comes from size()
			// and no xsd namespace declaration is added here.
			arrayType = "[" + len + ']';
			Name nameSoapencArrayType = TMConstants.NAME_SOAPENCARRAY_TYPE;
			soapElement.addAttribute(nameSoapencArrayType, compType + arrayType);

			TypeMapping tm = context.getTypeMappingRegistry().getDefaultTypeMapping();
			QName elementName = new QName("item");
			for (Iterator it = list.iterator(); it.hasNext();)
			{
				Object aValue = it.next();
				SOAPElement $element = null;
				if (null == aValue)
				{
					$element = soapElement.addChildElement("item");
					addNilAttr($element);
				}
				else
				{
					Class aClass = aValue.getClass();
					// Each entry's XML type and serializer come from its runtime class, so entries
					// of different classes are written with different types.
					QName aXmlType = context.getXmlType (aClass);
					SerializerImpl si = (SerializerImpl)tm.getSerializer(aClass, aXmlType).getSerializerAs("ACT SAAJ");
					$element = si.serialize(aValue, elementName, aClass, aXmlType, context);
					soapElement.addChildElement($element);
				}
			}
			return soapElement;
		}
		catch (Exception ex)
		{
			throw new TypeMappingException(ex);
		}
	}
	public Element writeSchema(Class javaType, QName xmlType, Types types)
		throws TypeMappingException
	{	
		try
		{
			Document doc = XMLUtils.getDOMBuilder().newDocument(); // Create new DOM Document
			String componentTypeName = null;
			if (javaType.isArray ())
			{
				// How many nesting levels?
				Class componentType = null;
				String dimString = "[]";
				// Starts with one "[]" and adds one more per further nesting level: for String[][]
				// the loop stops at String with dimString "[][]".
				for (componentType = javaType.getComponentType (); componentType.isArray (); 
					  componentType = componentType.getComponentType ())	{
					dimString = dimString + "[]";
				}
				// Get QName for arrays of component type
				QName componentTypeQName = types.getTypeQName (componentType);
				componentTypeName = types.getQNameString (componentTypeQName);
				componentTypeName = componentTypeName + dimString;
			}
			
			Element complexType = doc.createElement ("complexType");
			complexType.setAttribute ("name", xmlType.getLocalPart ());
			Element complexContent = doc.createElement ("complexContent");
			complexType.appendChild (complexContent);
			Element restriction = doc.createElement ("restriction");
			complexContent.appendChild (restriction);
			// The attribute's wsdl:arrayType then holds a value such as "xsd:string[][]" when
			// types maps String to that name.
			restriction.setAttribute ("base", "soapenc:Array");
			Element attribute = doc.createElement ("attribute");
			restriction.appendChild (attribute);
			attribute.setAttribute ("ref", "soapenc:arrayType");
			attribute.setAttribute ("wsdl:arrayType", componentTypeName);
			// The wsdl prefix is declared on the attribute element itself; the soapenc prefix is
			// not declared here.
			attribute.setAttribute ("xmlns:wsdl", "http://schemas.xmlsoap.org/wsdl/");

			return complexType;
		}
		catch (Exception ex)
		{
			throw new TypeMappingException(ex);
		}
	}

	/**
	 * Filled on the first Object check; Class.forName returns the same Class object for a given
	 * loader, so a repeated fill on concurrent first use stores the same value.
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
