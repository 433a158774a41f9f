package org.beltavex.soap.encoding.ser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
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
 * Serialize a Calendar instance into a time-of-day string.
 *
 */
public class TimeSerializer
                    extends SerializerImpl {

    /**
     * Writes a Calendar as a GMT time of day with milliseconds. A null value becomes nil. A
     * non-Calendar value fails the cast and is wrapped.
     */
    public SOAPElement serialize(Object value, QName valueName,
                             Class javaType, QName xmlType,
                             SerializationContextImpl context)
                              throws TypeMappingException {
        try {
            SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
            SOAPElement soapElement = sef.createElement(
                                                valueName.getLocalPart());

            addXsitypeAttr(soapElement, xmlType);

            if (null == value) {
                addNilAttr(soapElement);
            }
            else {
                String strValue = getValueAsString(value);
                soapElement.addTextNode(strValue);
            }

            return soapElement;
        }        
        catch (Exception ex) {
            throw new TypeMappingException(ex);
        }
    }

    /** An instance of SimpleDateFormat configured with the format to
     * use for the "hh:mm:ss.xxxZ" format, where the fields mean
     * respectively hour, minute, second and millisecond, and all
     * of this is set to the Zulu timezone.
     */
    private static final SimpleDateFormat ZULU =
              new SimpleDateFormat("HH:mm:ss.SSS'Z'");

    static {
        // The formatter always prints GMT, so a calendar in another zone is converted. For
        // example, 10:00 at +02:00 prints as "08:00:00.000Z".
        ZULU.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * The Zulu time ("hh:mm:ss.xxxZ").
     */
    private static String getValueAsString(Object value) {
        // The caller's Calendar is left as it is; only the time of day is printed.
        Calendar calendar = (Calendar)value;
        // SimpleDateFormat is not thread-safe
        synchronized (ZULU) {
            return ZULU.format(calendar.getTime());
        }
    }

    /**
     * No schema definition is written for this type.
     */
    public Element writeSchema(Class javaType,
                           QName xmlType,
                           Types types)
                           throws TypeMappingException {   
        // No schema fragment is produced for this type.
        return null;
    }
}
