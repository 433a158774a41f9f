package org.beltavex.soap.encoding.ser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.i18n.Message;

/**
 * CalendarDeserializer is an implementation of a Java Calendar value
 * deserializer.
 */
public class CalendarDeserializer extends DeserializerImpl {
	/**
	 * SimpleDateFormat is not thread safe, so every use of this shared instance is synchronized on
	 * it.
	 */
	private static final SimpleDateFormat ZULU = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	static {
		ZULU.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * deserialize a node into Calendar Calendar class, need be check for BC and
	 * timezone.
	 * 
	 * @param element
	 *            the current SOAPElement parsing
	 * @param xmlType
	 *            the qualified name of schema type
	 * @param javaType
	 *            the class we want to convert
	 * @param context
	 *            the deserialization context,get or put id value,namespace
	 *            relative information
	 * @return Object the object converted from SOAP xml
	 */
	public Object deserialize(SOAPElement element, QName xmlType,
			Class javaType, DeserializationContextImpl context)
			throws TypeMappingException {
		// look for the nil= attr
		if (DeserializerImpl.isNil(element)) {
			return null;
		}

		String strNodeValue = element.getValue();
		return makeValue(strNodeValue, javaType);
	}

	/**
	 * util method for making value.
	 * 
	 * @return Object
	 * @param source
	 *            input string
	 * @param javaType
	 *            the class we want to convert
	 * @exception TypeMappingException
	 */
	private static Object makeValue(String source, Class javaType)
			throws TypeMappingException {
		// The calendar starts in the default time zone and switches to GMT only when a trailing
		// 'Z' is present.
		Calendar calendar = Calendar.getInstance();
		Date date = null;
		boolean bc = false;
		if (null != source) {
			// don't let the string start with '+'; need to ignore
			// it, since '+' doesn't mean anything.
			if ('+' == source.charAt(0)) {
				source = source.substring(1);
			}
			// check if the string is a BC java.util.Date.
			if ('-' == source.charAt(0)) {
				source = source.substring(1);
				bc = true;
			}
			// make sure we have minimum number of characters
			if (19 > source.length()) {
				throw new TypeMappingException(Message
						.getMessage("ERR_TM_badTime"));
			}
			// check format of date.
			if ('-' != source.charAt(4) || '-' != source.charAt(7)
					|| 'T' != source.charAt(10)) {
				throw new TypeMappingException(Message
						.getMessage("ERR_TM_badDate"));
			}
			// make sure time separted by ':'
			if (':' != source.charAt(13) || ':' != source.charAt(16)) {
				throw new TypeMappingException(Message
						.getMessage("ERR_TM_badTime"));
			}
		}
		// parse up to integral seconds
		// (let someone else try to interpret fraction of second)
		try {
			synchronized (ZULU) {
				// Only the first 19 characters are parsed and given a fixed ".000Z", so the
				// instant is read as GMT; milliseconds and any offset are applied afterward.
				date = ZULU
						.parse(null == source ? null
								: (source.substring(0, 19) + ".000Z"));
			}
		} catch (Exception e) {
			throw new TypeMappingException(e);
		}
		if (null != source) {
			int pos = 19;
			// parse fractional seconds
			if (pos < source.length() && '.' == source.charAt(pos)) {
				int milliseconds = 0;
				pos++;
				int start = pos;
				while (pos < source.length()
						&& Character.isDigit(source.charAt(pos))) {
					pos++;
				}
				String decimal = source.substring(start, pos);
				// put in processing for rounding
				if (3 == decimal.length()) {
					milliseconds = Integer.parseInt(decimal);
				} else if (3 > decimal.length()) {
					milliseconds = Integer.parseInt((decimal + "000")
							.substring(0, 3));
				} else {
					milliseconds = Integer.parseInt(decimal.substring(0, 3));
					if ('5' <= decimal.charAt(3)) {
						milliseconds++;
					}
				}
				date.setTime(date.getTime() + milliseconds);
			}
			// time zone
			if ((pos + 5) < source.length()
					&& ('+' == source.charAt(pos) || '-' == source.charAt(pos))) {
				if (!Character.isDigit(source.charAt(pos + 1))
						|| !Character.isDigit(source.charAt(pos + 2))
						|| ':' != source.charAt(pos + 3)
						|| !Character.isDigit(source.charAt(pos + 4))
						|| !Character.isDigit(source.charAt(pos + 5))) {
					throw new TypeMappingException(Message
							.getMessage("ERR_TM_badTimezone"));
				}
				int hours = (int) (source.charAt(pos + 1) - 48) * 10
						+ (int) (source.charAt(pos + 2) - 48);
				int mins = (int) (source.charAt(pos + 4) - 48) * 10
						+ (int) (source.charAt(pos + 5) - 48);
				// A "+05:30" offset gives 330 minutes, which is 19,800,000 ms. It is subtracted
				// because local time is ahead of GMT.
				int milliseconds = hours * 60 + mins;
				milliseconds = milliseconds * 60 * 1000;
				if ('+' == source.charAt(pos)) {
					milliseconds = -milliseconds;
				}
				date.setTime(date.getTime() + milliseconds);
				pos += 6;
			}
			if (pos < source.length() && 'Z' == source.charAt(pos)) {
				pos++;
				calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
			}
			// Anything left after the fraction, offset and 'Z' is rejected.
			if (pos < source.length()) {
				throw new TypeMappingException(Message
						.getMessage("ERR_TM_badChars"));
			}
		}
		// apply the parsed instant to the calendar
		calendar.setTime(date);
		// The leading '-' is restored as the BC era after the instant has been parsed as AD.
		if (bc) {
			calendar.set(Calendar.ERA, GregorianCalendar.BC);
		}
		// A java.util.Date request gets the Date object, which does not carry the BC era or the
		// time zone. Any other type gets the Calendar.
		if (javaType == (dateClass == null ? (dateClass = loadClass("java.util.Date"))
				: dateClass)) {
			return date;
		}
		return calendar;
	}

	static Class dateClass;

	// Loads a class by name, rethrowing a missing class as NoClassDefFoundError
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
