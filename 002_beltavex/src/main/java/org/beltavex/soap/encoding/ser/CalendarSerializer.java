package org.beltavex.soap.encoding.ser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Element;

/**
 * CalendarSerializer is an implementation of a Java Calendar
 * value serializer .
 */
public class CalendarSerializer extends SerializerImpl {

   /**
    * SimpleDateFormat is not thread safe,
    * must synchronize for all method that use it..
    */
    private static final SimpleDateFormat ZULU = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    static {
      ZULU.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    
    /**
     * serialize a Calendar value 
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
	        // A nil value still gets its element and xsi:type before the nil marker is added.
	        SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
	        SOAPElement soapElement = sef
	                .createElement(valueName.getLocalPart());
	        SerializerImpl.addXsitypeAttr(soapElement, xmlType);
	
	        // if some value is null, add empty value with Nil attribute
	        if (null == value) {
	            SerializerImpl.addNilAttr(soapElement);
	            return soapElement;
	        }
	        soapElement.addTextNode(getValueAsString(value));
	        return soapElement;
        } catch(Exception ex) {
            throw new TypeMappingException(ex);
        }
    }
    
    /**
     * Return value of the type in String form.
     */
    private static String getValueAsString(Object value) {
        String s;
        // Any value that is not a Date must be a Calendar, otherwise a ClassCastException is
        // thrown and wrapped.
        Date date = (value instanceof Date) ? ((Date)value) : ((Calendar) value).getTime();
        synchronized (ZULU) {
            // The output is always in GMT with milliseconds and a 'Z', for example
            // "2004-01-31T12:30:45.000Z". The era is not written, so a BC value loses its sign.
            s = ZULU.format(date);
        }
        return s;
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
    	// The XSD built-in type 'calendar' schema definition has been defined.
    	// Don't need to output it here.
    	return null;
    }
}
