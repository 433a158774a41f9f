/*
 * Holds the qualified name and wsu Id of a WS-Security header element. These values are either
 * copied from a parsed DOM element or filled in by subclass constructors. toElement rebuilds a
 * bare element from them. Subclasses call it first, then add their own attributes and children to
 * the result.
 */
package org.beltavex.soap.soapsec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SOAPSecurityElement
{
	protected String localName = null;

	public String getLocalName()
	{
		return localName;
	}

	public void setLocalName(String localName)
	{
		this.localName = localName;
	}

	protected String namespaceURI = null;

	public String getNamespaceURI()
	{
		return namespaceURI;
	}

	public void setNamespaceURI(String namespaceURI)
	{
		this.namespaceURI = namespaceURI;
	}

	protected String prefix = null;

	public String getPrefix()
	{
		return prefix;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	protected String wsuId = null;

	public String getId()
	{
		return wsuId;
	}

	public void setId(String wsuId)
	{
		this.wsuId = wsuId;
	}

	protected Element element = null;

	public Element getElement()
	{
		return this.element;
	}

	public void setElement(Element element)
	{
		this.element = element;
	}

	public SOAPSecurityElement(Element element)
	{
		this.element = element;
		this.localName = element.getLocalName();
		this.namespaceURI = element.getNamespaceURI();
		this.prefix = element.getPrefix();
		// The Id is read from the 2002/07 utility namespace. Under DOM, getAttributeNS returns an
		// empty string, not null, when the attribute is absent.
		this.wsuId = element.getAttributeNS("http://schemas.xmlsoap.org/ws/2002/07/utility", "Id");
	}

	/**
	 * Leaves every field null, so a subclass must set namespace, prefix and local name before
	 * toElement can build anything.
	 */
	public SOAPSecurityElement()
	{
	}

	public Element toElement(Document doc) throws SOAPException
	{
		// Create element
		String nodeName = (prefix != null && prefix != "") ? prefix + ":"
				+ localName : localName;
		// With prefix "wsse" and local name "Security" the qualified name is "wsse:Security"; with
		// no prefix it is just the local name.
		Element result = doc.createElementNS(namespaceURI, nodeName);
		// Id
		if(wsuId != null)
		{
			String wsuIdTagName = "wsu:Id";
			result.setAttribute(wsuIdTagName, wsuId);
		}
		return result;
	}

}
