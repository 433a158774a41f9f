package org.beltavex.soap.encoding.ser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.JavaUtils;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * EnumSerializer is an implementation of a Java Enum 
 * value serializer.
 */
public class EnumSerializer extends SerializerImpl {

    /**
     * serialize an Enum class
     * 
     * @param value value to serialize
     * @param valueName the qualified name of serialized value.
     * @param javaType      the Java class of the value.
     * @param xmlType       the XML type.
     * @param context    the SerializationContextImpl
     * @return SOAPElement with the serialized value
     */
    public SOAPElement serialize(Object value, QName valueName, Class javaType, 
            QName xmlType, SerializationContextImpl context)
            throws TypeMappingException {
        try {
	        SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
	        SOAPElement soapElement = sef
	                .createElement(valueName.getLocalPart());
	        SerializerImpl.addXsitypeAttr(soapElement, xmlType);
	
	        // if some value is null, add empty value with Nil attribute
	        if (null == value) {
	            SerializerImpl.addNilAttr(soapElement);
	            return soapElement;
	        }
	        soapElement.addTextNode(getValueAsString(value, javaType));
	        return soapElement;
        } catch(Exception ex) {
            throw new TypeMappingException(ex);
        }
    }
    
    /**
     * Return value of the type in String form.
     */
    private static String getValueAsString(Object value, Class javaType) 
    		throws TypeMappingException {
    	try {
			// The value's text is whatever toString on javaType returns; that method is invoked
			// reflectively on the value.
			Method toStringMethod = javaType.getMethod("toString", null);
			return (String)toStringMethod.invoke(value, null);
    	} catch(Exception ex) {
    		throw new TypeMappingException(ex);
    	}
    }

    /**
     * Produce schema snippet for the class. Recursively pull in needed
     * sub-types.
     * @param javaType    the Java class
     * @param xmlType     the defined qName of the generated type
     * @param types       for registering qname/type and recursive properties
     */
    public org.w3c.dom.Element writeSchema(Class javaType, QName xmlType, Types types)
    	throws TypeMappingException {
    	try {
    		// <xsd:simpleType name="HumiditySymbol">
    		//   <xsd:restriction base="xsd:int">
    		//     <xsd:enumeration value='1'/>
    		//     <xsd:enumeration value='2'/>
    		//   </xsd:restriction>
    		// </xsd:simpleType>
    		Document doc = XMLUtils.getDOMBuilder().newDocument();
    		// A class that is not an enum class produces no schema.
    		if (!JavaUtils.isEnumClass(javaType)) {
    			return null;
    		}
      		// The enum must have a no-argument getValue; its return type becomes the restriction
      		// base.
      		Method m = javaType.getMethod("getValue", null);
      		Class base = m.getReturnType();
	        Element simpleType = doc.createElement("simpleType");
	        simpleType.setAttribute("name", xmlType.getLocalPart());
            Element restriction = doc.createElement("restriction");
            simpleType.appendChild(restriction);
	        QName baseTypeQName = types.getTypeQName(base);
	        String baseType = types.getQNameString(baseTypeQName);
	        restriction.setAttribute("base", baseType);
       		Field[] fields = javaType.getDeclaredFields();
    		for (int i = 0; i < fields.length; i++) {
    			Field field = fields[i];
    			int mod = field.getModifiers();
    			// Only public static final fields whose type is exactly the base type become
    			// enumeration values, so constant fields of the enum's own type are ignored.
    			if (Modifier.isPublic(mod) && Modifier.isStatic(mod) && Modifier.isFinal(mod)) {
    				if (field.getType() == base) {
       	            	Element enumeration = doc.createElement("enumeration");
    	                // The value is the field's toString text, for example 1 for an int
    	                // constant.
    	                enumeration.setAttribute("value", field.get(null).toString());
  	                	restriction.appendChild(enumeration);
    				}
    			}
    		}
	        // The type is registered under xmlType before it is returned.
	        types.putSchemaElement(xmlType, simpleType);
	        return simpleType;
    	} catch(Exception ex) {
    		throw new TypeMappingException(ex);
    	}
    }
}
