package org.beltavex.soap.encoding.ser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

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
 * DateSerializer is an implementation of a Java Date value serializer.
 */
public class DateSerializer extends SerializerImpl {

    /**
     * SimpleDateFormat is not thread safe, must synchronize for all method that
     * use it..
     */
    private static final SimpleDateFormat ZULU = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * This shared Calendar is changed during formatting, so every use of it is synchronized on it.
     */
    private static Calendar calendar = Calendar.getInstance();
        
    /**
     * serialize a Date value
     * 
     * @param value  		value to serialize
     * @param valueName the qualified name of serialized value.
     * @param javaType  the Java class of the value.
     * @param xmlType   the XML type.
     * @param context   the SerializationContextImpl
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
			String strValue = getValueAsString(value);
			soapElement.addTextNode(strValue);
	        return soapElement;
        } catch(Exception ex) {
            throw new TypeMappingException(ex);
        }
    }
    
    /**
     * Return value of the type in String form.
     */
	private static String getValueAsString(Object value) {
		Date date = (value instanceof Date) ? ((Date) value)
				: ((Calendar) value).getTime();
		StringBuffer buf = new StringBuffer();
		// Formatting also happens inside this lock, which is the only guard for the shared ZULU
		// formatter.
		synchronized (calendar) {
			calendar.setTime(date);
			// A BC date is written with a leading '-' and then formatted as the matching AD year,
			// because the "yyyy" pattern has no sign.
			if (calendar.get(Calendar.ERA) == GregorianCalendar.BC) {
				buf.append("-");
				calendar.set(Calendar.ERA, GregorianCalendar.AD);
				date = calendar.getTime();
			}
			// This formatter uses the default time zone, not GMT, so the date written depends on
			// the server zone.
			buf.append(ZULU.format(date));
		}
		return buf.toString();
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
    	// The XSD built-in type 'date' schema definition has been defined.
    	// Don't need to output it here.
    	return null;
    }
}
