/*
 * Builds, once when the class loads, the fixed names the type mapping code compares and writes:
 * namespace URIs with their prefixes, attribute Names from one shared SOAP 1.1 factory, and QNames
 * for schema, SOAP encoding, collection and toolkit types. Static fields initialize in textual
 * order, so the URI and prefix fields must stay above the QNames and Names built from them, and
 * SOAPFACTORY_INSTANCE must stay above the Name fields that call createName. QName.equals compares
 * only namespace URI and local part, so these constants match whatever prefix a document used. A
 * type in the 2000/10 or 1999 schema namespace never equals its XSD_ constant.
 */
package org.beltavex.soap.util;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.message.Constants;
import org.beltavex.soap.message.ver1_1.SOAPFactory1_1Impl;

/**
 * Names, XML types and namespace lists shared by the type mapping code.
 * Every QName carries a prefix, because serializers write getPrefix() into attribute values
 * such as soapenc:arrayType.
 */
public class TMConstants {

	/**
	 * Every XSD_ QName below is built on this 2001 URI only, never on the older aliases in
	 * URIS_SCHEMA_XSD.
	 */
	private static final String URI_XSD = org.beltavex.soap.soapsec.Constants.NS_URI_2001_SCHEMA_XSD;
	private static final String URI_XSI = org.beltavex.soap.soapsec.Constants.NS_URI_2001_SCHEMA_XSI;
	private static final String URI_SOAP11_ENC = org.beltavex.soap.soapsec.Constants.NS_URI_SOAP_ENC;
	/**
	 * SOAP 1.2 encoding namespace; it is used only as the second entry of URIS_SOAP_ENC, and no
	 * QName here is built on it.
	 */
	private static final String URI_SOAP12_ENC = "http://www.w3.org/2003/05/soap-encoding";
	private static final String URI_XML_SOAP = org.beltavex.soap.soapsec.Constants.NS_URI_XML_SOAP;
	/**
	 * Namespace of the List, Collection and DataHandler types near the end of the class.
	 */
	private static final String URI_ACT_ENC = org.beltavex.soap.wsdl.wsdl2java.TypeMappingRegistry.ACT_ENCODING_URI;

	private static final String PREFIX_XSD = "xsd";
	private static final String PREFIX_XSI = "xsi";
	/**
	 * Read from the message package's Constants rather than fixed here, so both places share one
	 * value.
	 */
	private static final String PREFIX_SOAP_ENC = Constants.NS_PREFIX_SOAP_ENC;
	private static final String PREFIX_XML_SOAP = "apachesoap";
	private static final String PREFIX_ACT_ENC = "act";

	/**
	 * The 2001 URI comes first; the older 2000/10 and 1999 schema URIs are accepted as aliases.
	 */
	public static final String[] URIS_SCHEMA_XSD = { URI_XSD,
			org.beltavex.soap.soapsec.Constants.NS_URI_2000_SCHEMA_XSD,
			org.beltavex.soap.soapsec.Constants.NS_URI_1999_SCHEMA_XSD };
	/**
	 * The SOAP 1.1 URI comes first; the SOAP_ QNames below use only that one.
	 */
	public static final String[] URIS_SOAP_ENC = { URI_SOAP11_ENC, URI_SOAP12_ENC };

	/**
	 * Every serializer creates its elements through this one SOAP 1.1 factory.
	 */
	public static final SOAPFactory SOAPFACTORY_INSTANCE = new SOAPFactory1_1Impl();

	/**
	 * Both xsi Names use the 2001 schema-instance URI only.
	 */
	public static final Name NAME_XSITYPE = createName(Constants.ATTR_TYPE, PREFIX_XSI, URI_XSI);
	public static final Name NAME_NIL = createName("nil", PREFIX_XSI, URI_XSI);
	/**
	 * Built on the SOAP 1.1 encoding URI, the same namespace as SOAP_ARRAY, so the prefix a
	 * serializer writes for arrayType is the soap encoding one.
	 */
	public static final Name NAME_SOAPENCARRAY_TYPE = createName(Constants.ATTR_ARRAY_TYPE,
			PREFIX_SOAP_ENC, URI_SOAP11_ENC);

	// XML Schema built-in types
	public static final QName XSD_STRING = new QName(URI_XSD, "string", PREFIX_XSD);
	public static final QName XSD_BOOLEAN = new QName(URI_XSD, "boolean", PREFIX_XSD);
	public static final QName XSD_DOUBLE = new QName(URI_XSD, "double", PREFIX_XSD);
	public static final QName XSD_FLOAT = new QName(URI_XSD, "float", PREFIX_XSD);
	public static final QName XSD_INT = new QName(URI_XSD, "int", PREFIX_XSD);
	public static final QName XSD_INTEGER = new QName(URI_XSD, "integer", PREFIX_XSD);
	public static final QName XSD_LONG = new QName(URI_XSD, "long", PREFIX_XSD);
	public static final QName XSD_SHORT = new QName(URI_XSD, "short", PREFIX_XSD);
	public static final QName XSD_BYTE = new QName(URI_XSD, "byte", PREFIX_XSD);
	public static final QName XSD_DECIMAL = new QName(URI_XSD, "decimal", PREFIX_XSD);
	/**
	 * base64Binary and hexBinary are the two schema types for raw bytes; SOAP_BASE64 and
	 * SOAP_BASE64BINARY give the SOAP encoding spellings.
	 */
	public static final QName XSD_BASE64 = new QName(URI_XSD, "base64Binary", PREFIX_XSD);
	public static final QName XSD_HEXBIN = new QName(URI_XSD, "hexBinary", PREFIX_XSD);
	/**
	 * anyType is the root of the schema type hierarchy.
	 */
	public static final QName XSD_ANYTYPE = new QName(URI_XSD, "anyType", PREFIX_XSD);
	public static final QName XSD_ANYURI = new QName(URI_XSD, "anyURI", PREFIX_XSD);
	public static final QName XSD_QNAME = new QName(URI_XSD, "QName", PREFIX_XSD);
	public static final QName XSD_DATETIME = new QName(URI_XSD, "dateTime", PREFIX_XSD);
	public static final QName XSD_DATE = new QName(URI_XSD, "date", PREFIX_XSD);
	public static final QName XSD_TIME = new QName(URI_XSD, "time", PREFIX_XSD);
	public static final QName XSD_DURATION = new QName(URI_XSD, "duration", PREFIX_XSD);
	/**
	 * The Gregorian types keep the leading g in their local part, e.g. gYearMonth, while the field
	 * names drop it.
	 */
	public static final QName XSD_YEARMONTH = new QName(URI_XSD, "gYearMonth", PREFIX_XSD);
	public static final QName XSD_YEAR = new QName(URI_XSD, "gYear", PREFIX_XSD);
	public static final QName XSD_MONTH = new QName(URI_XSD, "gMonth", PREFIX_XSD);
	public static final QName XSD_DAY = new QName(URI_XSD, "gDay", PREFIX_XSD);
	public static final QName XSD_MONTHDAY = new QName(URI_XSD, "gMonthDay", PREFIX_XSD);
	public static final QName XSD_NORMALIZEDSTRING = new QName(URI_XSD, "normalizedString", PREFIX_XSD);
	public static final QName XSD_TOKEN = new QName(URI_XSD, "token", PREFIX_XSD);
	public static final QName XSD_LANGUAGE = new QName(URI_XSD, "language", PREFIX_XSD);
	public static final QName XSD_NAME = new QName(URI_XSD, "Name", PREFIX_XSD);
	public static final QName XSD_NCNAME = new QName(URI_XSD, "NCName", PREFIX_XSD);
	public static final QName XSD_NMTOKEN = new QName(URI_XSD, "NMTOKEN", PREFIX_XSD);
	/**
	 * The sign-restricted and unsigned integer types are distinct QNames; none equals XSD_INTEGER
	 * or XSD_INT, since the local parts differ.
	 */
	public static final QName XSD_POSITIVEINTEGER = new QName(URI_XSD, "positiveInteger", PREFIX_XSD);
	public static final QName XSD_NONPOSITIVEINTEGER = new QName(URI_XSD, "nonPositiveInteger", PREFIX_XSD);
	public static final QName XSD_NEGATIVEINTEGER = new QName(URI_XSD, "negativeInteger", PREFIX_XSD);
	public static final QName XSD_NONNEGATIVEINTEGER = new QName(URI_XSD, "nonNegativeInteger", PREFIX_XSD);
	public static final QName XSD_UNSIGNEDLONG = new QName(URI_XSD, "unsignedLong", PREFIX_XSD);
	public static final QName XSD_UNSIGNEDINT = new QName(URI_XSD, "unsignedInt", PREFIX_XSD);
	public static final QName XSD_UNSIGNEDSHORT = new QName(URI_XSD, "unsignedShort", PREFIX_XSD);
	public static final QName XSD_UNSIGNEDBYTE = new QName(URI_XSD, "unsignedByte", PREFIX_XSD);

	// SOAP 1.1 encoding types
	public static final QName SOAP_STRING = new QName(URI_SOAP11_ENC, "string", PREFIX_SOAP_ENC);
	/**
	 * Same local names as the XSD_ fields, but in the SOAP 1.1 encoding namespace, so SOAP_INT and
	 * XSD_INT are unequal QNames.
	 */
	public static final QName SOAP_BOOLEAN = new QName(URI_SOAP11_ENC, "boolean", PREFIX_SOAP_ENC);
	public static final QName SOAP_DOUBLE = new QName(URI_SOAP11_ENC, "double", PREFIX_SOAP_ENC);
	public static final QName SOAP_FLOAT = new QName(URI_SOAP11_ENC, "float", PREFIX_SOAP_ENC);
	public static final QName SOAP_INT = new QName(URI_SOAP11_ENC, "int", PREFIX_SOAP_ENC);
	public static final QName SOAP_INTEGER = new QName(URI_SOAP11_ENC, "integer", PREFIX_SOAP_ENC);
	public static final QName SOAP_DECIMAL = new QName(URI_SOAP11_ENC, "decimal", PREFIX_SOAP_ENC);
	public static final QName SOAP_LONG = new QName(URI_SOAP11_ENC, "long", PREFIX_SOAP_ENC);
	public static final QName SOAP_SHORT = new QName(URI_SOAP11_ENC, "short", PREFIX_SOAP_ENC);
	public static final QName SOAP_BYTE = new QName(URI_SOAP11_ENC, "byte", PREFIX_SOAP_ENC);
	/**
	 * base64 and base64Binary are separate QNames in the same namespace and do not equal each
	 * other.
	 */
	public static final QName SOAP_BASE64 = new QName(URI_SOAP11_ENC, "base64", PREFIX_SOAP_ENC);
	public static final QName SOAP_BASE64BINARY = new QName(URI_SOAP11_ENC, "base64Binary", PREFIX_SOAP_ENC);
	public static final QName SOAP_ARRAY = new QName(URI_SOAP11_ENC, "Array", PREFIX_SOAP_ENC);

	// Apache SOAP collection types
	public static final QName SOAP_VECTOR = new QName(URI_XML_SOAP, "Vector", PREFIX_XML_SOAP);
	/**
	 * Vector and Map share one namespace and prefix, apart from both schema and SOAP encoding.
	 */
	public static final QName SOAP_MAP = new QName(URI_XML_SOAP, "Map", PREFIX_XML_SOAP);

	/**
	 * Uses the reserved prefix xml, which is bound by definition and needs no declaration in a
	 * document.
	 */
	public static final QName XML_LANG = new QName(Constants.XML_URI, "lang", "xml");

	/**
	 * Unqualified element names of a map entry and its key and value.
	 */
	public static final QName QNAME_MAP_ITEM = new QName("item");
	/**
	 * A QName built from a local name alone has an empty namespace URI and prefix, so it equals
	 * only unqualified names.
	 */
	public static final QName QNAME_MAP_KEY = new QName("key");
	public static final QName QNAME_MAP_VALUE = new QName("value");

	// Types of this toolkit's own encoding namespace
	public static final QName QNAME_TYPE_LIST = new QName(URI_ACT_ENC, "List", PREFIX_ACT_ENC);
	public static final QName QNAME_TYPE_COLLECTION = new QName(URI_ACT_ENC, "Collection", PREFIX_ACT_ENC);
	public static final QName QNAME_TYPE_DATAHANDLER = new QName(URI_ACT_ENC, "DataHandler", PREFIX_ACT_ENC);

	/**
	 * The factory declares SOAPException, which cannot escape a field initializer.
	 */
	private static Name createName(String localName, String prefix, String uri) {
		// Runs during static initialization, once per Name field, after SOAPFACTORY_INSTANCE is
		// set because that field is declared earlier.
		try {
			return SOAPFACTORY_INSTANCE.createName(localName, prefix, uri);
		} catch (SOAPException ex) {
			// A failure here stops TMConstants from loading, and the JVM then reports
			// NoClassDefFoundError on any later use of the class.
			throw new ExceptionInInitializerError(ex);
		}
	}
}
