/*
 * Holds the free text of a Documentation element: it is read from the element's text when parsed
 * and written back as one text node, and the stored text is never null because setDocumentation
 * turns null into an empty string.
 */
package org.beltavex.soap.wsdd;

import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>Documentation</code> represents a document of a SOAP Service
 * 
 * 
 * @see WSDDElement
 */
public class Documentation extends WSDDElement
{
	public static final String TAG_NAME = "Documentation";
	private String eComment = "";

	public Documentation()
	{
		;
	}

	public Documentation(String comment)
	{
		setDocumentation(comment);
	}

	public Documentation(Element eDocumentation) throws WSDDException
	{
		if (!isValidElement(eDocumentation, TAG_NAME))
		{
			throw new WSDDException(Message.getMessage("wrongWSDDElement", TAG_NAME));
		}

		//get content
		String comment = XMLUtils.getTextValueOfElement(eDocumentation);
		// Passing through setDocumentation means a null text result is stored as an empty string.
		setDocumentation(comment);
	}

	public String getDocumentation()
	{
		return eComment;
	}

	public void setDocumentation(String comment)
	{
		if (null == comment)
		{
			this.eComment = "";
		}
		else
		{
			this.eComment = comment;
		}
	}

	public Element toElement(Document doc)
	{
		Element result = null;

		if (null != doc)
		{
			result = doc.createElementNS(WSDD_URI,TAG_NAME);
			// A DOM text node is used, so markup characters in the comment are escaped when
			// serialised rather than parsed as XML.
			result.appendChild(doc.createTextNode(this.eComment));
		}
		return result;
	}
}
