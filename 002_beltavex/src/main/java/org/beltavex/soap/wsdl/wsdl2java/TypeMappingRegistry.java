/*
 * Maps XML Schema and SOAP-encoding type QNames to the Java type names used when generating Java
 * code from WSDL. The constructor preloads the built-in pairs, and registerComplexType adds or
 * replaces entries. getJavaType answers lookups and returns null for a QName nothing registered.
 */
package org.beltavex.soap.wsdl.wsdl2java;

import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.XMLType;

public class TypeMappingRegistry{

  /**
   * Keyed by QName, whose equality compares namespace URI and local part and ignores prefixes;
   * values are Java source type names such as byte[].
   */
  private HashMap mappingRegistry=new HashMap();

  public static final String XSD_URI="http://www.w3.org/2001/XMLSchema";
  public static final String SOAPENC_URI = "http://schemas.xmlsoap.org/soap/encoding/";
  public static final String APACHESOAP_URI = "http://xml.apache.org/xml-soap";
  public static final String ACT_ENCODING_URI = "http://soap-toolkit.example/encoding/";

  /**
   * 下面是与JAX-RPC的内置类型不匹配类型的QNames
   */
  final static QName XSD_nonPositiveInteger = new QName(XSD_URI, "nonPositiveInteger");
  final static QName XSD_negativeInteger =  new QName(XSD_URI, "negativeInteger");
  final static QName XSD_nonNegativeInteger = new QName(XSD_URI, "nonNegativeInteger");
  final static QName XSD_unsignedLong = new QName(XSD_URI, "unsignedLong");
  final static QName XSD_unsignedShort = new QName(XSD_URI, "unsignedShort");
  final static QName XSD_positiveInteger = new QName(XSD_URI, "positiveInteger");

  final static QName XSD_Integer = new QName(XSD_URI, "integer");
  final static QName XSD_BigDecimal = new QName(XSD_URI, "decimal");

  /**
   * 下列QName是ACT SOAP XML Schema默认的类型名称
   */
  final static QName ACT_List = new QName(ACT_ENCODING_URI, "List");
  final static QName ACT_Vector = new QName(ACT_ENCODING_URI, "Vector");
  final static QName ACT_Map = new QName(ACT_ENCODING_URI, "Map");

  /**
   * 下列QName是常用的编码类型
   */
  public static final QName SOAPENC_ARRAY = new QName(SOAPENC_URI, "Array");
  public static final QName APACHE_VECTOR = new QName(APACHESOAP_URI, "Vector");
  public static final QName APACHE_MAP = new QName(APACHESOAP_URI, "Map");

  public TypeMappingRegistry()
  {
    // XSD simple types map to Java primitives, which cannot hold null; base64Binary and hexBinary
    // both give byte[].
    mappingRegistry.put(XMLType.XSD_BOOLEAN, "boolean");
    mappingRegistry.put(XMLType.XSD_BYTE, "byte");
    mappingRegistry.put(XMLType.XSD_BASE64,"byte[]");
    mappingRegistry.put(XMLType.XSD_DOUBLE, "double");
    mappingRegistry.put(XMLType.XSD_FLOAT, "float");
    mappingRegistry.put(XMLType.XSD_INT, "int");
    mappingRegistry.put(XMLType.XSD_LONG, "long");
    mappingRegistry.put(XMLType.XSD_SHORT, "short");
    mappingRegistry.put(XMLType.XSD_STRING, "java.lang.String");
    mappingRegistry.put(XMLType.XSD_HEXBINARY, "byte[]");
    mappingRegistry.put(XMLType.XSD_DATETIME,"java.util.Calendar");
    mappingRegistry.put(XMLType.XSD_QNAME,"javax.xml.namespace.QName");
  
    // SOAP-encoding types map to wrapper classes instead, which can hold null.
    mappingRegistry.put(XMLType.SOAP_BOOLEAN,"java.lang.Boolean");
    mappingRegistry.put(XMLType.SOAP_BYTE,"java.lang.Byte");
    mappingRegistry.put(XMLType.SOAP_FLOAT,"java.lang.Float");
    mappingRegistry.put(XMLType.SOAP_INT,"java.lang.Integer");
    mappingRegistry.put(XMLType.SOAP_LONG,"java.lang.Long");
    mappingRegistry.put(XMLType.SOAP_SHORT,"java.lang.Short");
    mappingRegistry.put(XMLType.SOAP_STRING,"java.lang.String");
    mappingRegistry.put(XMLType.SOAP_DOUBLE,"java.lang.Double");
    mappingRegistry.put(XMLType.SOAP_BASE64,"byte[]");
  
    // Unbounded and unsigned-long integer types go to BigInteger: unsignedLong reaches
    // 18446744073709551615, above the Java long maximum of 9223372036854775807.
    mappingRegistry.put(XSD_BigDecimal,"java.math.BigDecimal");
    mappingRegistry.put(XSD_negativeInteger,"java.math.BigInteger");
    mappingRegistry.put(XSD_nonNegativeInteger,"java.math.BigInteger");
    mappingRegistry.put(XSD_nonPositiveInteger,"java.math.BigInteger");
    mappingRegistry.put(XSD_positiveInteger,"java.math.BigInteger");
    mappingRegistry.put(XSD_unsignedLong,"java.math.BigInteger");
    mappingRegistry.put(XSD_Integer,"java.math.BigInteger");
    // unsignedShort reaches 65535, above the Java short maximum of 32767, so it needs Integer.
    mappingRegistry.put(XSD_unsignedShort, "java.lang.Integer");

    mappingRegistry.put(ACT_List,"java.util.List");
    mappingRegistry.put(ACT_Vector,"java.util.Vector");
    // The Map type yields the concrete HashMap, while List stays an interface name.
    mappingRegistry.put(ACT_Map,"java.util.HashMap");
  }

  public String getJavaType(QName xmlType)
  {
    // These three checks run before the map lookup, so registerComplexType cannot override these
    // QNames; a SOAP array always becomes Object[], whatever its element type.
    if(xmlType.equals(APACHE_VECTOR))
      return "java.util.Vector";
    else if(xmlType.equals(APACHE_MAP))
      return "java.util.HashMap";
    else if(xmlType.equals(SOAPENC_ARRAY))
      return "java.lang.Object[]";

    return (String) mappingRegistry.get(xmlType);
  }
  
  /**
   * Replaces any earlier entry for the same QName, including a preloaded one.
   */
  public void registerComplexType(QName name, String typeClassname)
  {
    mappingRegistry.put(name,typeClassname);
  }

}
