package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;

/**
 * Deserialization of SOAP QNames
 */
public class QNameDeserializer
  extends DeserializerImpl
{
  /**
   * Deserializes a QName from a SOAP element.
   *
   * @param element
   * @param xmlType
   * @param javaType
   * @param context
   * @return QName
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
    // A nil element yields null before its text is read.
    if ( isNil(element) )
      return null;
    String strNodeValue = element.getValue();
    return makeValue(strNodeValue, javaType, element);
  }
/******************************************************************************/
    /* Split "prefix:local" and resolve the prefix on the element   */
    /****************************************************************/
  private static Object makeValue(
    String source,
    Class javaType,
    SOAPElement element
  )
  {
    // Splits at the last colon, so "a:b:c" gives prefix "a:b" and local part "c". A value without
    // a colon keeps the empty namespace.
    if(source==null) return null;
    String prefix,localPart,ns;
    int colon = source.lastIndexOf(":");
    prefix = colon < 0 ? "" : source.substring(0,colon);
    localPart  = colon < 0 ? source : source.substring(colon+1);
    ns = "";
    if(prefix.equals("")==false)
      ns = element.getNamespaceURI(prefix);
    return (Object)new QName(ns,localPart);
  }
}
