/*
 * Turns the text of a SOAP element into a Date or a Calendar for that day. deserialize returns
 * null for a nil element and otherwise hands the text to makeValue. makeValue checks the layout,
 * parses it with a shared format and applies the BC era on a shared Calendar.
 */
package org.beltavex.soap.encoding.ser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.i18n.Message;

public class DateDeserializer extends DeserializerImpl {
	private final static SimpleDateFormat ZULU = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Shared by every call; the lock taken on it in makeValue also covers ZULU, since
	 * SimpleDateFormat changes its own state while parsing.
	 */
	private	static Calendar calendar = Calendar.getInstance();

	public DateDeserializer (){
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
// Only the leading yyyy-MM-dd part is parsed; a leading '-' marks a BC date.

		Date result = null;
		boolean bc = false;
		if (source != null){
			if (('+' == source.charAt(0))) {
				source = source.substring(1);
			}
			if (('-' == source.charAt(0))) {
				source = source.substring(1);
				bc = true;
			}
			// Example: "-0044-03-15Z" loses its sign and sets bc, leaving "0044-03-15Z" with
			// dashes at indexes 4 and 7; only the first ten characters reach parse.
			if ( 10 > source.length()){
				throw new TypeMappingException(Message.getMessage("ERR_TM_badDate"));
			}
			if (('-' != source.charAt(4)) || ('-' != source.charAt(7))){
				throw new TypeMappingException(Message.getMessage("ERR_TM_badDate"));
			}
		}
		synchronized (calendar) {
			try{
				result = ZULU.parse(source == null ? null: source.substring(0, 10));
			}catch (Exception e){
				throw new TypeMappingException(e);
			}
			calendar.setTime(result);
			if (bc){
				calendar.set(java.util.Calendar.ERA, 0);
			}
			if (javaType == Date.class){
				return calendar.getTime();
			}
			// A clone is returned because the next call resets the shared calendar.
			return (Calendar) calendar.clone();
		}
	}
}
