/*
 * Converts the text of a SOAP element into a boolean, float, double, character or any class that
 * has a one-String constructor. deserialize first handles nil elements, then passes the element's
 * text and the requested types to makeValue. makeValue special-cases boolean synonyms, the XSD
 * float and double special values and single characters. Everything else goes through reflection
 * on a String constructor, using the wrapper class when the target is primitive.
 */
package org.beltavex.soap.encoding.ser;

import java.lang.reflect.Constructor;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.JavaUtils;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.i18n.Message;

/**
 * Deserialization of simples objects such as numeric or string
 */
public class SimpleDeserializer
  extends DeserializerImpl
{
  /**
   * Deserializes a "simple" object from a SOAP element.
   *
   * @param element
   * @param xmlType
   * @param javaType
   * @param context
   * @return "Simple" Object
   * @throws TypeMappingException
   */
  public Object deserialize(
    SOAPElement element,
    QName xmlType,
    Class javaType,
    DeserializationContextImpl context
  )
    throws TypeMappingException
  {
    if ( isNil(element) )
    {
      // A nil element cannot become a primitive such as int, so it is rejected instead of
      // returning null.
      if ( javaType.isPrimitive() )
        throw new TypeMappingException(
          Message.getMessage("ERR_TM_badPrimitiveNull")
        );
      return null;
    }
    String strNodeValue = element.getValue();
    return makeValue(strNodeValue, javaType, xmlType);
  }
/******************************************************************************/
    /* Build a value of a basic type from its string form           */
    /* (blow up otherwise)                                          */
    /****************************************************************/
  private static Object makeValue(
    String source,
    Class javaType,
    QName xmlType
  )
    throws TypeMappingException
  {
    Object value;
    if ( source == null
    ) // usually means we got <x:simpleType/>
    {
      // Null text is accepted only for xsd:string, where it becomes the empty string; an empty
      // xsd:int element, for example, is rejected here.
      if ( !xmlType.equals(TMConstants.XSD_STRING)
      ) // only a string may be empty
        throw new TypeMappingException(
          Message.getMessage("ERR_TM_simpleTypeIsNull")
        );
      source = "";
    }
    if (javaType == Boolean.TYPE || javaType == Boolean.class)
    { // Treat true/false and 1/0 synonymously...
      // "0" and "1" must match exactly, while "true" and "false" ignore case, so "TRUE" gives
      // Boolean.TRUE but " 1" is rejected.
      if ( source.equals("0") || source.equalsIgnoreCase("false") )
        return Boolean.FALSE;
      if ( source.equals("1") || source.equalsIgnoreCase("true") )
        return Boolean.TRUE;
      throw new TypeMappingException(Message.getMessage("ERR_TM_badBool"));
    }
    else if (javaType == Float.TYPE || javaType == Float.class)
    {
      // Only the exact XSD spellings NaN, INF and -INF are mapped here; any other float text falls
      // through to the String constructor below.
      if ( "NaN".equals(source) )
        return new Float(Float.NaN);
      if ( "INF".equals(source) )
        return new Float(Float.POSITIVE_INFINITY);
      if ( "-INF".equals(source) )
        return new Float(Float.NEGATIVE_INFINITY);
    }
    else if (javaType == Double.TYPE || javaType == Double.class)
    {
      if ( "NaN".equals(source) )
        return new Double(Double.NaN);
      if ( "INF".equals(source) )
        return new Double(Double.POSITIVE_INFINITY);
      if ( "-INF".equals(source) )
        return new Double(Double.NEGATIVE_INFINITY);
    }
    else if ( javaType == Character.TYPE || javaType == Character.class )
      return new Character(source.charAt(0));
    // Every remaining case, including ordinary Float or Double text, is built by calling a
    // constructor that takes one String, e.g. Integer("42") for java.lang.Integer.
    try
    {
      Constructor constructor = null;
      if(javaType.isPrimitive() == false)
        constructor = javaType.getDeclaredConstructor(new Class[]{ String.class });
      else
      {
        // For a primitive target the wrapper's constructor is used, so int is built through
        // Integer and returned boxed.
        Class tmp = JavaUtils.getWrapperClass(javaType);
        if(tmp!=null)
          constructor = tmp.getDeclaredConstructor(new Class[]{ String.class });
      }
      value = constructor.newInstance(new Object[]{ source });
      return value;
    }
    catch(Exception ex)
    {
      // Any reflective failure, including a parse error thrown inside the invoked constructor, is
      // reported as a TypeMappingException wrapping the original exception.
      throw new TypeMappingException(ex);
    }

  }
}
