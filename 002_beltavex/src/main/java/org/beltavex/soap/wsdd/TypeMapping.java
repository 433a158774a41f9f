/*
 * Models one WSDD TypeMapping entry: five plain string attributes plus a QName, filled either from
 * a parsed element or through the setters and written back by toElement. The QName attribute, in
 * "prefix:localPart" form, is resolved against an xmlns declaration found on this same element
 * only, not on its ancestors. toElement writes the QName together with a matching xmlns
 * declaration, so a parse and write round trip keeps the prefix, local part and namespace URI
 * together.
 */
package org.beltavex.soap.wsdd;

import javax.xml.namespace.QName;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TypeMapping extends WSDDElement
{
    public static final String TAG_NAME = "TypeMapping";
    public static final String ATTR_NAME = "Name";
    public static final String ATTR_ENCODING_STYLE = "EncodingStyle";
    public static final String ATTR_QNAME = "QName";
    public static final String ATTR_LANGUAGE_SPECIFIC_TYPE = "LanguageSpecificType";
    public static final String ATTR_SERIALIZER = "Serializer";
    public static final String ATTR_DESERIALIZER = "Deserializer";
    public static final String QNAME_NAMESPACEURI = "http://www.w3.org/2000/xmlns/";
    public static final String QNAME_NS_PREFIX = "xmlns";

    private String name = null;
    private String encodingStyle = null;
    private QName qName = null;
    private String languageSpecificType = null;
    private String serializer = null;
    private String deserializer = null;

    public TypeMapping() {}

    public TypeMapping(Element eTypeMapping) throws WSDDException
    {
        if (!isValidElement(eTypeMapping, TAG_NAME)) {
            throw new WSDDException(
                    Message.getMessage("invalidWSDDElement"));
        }
        // DOM getAttribute returns an empty string for an absent attribute, so after parsing these
        // fields are empty rather than null.
        this.name = eTypeMapping.getAttribute(ATTR_NAME);
        this.languageSpecificType = eTypeMapping.getAttribute(ATTR_LANGUAGE_SPECIFIC_TYPE);
        this.serializer = eTypeMapping.getAttribute(ATTR_SERIALIZER);
        this.deserializer = eTypeMapping.getAttribute(ATTR_DESERIALIZER);
        this.encodingStyle = eTypeMapping.getAttribute(ATTR_ENCODING_STYLE);

        // Split "prefix:localPart" and resolve the prefix via the element's xmlns declaration
        String qNameTag = eTypeMapping.getAttribute(ATTR_QNAME);
        String qNamePreFix = null;
        String qNameLocalPart = null;
        String qNameURI = null;
        // Splits at the first colon: "xsd:int" gives prefix "xsd" and local part "int", and the
        // URI is read from this element's "xmlns:xsd" attribute.
        if ( -1 != qNameTag.indexOf(':')) {
            qNamePreFix = qNameTag.substring(0, qNameTag.indexOf(':'));
            qNameLocalPart = qNameTag.substring(qNameTag.indexOf(':') + 1);
            String qNameURITag = new StringBuffer(QNAME_NS_PREFIX).append(':').
                    append(qNamePreFix).toString();
            qNameURI = eTypeMapping.getAttribute(qNameURITag);
        }else {
            // Without a colon the whole value is the local part, the prefix is empty, and the URI
            // comes from the default "xmlns" attribute.
            qNamePreFix = "";
            qNameLocalPart = qNameTag;
            String qNameURITag = QNAME_NS_PREFIX;
            qNameURI = eTypeMapping.getAttribute(qNameURITag);
        }
        this.qName = new QName(qNameURI, qNameLocalPart, qNamePreFix);

        NodeList nodeList = eTypeMapping.getChildNodes();
        int sum = nodeList.getLength();
        Node childNode = null;

        for (int i = 0; i < sum; i++){
        	childNode = nodeList.item(i);
        	// Only Documentation children are read here; with several, the last one wins.
        	if (isValidElement(childNode, "Documentation")){
        		this.documentation = new Documentation((Element)childNode);
        	}
        }


    }

    public void setName(String newName)
    {
        this.name = newName;
    }

    public String getName()
    {
        return this.name;
    }

    public void setEncodingStyle(String newEncodingStyle)
    {
        this.encodingStyle = newEncodingStyle;
    }

    public String getEncodingStyle()
    {
        return this.encodingStyle;
    }

    public void setLanguageSpecificType(String newLanguageSpecificType)
    {
        this.languageSpecificType = newLanguageSpecificType;
    }

    public String getLanguageSpecificType()
    {
        return this.languageSpecificType;
    }

    public void setSerializer(String newSerializer)
    {
        this.serializer = newSerializer;
    }

    public String getSerializer()
    {
        return this.serializer;
    }

    public void setDeserializer(String newDeserializer)
    {
        this.deserializer = newDeserializer;
    }

    public String getDeserializer()
    {
        return this.deserializer;
    }

    public void setQName(QName newQName)
    {
        this.qName = newQName;
    }

    public QName getQName()
    {
        return this.qName;
    }

    public Element toElement(Document doc)
    {
        Element result = null;
        if (null != doc) {
            result = doc.createElementNS(WSDD_URI, TAG_NAME);

            // Each plain attribute is written in the WSDD namespace under the same name the
            // constructor reads back.
            result.setAttributeNS(WSDD_URI, ATTR_DESERIALIZER, this.deserializer);
            result.setAttributeNS(WSDD_URI, ATTR_ENCODING_STYLE, this.encodingStyle);
            result.setAttributeNS(WSDD_URI, ATTR_LANGUAGE_SPECIFIC_TYPE, this.languageSpecificType);
            result.setAttributeNS(WSDD_URI, ATTR_NAME, this.name);
            result.setAttributeNS(WSDD_URI, ATTR_SERIALIZER, this.serializer);
            if (null != this.qName) {
            	// An empty prefix mirrors the no-colon parse branch: the local part is written
            	// alone and the namespace goes into a plain "xmlns" declaration.
            	if(this.qName.getPrefix().equals(""))
            	{
	                result.setAttributeNS(WSDD_URI, ATTR_QNAME,
	                                      new StringBuffer().append(this.qName.getPrefix()).
	                                      append("").append(this.qName.getLocalPart()).toString());
	                result.setAttributeNS(QNAME_NAMESPACEURI, new StringBuffer().append(QNAME_NS_PREFIX).
	                                      append(this.qName.getPrefix()).toString(),
	                                      this.qName.getNamespaceURI());
            	}
            	else{
	            	// A prefixed name such as "xsd" with local part "int" becomes QName="xsd:int"
	            	// plus "xmlns:xsd" set to the URI, in the xmlns namespace that the
	            	// constructor's lookup reads.
	            	result.setAttributeNS(WSDD_URI, ATTR_QNAME,
	                        				new StringBuffer().append(this.qName.getPrefix()).
	                      append(":").append(this.qName.getLocalPart()).toString());
		            result.setAttributeNS(QNAME_NAMESPACEURI, new StringBuffer().append(QNAME_NS_PREFIX).append(":").
		                      append(this.qName.getPrefix()).toString(),
		                      this.qName.getNamespaceURI());
            	}
            }
        }
        // Returns null when no document is given.
        return result;
    }

}
