/*
 * Collects the string constants shared by the SOAP message classes: XML namespace URIs and
 * prefixes, SOAP 1.1 and 1.2 element and attribute local names, MIME types, and HTTP header names
 * and values. Fields of an interface are implicitly public, static and final, so ElementImpl reads
 * them as Constants.X without any instance. ElementImpl builds namespace-declaration attribute
 * names from NS_PREFIX and XMLNS_URI. When the document has no root element, it falls back to
 * NS_PREFIX_SOAP_ENV and URI_SOAP11_ENV.
 */
package org.beltavex.soap.message;

public interface Constants {

	// XML namespace stuff
	final String EMPTY_STRING = "".intern();
	/**
	 * A call to intern() makes these fields non-constant expressions, so they are read from this
	 * interface at run time rather than inlined. Because literals are already interned, intern()
	 * returns the same instance, which keeps == comparisons with other interned strings valid.
	 */
	final String NS_PREFIX = "xmlns".intern();
	/**
	 * Bound to the prefix "xml" by the XML namespaces rules.
	 */
	final String XML_URI = "http://www.w3.org/XML/1998/namespace".intern();
	/**
	 * ElementImpl.getNamespaceURI returns this directly for the prefix "xmlns".
	 * addNamespaceDeclaration puts each "xmlns" or "xmlns:p" attribute in this namespace.
	 */
	final String XMLNS_URI = "http://www.w3.org/2000/xmlns/".intern();

	// for soap element
	final String NS_PREFIX_SOAP_ENV = "SOAP-ENV";
	final String NS_PREFIX_SOAP_ENC = "soapenc";

	final String ELEM_ENVELOPE = "Envelope";
	final String ELEM_HEADER = "Header";
	final String ELEM_BODY = "Body";
	final String ELEM_FAULT = "Fault";
	final String ELEM_NOTUNDERSTOOD = "NotUnderstood";

	// SOAP1.2 extension 
	final String ELEM_UPGRADE = "Upgrade";
	final String ELEM_SUPPORTEDENVELOPE = "SupportedEnvelope";

	/**
	 * SOAP 1.1 fault children use these lowercase names, while the SOAP 1.2 set below uses
	 * capitalised names with Value, Subcode and Text nesting.
	 */
	final String ELEM_FAULT_CODE_SOAP11 = "faultcode";
	final String ELEM_FAULT_STRING_SOAP11 = "faultstring";
	final String ELEM_FAULT_DETAIL_SOAP11 = "detail";
	final String ELEM_FAULT_ACTOR_SOAP11 = "faultactor";

	final String ELEM_FAULT_CODE_SOAP12 = "Code";
	final String ELEM_FAULT_VALUE_SOAP12 = "Value";
	final String ELEM_FAULT_SUBCODE_SOAP12 = "Subcode";
	final String ELEM_FAULT_REASON_SOAP12 = "Reason";
	final String ELEM_FAULT_NODE_SOAP12 = "Node";
	final String ELEM_FAULT_ROLE_SOAP12 = "Role";
	final String ELEM_FAULT_DETAIL_SOAP12 = "Detail";
	final String ELEM_FAULT_TEXT_SOAP12 = "Text";

	final String ATTR_MUST_UNDERSTAND = "mustUnderstand";
	final String ATTR_ENCODING_STYLE = "encodingStyle";

	final String ATTR_ACTOR = "actor";
	final String ATTR_ROLE = "role";
	final String ATTR_RELAY = "relay";
	final String ATTR_ROOT = "root";
	final String ATTR_ID = "id";
	final String ATTR_HREF = "href";
	final String ATTR_REF = "ref";
	final String ATTR_QNAME = "qname";
	final String ATTR_ARRAY_TYPE = "arrayType";
	final String ATTR_ITEM_TYPE = "itemType";
	final String ATTR_ARRAY_SIZE = "arraySize";
	final String ATTR_OFFSET = "offset";
	final String ATTR_POSITION = "position";
	final String ATTR_TYPE = "type";
	final String ATTR_HANDLERINFOCHAIN = "handlerInfoChain";

	/**
	 * ElementImpl._getSOAPEnvURI returns this when the document has no root element, so
	 * encodingStyle is read and written in the SOAP 1.1 namespace in that case.
	 */
	final String URI_SOAP11_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	final String URI_SOAP12_ENV = "http://www.w3.org/2003/05/soap-envelope";

	// mime type
	final String MIME_TYPE_TEXT_PLAIN = "text/plain";
	final String MIME_TYPE_TEXT_XML = "text/xml";
	final String MIME_TYPE_APP_SOAP = "application/soap+xml";

	// protocol
	final String HEADER_PROTOCOL_10 = "HTTP/1.0";
	final String HEADER_PROTOCOL_11 = "HTTP/1.1";

	/**
	 * Interned like the fields above. Unlike HEADER_PROTOCOL_10 and HEADER_PROTOCOL_11, these hold
	 * only the version digits without the "HTTP/" part.
	 */
	final String HEADER_PROTOCOL_V10 = "1.0".intern();
	final String HEADER_PROTOCOL_V11 = "1.1".intern();
	
	final String HEADER_POST = "POST";

	final String HEADER_HOST = "Host";
	final String HEADER_CONTENT_DESCRIPTION = "Content-Description";
	final String HEADER_CONTENT_TYPE = "Content-Type";
	final String HEADER_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
	
	/**
	 * A separate spelling with no hyphen, kept apart from HEADER_CONTENT_TYPE.
	 */
	final String HEADER_CONTENT_TYPE_JMS = "ContentType";

	final String HEADER_CONTENT_LENGTH = "Content-Length";
	final String HEADER_CONTENT_LOCATION = "Content-Location";
	final String HEADER_CONTENT_ID = "Content-Id";
	final String HEADER_SOAP_ACTION = "SOAPAction";

	final String HEADER_AUTHORIZATION = "Authorization";
	final String HEADER_PROXY_AUTHORIZATION = "Proxy-Authorization";
	final String HEADER_EXPECT = "Expect";
	final String HEADER_EXPECT_100_Continue = "100-continue";
	final String HEADER_USER_AGENT = "User-Agent";
	final String HEADER_CACHE_CONTROL = "Cache-Control";
	final String HEADER_CACHE_CONTROL_NOCACHE = "no-cache";
	final String HEADER_PRAGMA = "Pragma";

	final String REQUEST_HEADERS = "HTTP-Request-Headers";
	final String RESPONSE_HEADERS = "HTTP-Response-Headers";
	
	final String HEADER_TRANSFER_ENCODING = "Transfer-Encoding".intern();
	final String HEADER_TRANSFER_ENCODING_CHUNKED = "chunked".intern();

	final String HEADER_CONNECTION = "Connection";
	final String HEADER_CONNECTION_CLOSE = "close".intern();
	final String HEADER_CONNECTION_KEEPALIVE = "Keep-Alive".intern();
	final String HEADER_ACCEPT = "Accept";
	final String HEADER_ACCEPT_TEXT_ALL = "text/*";
	final String HEADER_ACCEPT_APPL_SOAP = "application/soap+xml";

	final String HEADER_ACCEPT_MULTIPART_RELATED = "multipart/related";
	final String HEADER_ACCEPT_APPLICATION_DIME = "application/dime";

	final String HEADER_COOKIE = "Cookie";

	final String HEADER_COOKIE2 = "Cookie2";
	final String HEADER_SET_COOKIE = "Set-Cookie";
	final String HEADER_SET_COOKIE2 = "Set-Cookie2";
}
