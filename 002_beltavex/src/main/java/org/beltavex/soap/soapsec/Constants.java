/*
 * Holds the shared names for a SOAP message security layer: namespace prefixes and URIs for the
 * SOAP envelope, XML Schema, WS-Security, XML Signature and XML Encryption, plus element and
 * attribute local names, fault codes, cipher algorithm names and configuration keys. Every member
 * is a static field, so callers read them directly from the class without an instance. Several
 * fields are not final, and some values are built from others when the class is initialized, so
 * the order of declarations decides what those derived values contain.
 */
package org.beltavex.soap.soapsec;

import javax.xml.namespace.QName;

public class Constants
{
	// namespace prefixes

	public static String NS_PRE_XMLNS = "xmlns";

	public static String NS_PRE_SOAP = "SOAP";
	/**
	 * The value is fixed once at class initialization to "SOAP-ENC" (and "SOAP-SEC" below);
	 * assigning a new value to the non-final NS_PRE_SOAP later does not update either of them.
	 */
	public static String NS_PRE_SOAP_ENC = NS_PRE_SOAP + "-ENC";
	public static String NS_PRE_SOAP_SEC = NS_PRE_SOAP + "-SEC";

	public static String NS_PRE_SCHEMA_XSI = "xsi";
	public static String NS_PRE_SCHEMA_XSD = "xsd";

	// namespace uris

	public static final String NS_URI_XMLNS = "http://www.w3.org/2000/xmlns/";

	public static final String NS_URI_SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String NS_URI_SOAP_ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String NS_URI_SOAP_SEC = "http://schemas.xmlsoap.org/soap/security/2000-12/";

	public static final String NS_URI_1999_SCHEMA_XSI = "http://www.w3.org/1999/XMLSchema-instance";
	public static final String NS_URI_1999_SCHEMA_XSD = "http://www.w3.org/1999/XMLSchema";
	public static final String NS_URI_2000_SCHEMA_XSI = "http://www.w3.org/2000/10/XMLSchema-instance";
	public static final String NS_URI_2000_SCHEMA_XSD = "http://www.w3.org/2000/10/XMLSchema";
	public static final String NS_URI_2001_SCHEMA_XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String NS_URI_2001_SCHEMA_XSD = "http://www.w3.org/2001/XMLSchema";
	/**
	 * The "current" aliases resolve to the 1999 schema URIs, not the 2001 ones, so any code that
	 * uses them writes and matches the 1999 xsi/xsd namespaces.
	 */
	public static final String NS_URI_CURRENT_SCHEMA_XSI = NS_URI_1999_SCHEMA_XSI;
	public static final String NS_URI_CURRENT_SCHEMA_XSD = NS_URI_1999_SCHEMA_XSD;

	public static final String NS_URI_XML_SOAP = "http://xml.apache.org/xml-soap";
	public static final String NS_URI_XML_SOAP_DEPLOYMENT = "http://xml.apache.org/xml-soap/deployment";
	public static final String NS_URI_LITERAL_XML = "http://xml.apache.org/xml-soap/literalxml";

	public static final String NS_URI_XMI_ENC = "http://www.ibm.com/namespaces/xmi";

	// element defs

	// SOAP namespace
	public static final String ELEM_ENVELOPE = "Envelope";
	public static final String ELEM_BODY = "Body";
	public static final String ELEM_HEADER = "Header";
	public static final String ELEM_FAULT = "Fault";
	public static final String ELEM_FAULT_CODE = "faultcode";
	public static final String ELEM_FAULT_STRING = "faultstring";
	public static final String ELEM_FAULT_ACTOR = "faultactor";
	public static final String ELEM_DETAIL = "detail";
	public static final String ELEM_FAULT_DETAIL_ENTRY = "detailEntry";

	// Signature
	public static final String ELEM_SIGNATURE = "Signature";
	// Encryption
	public static final String ELEM_ENCRYPTEDKEY = "EncryptedKey";
	public static final String ELEM_REFERENCELIST = "ReferenceList";

	// attr defs

	public static final String ATTR_ENCODING_STYLE = "encodingStyle";
	public static final String ATTR_ACTOR = "actor";
	public static final String ATTR_MUST_UNDERSTAND = "mustUnderstand";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_NULL = "null";
	public static final String ATTR_ARRAY_TYPE = "arrayType";
	public static final String ATTR_REFERENCE = "href";
	public static final String ATTR_ID = "id";

	public static String ATTRVAL_TRUE = "true";

	// fault code defs

	public static String FAULT_CODE_CLIENT = "Client";
	public static String FAULT_CODE_SERVER = "Server";
	public static String FAULT_CODE_VERSION_MISMATCH = "VersionMismatch";
	public static String FAULT_CODE_MUST_UNDERSTAND = "MustUnderstand";
	public static String FAULT_CODE_PROTOCOL = "Protocol";

	/**
	 * Appends a dot-separated subcode to the server code, giving "Server.BadTargetObjectURI"; like
	 * ERR_MSG_VERSION_MISMATCH below, it is computed from FAULT_CODE_SERVER only at class
	 * initialization.
	 */
	public static String FAULT_CODE_SERVER_BAD_TARGET_OBJECT_URI 
		= FAULT_CODE_SERVER + ".BadTargetObjectURI";

	// message string assembly defs (ick)

	public static String ERR_MSG_VERSION_MISMATCH
	  = FAULT_CODE_VERSION_MISMATCH
		+ ": Envelope element must "
		+ "be associated with "
		+ "the '"
		+ NS_URI_SOAP_ENV
		+ "' namespace.";

	/**
	 * The prefix and URI for this layer's own elements; the ticket QNames below are built from
	 * them.
	 */
	public static final String NS_PRE_SOAPSEC = "soapsec";
    public static final String NS_URI_SOAPSEC = "http://soapsec.example/soap/soapsec";
	
	public static final String ELEM_SECURITY = "Security";
	public static final String ELEM_PROPERTIES = "Properties";
	public static final String ELEM_EXPIRATION = "Expiration";
	public static final String ELEM_NOTBEFORE = "NotBefore";
	public static final String ELEM_NOTONORAFTER = "NotOnOrAfter";
	public static final String ELEM_RECEIVER = "Receiver";
	public static final String ELEM_SENDER = "Sender";
	// algorithms
	public static final String ALG_AES = "AES";
	public static final String ALG_BLOWFISH = "Blowfish";
	public static final String ALG_DES = "DES";
	public static final String ALG_DESEDE = "DESede";
	public static final String ALG_PB_WITH_MD5_AND_DES = "PBEWithMD5AndDES";
	public static final String ALG_PB_WITH_HMACSHA1_AND_DESEDE = "PBEWithHmacSHA1AndDESede";
	public static final String ALG_RC2 = "RC2";
	public static final String ALG_RC4 = "RC4";
	public static final String ALG_RC5 = "RC5";
	public static final String ALG_RSA = "RSA";
	
	/**
	 * Has the same value as ELEM_AUTHENTICATION, so the two can be used interchangeably in string
	 * comparisons.
	 */
	public static final String AuthenObjectName = "Authentication";
	
	public static final String NS_PRE_WSSE = "wsse";
	public static final String NS_URI_WSSE = "http://schemas.xmlsoap.org/ws/2002/07/secext";
	public static final String NS_PRE_WSU = "wsu";
	public static final String NS_URI_WSU = "http://schemas.xmlsoap.org/ws/2002/07/utility";
	
	public static final String ELEM_AUTHENTICATION = "Authentication";
	public static final String ELEM_USERNAMETOKEN = "UsernameToken";
	public static final String ELEM_USERNAME = "Username";
	public static final String ELEM_PASSWORD = "Password";
	public static final String ELEM_BINARYSECURITYTOKEN = "BinarySecurityToken";
	public static final String ELEM_SECURITYTOKENREFERENCE = "SecurityTokenReference";
	public static final String ELEM_REFERENCE = "Reference"; //Reference Element of TokenReference
	public static final String ELEM_TICKETTOKEN = "TicketToken";
	public static final String ELEM_TICKET = "Ticket";
	public static final String ELEM_SESSIONTOKEN = "SessionToken"; 
	public static final String ELEM_SESSIONID = "SessionID";
	public static final String ELEM_SECURITYCONTEXTTOKEN = "SecurityContextToken";
	public static final String ELEM_IDENTIFIER = "Identifier";
	public static final String ELEM_KEY = "Key";
	public static final String ELEM_NONCE = "Nonce"; //Nonce
	
	public static final String ELEM_TIMESTAMP = "Timestamp";
	public static final String ELEM_CREATED = "Created";
	public static final String ELEM_EXPIRES = "Expires";
	
	/**
	 * Attribute names are case-sensitive, so "Id" and "Type" here are distinct from the lowercase
	 * ATTR_ID "id" and ATTR_TYPE "type" declared for SOAP encoding.
	 */
	public static final String ATTR_WSU_ID = "Id";
	public static final String ATTR_WSSE_TYPE = "Type";
	public static final String ATTR_WSSE_VALUETYPE = "ValueType";
	public static final String ATTR_WSSE_ENCODINGTYPE = "EncodingType";
	public static final String ATTR_WSSE_URI = "URI";
	
	/**
	 * The first four type names repeat the local names of the matching token elements;
	 * "UnknownToken" has no element constant of its own.
	 */
	public static final String TYPE_ST_USERNAMETOKEN = "UsernameToken";
	public static final String TYPE_ST_BINARYSECURITYTOKEN = "BinarySecurityToken";
	public static final String TYPE_ST_TICKETTOKEN = "TicketToken";
	public static final String TYPE_ST_SECURITYCONTEXTTOKEN = "SecurityContextToken";
    public static final String TYPE_ST_UNKNOWNTOKEN = "UnknownToken";
	
	//Fault Code
	public static final String FAULT_CODE_UnsupportSecToken = "wsse:UnsupportedSecurityToken";
	/**
	 * Unlike the bare SOAP fault codes above, these strings include the "wsse:" prefix, so they
	 * match NS_PRE_WSSE only while that prefix stays "wsse".
	 */
	public static final String FAULT_CODE_UnsupportAlg= "wsse:UnsupportedAlgorithm";
	public static final String FAULT_CODE_InvalidSec = "wsse:InvalidSecurity";
	public static final String FAULT_CODE_InvalidSecToken = "wsse:InvalidSecurityToken";
	public static final String FAULT_CODE_InvalidAuthen = "wsse:FailedAuthentication"; //Authentication Failure
	public static final String FAULT_CODE_FailedCheck= "wsse:FailedCheck";
	public static final String FAULT_CODE_SecTokenUnavailable = "wsse:SecurityTokenUnavailable"; 
	
	//QName list
	public static QName Q_ELEM_BINARYSECURITYTOKEN 
		= new QName(NS_URI_WSSE, ELEM_BINARYSECURITYTOKEN, NS_PRE_WSSE);
    /**
     * javax.xml.namespace.QName compares only the namespace URI and the local part and ignores the
     * prefix, so these match an element with the same URI and name under any prefix; the prefix
     * matters only when an element is written out.
     */
    public static QName Q_ELEM_TICKETTOKEN
        = new QName(NS_URI_SOAPSEC, ELEM_TICKETTOKEN, NS_PRE_SOAPSEC);
    public static QName Q_ELEM_TICKET
        = new QName(NS_URI_SOAPSEC, ELEM_TICKET, NS_PRE_SOAPSEC);
	
	//Signature
	public static final String NS_PRE_SIGNATURE = "ds";
	/**
	 * The signature algorithm URIs below are this namespace URI with a "#" fragment name, such as
	 * "#rsa-sha1".
	 */
	public static final String NS_URI_SIGNATURE = "http://www.w3.org/2000/09/xmldsig#";
	
	//Encryption
	public static final String NS_PRE_ENCRYPTION = "xenc";
	public static final String NS_URI_ENCRYPTION = "http://www.w3.org/2001/04/xmlenc#";
	
	//SignatureType
	public static String ALG_RSAWITHSHA1_URI = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
	/**
	 * Like ALG_RSAWITHSHA1_URI, this field is non-final, so code that reads it gets whatever value
	 * was assigned most recently.
	 */
	public static String ALG_DSAWITHSHA1_URI = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
	
	//Configuration Parameters	
	public static final String PARA_IS_AUTHEN = "IsAuthen";
	/**
	 * Keys come in one group per feature (authentication, signing, encryption): a flag key, an
	 * info key and that feature's settings. PARA_PASSWORD and PARA_TICKET have the same text as
	 * ELEM_PASSWORD and ELEM_TICKET, so they cannot be told apart by value alone.
	 */
	public static final String PARA_AUTHENINFO = "AuthenInfo";
	public static final String PARA_AUTHENTYPE = "AuthenType";
	public static final String PARA_USERNAME = "UserName";
	public static final String PARA_PASSWORD = "Password";
	public static final String PARA_AUTHEN_CERT = "AuthenCert";
	public static final String PARA_TICKET = "Ticket";
	
	public static final String PARA_IS_SIGN = "IsSign";
	public static final String PARA_SIGNINFO = "SignInfo";
	public static final String PARA_SIGN_ELEM_NS = "SignElemNamespace";
	public static final String PARA_SIGN_ELEM_LN = "SignElemLocalName";	
	public static final String PARA_SIGNATURE_METHOD = "SignatureMethod";
	public static final String PARA_SIGN_KEY = "SignKey";
	public static final String PARA_SIGN_CERT = "SignCert";
    
	public static final String PARA_IS_ENCRYPT = "IsEncrypt";
	public static final String PARA_ENCRYPTINFO = "EncryptInfo";
	public static final String PARA_ENC_ELEM_NS = "EncElemNamespace";
	public static final String PARA_ENC_ELEM_LN = "EncElemLocalName";	
	public static final String PARA_ENCKEY_METHOD = "EncKeyMethod";
	public static final String PARA_ENCDATA_METHOD = "EncDataMethod";
	public static final String PARA_ENCKEY_DN = "EncKeyDN";
	public static final String PARA_DECKEY = "DecKey";
	
	//ConfigFile
	public static final String PARA_CONFIGFILE = "SoapSecConfigFile";
	/**
	 * A non-final relative default; the file it names depends on how the reading code resolves a
	 * relative path, and it can be reassigned before use.
	 */
	public static String ConfigFile = "config/CredConf.xml";
	
	/**
	 * X_CTRLF and S_Line both hold a single line feed with no carriage return.
	 */
	public static final String X_CTRLF = "\n";
	public static final String S_Line = "\n";
	/**
	 * The "#" prefix that marks a same-document fragment reference in a URI attribute value.
	 */
	public static final String S_Ref = "#";
	public static final String S_Unique = "###SOAPSEC###";
	/**
	 * Unlike the QNames above, these two are final and built without a prefix, which does not
	 * affect equality because QName ignores prefixes.
	 */
	public static final QName PARTINFO_BODY
		= new QName(NS_URI_SOAP_ENV, ELEM_BODY);
	/**
	 * Pairs the wsu utility namespace with the Timestamp local name, the same two parts that
	 * ELEM_TIMESTAMP and NS_URI_WSU give separately.
	 */
	public static final QName PARTINFO_TIMESTAMP
		= new QName(NS_URI_WSU, ELEM_TIMESTAMP);
}
