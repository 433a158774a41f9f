package org.beltavex.soap.encoding.ser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.i18n.Message;

/**
    Deserialization of xsd:time values into a Calendar.
*/
/******************************************************************************/
public class TimeDeserializer
  extends DeserializerImpl
{
  /**
  Shared formatter; access is synchronized on it.
*/
/****************************************************************/
  private static final SimpleDateFormat ZULU =
    new SimpleDateFormat("HH:mm:ss.SSS'Z'");

  static {
    // The text parsed is GMT, as TimeSerializer writes it.
    ZULU.setTimeZone(TimeZone.getTimeZone("GMT"));
  }
  /**
   * A nil element yields null, and any other value is parsed as an xsd:time.
   */
  public Object deserialize(
    SOAPElement node,
    QName xmlType,
    Class javaType,
    DeserializationContextImpl context
  )
    throws TypeMappingException
  {
    if ( isNil(node) )
      return null;
    String strNodeValue = node.getValue();
    return makeValue(strNodeValue, javaType);
  }
/******************************************************************************/
    /**
  Parses "HH:mm:ss[.fff][(+|-)hh:mm][Z]".
*/
/****************************************************************/
  private static Object makeValue(
    String source,
    Class javaType
  )
    throws TypeMappingException
  {
    // The calendar's default time zone is kept unless a trailing Z is present.
    Calendar value = Calendar.getInstance();
    Date date = null;
    // The optional parts start after the fixed "HH:mm:ss" prefix at index 8.
    int pos = 8;
    if ( null != source )
    {
      // Do we have the all digits of the time yet?
      if ( 8 > source.length() )
        throw new TypeMappingException(Message.getMessage("ERR_TM_badTime"));
      // Only the colon positions are checked here; the digits are checked by the parser.
      if ( ':' != source.charAt(2) || ':' != source.charAt(5) )
        throw new TypeMappingException(Message.getMessage("ERR_TM_badTime"));
    }
    try
    { // guarded by ZULU
      synchronized ( ZULU )
      { // SimpleDateFormat is not thread-safe...
        // Need the number of millis (SimpleDateFormat will decode string
        // as HH:mm:ss and thus lose millisecond portion if present)
        date = ZULU.parse(source == null ? null :
          ("" + source.substring(0, 8) + ".000Z"));
      }
    }
    catch ( Exception ouch )
    {
      throw new TypeMappingException(ouch);
    }
    if ( null != source )
    { // Handle fractional seconds...
      // For example, ".5" is padded to 500 ms, and ".12345" is cut to 123 ms and then rounded on
      // the fourth digit, here "4", so it stays 123.
      if ( pos < source.length() && '.' == source.charAt(pos) )
      { // Accumulate digits until we run out...
        int val = 0;
        int s = ++pos;
        while ( pos < source.length() && Character.isDigit(source.charAt(pos)) )
        {
          ++pos;
        }
        String ms = source.substring(s, pos);
        // Normalize the fraction to three digits (milliseconds).
        if ( 3 == ms.length() )
          val = Integer.parseInt(ms);
        else if ( 3 > ms.length() )
          val = Integer.parseInt((ms + "000").substring(0, 3));
        // right-pad
        else
        { // Round up...
          val = Integer.parseInt(ms.substring(0, 3));
          if ( '5' <= ms.charAt(3) )
            ++val;
        }
        date.setTime(date.getTime() + val);
      }
      // An offset needs six characters after pos, "+hh:mm". A shorter tail falls through and is
      // reported as bad characters.
      if ( pos + 5 < source.length() && // Time zone expressions...
        ('+' == source.charAt(pos) || '-' == source.charAt(pos)) )
      { // Missing digits?
        if ( !Character.isDigit(source.charAt(pos + 1)) ||
          !Character.isDigit(source.charAt(pos + 2)) ||
          ':' != source.charAt(pos + 3) ||
          !Character.isDigit(source.charAt(pos + 4)) ||
          !Character.isDigit(source.charAt(pos + 5)) )
          throw new TypeMappingException(Message.getMessage("ERR_TM_badTimezone"));
        int val = (source.charAt(pos + 1) - '0') * 10 +
          (source.charAt(pos + 2) - '0');
        int min = (source.charAt(pos + 4) - '0') * 10 +
          (source.charAt(pos + 5) - '0');
        // For example, "+05:30" gives (5*60+30)*60*1000 = 19800000 ms, which is subtracted to
        // bring the time to GMT.
        val = (val * 60 + min) * 60 * 1000; // millis
        if ( '+' == source.charAt(pos) )
          val = -val; // a positive offset is subtracted
        date.setTime(date.getTime() + val);
        // Update position...
        pos += 6;
      }
      // Trailing Z means GMT
      if ( pos < source.length() && 'Z' == source.charAt(pos) )
      {
        ++pos;
        value.setTimeZone(TimeZone.getTimeZone("GMT"));
      }
      // Complain about characters we couldn't handle...
      if ( pos < source.length() )
        throw new TypeMappingException(Message.getMessage("ERR_TM_badChars"));
    }
    value.setTime(date);
    // This sets year 0, January, day 0, so only the time of day is meaningful.
    value.set(0, 0, 0);
    return (Object) value;
  }
}
