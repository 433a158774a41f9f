/*
 * Stores a name-value pair together with a DOM element that mirrors it. setName and setValue keep
 * the mirror's Name and Value attributes in step with the fields, creating the mirror in a new
 * document on first use when none exists. toElement builds a fresh element from the fields, not
 * from the mirror.
 */
package org.beltavex.soap.wsdd;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A <code>Parameter</code> object store a name-value pair<br>
 * 
 */
public class Parameter extends WSDDElement
{
	public static final String	TAG_NAME	= "Parameter";
	public static final String	ATTR_NAME	= "Name";
	public static final String	ATTR_VALUE	= "Value";
	private String				name		= null;
	private String				value		= null;
	/**
	 * Mirror element: taken from the parsed element, from setParameterElement, or created lazily
	 * by the setters.
	 */
	private Element				eParameter	= null;

	public Parameter()
	{
		;
	}

	/**
	 * Create a Parameter object from DOM
	 */
	public Parameter(Element newParameter) throws WSDDException
	{
		if (!isValidElement(newParameter, TAG_NAME))
		{
			throw new WSDDException(Message.getMessage("invalidWSDDElement"));
		}

		// The parsed element becomes the mirror, so later setter calls write their attributes into
		// that same element in its own document.
		this.eParameter = newParameter;
		this.name = newParameter.getAttribute(ATTR_NAME);
		this.value = newParameter.getAttribute(ATTR_VALUE);
	}

	public void setName(String newName) throws WSDDException
	{
		try
		{
			if (null == this.eParameter)
			{
				// A new document is built only when no mirror exists yet; its attributes start
				// from the current fields before the new value is applied.
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = builder.newDocument();
				Element result = doc.createElementNS(WSDD_URI, TAG_NAME);
				result.setAttributeNS(WSDD_URI, ATTR_NAME, name);
				result.setAttributeNS(WSDD_URI, ATTR_VALUE, value);
				this.eParameter = result;
			}

			// The field is updated before the attribute so the mirror receives the new name.
			this.name = newName;
			eParameter.setAttributeNS(WSDD_URI, ATTR_NAME, name);
		}
		catch (Exception ex)
		{
			// Any failure, including parser configuration, is wrapped as a WSDDException.
			throw new WSDDException(Message.getMessage("invalidWSDDElement"), ex);
		}
	}

	public String getName()
	{
		return this.name;
	}

	public void setValue(String newValue) throws WSDDException
	{
		try
		{
			if (null == this.eParameter)
			{
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = builder.newDocument();
				Element result = doc.createElementNS(WSDD_URI, TAG_NAME);
				result.setAttributeNS(WSDD_URI, ATTR_NAME, name);
				result.setAttributeNS(WSDD_URI, ATTR_VALUE, value);
				eParameter = result;
			}
			this.value = newValue;
			eParameter.setAttributeNS(WSDD_URI, ATTR_VALUE, value);
		}
		catch (Exception ex)
		{
			throw new WSDDException(Message.getMessage("invalidWSDDElement"), ex);
		}
	}

	public String getValue()
	{
		return this.value;
	}

	public void setParameterElement(Element newParameter) throws WSDDException
	{
		if (!isValidElement(newParameter, TAG_NAME))
		{
			throw new WSDDException(Message.getMessage("invalidWSDDElement"));
		}

		// Only the mirror is replaced; the name and value fields are not re-read, so getName,
		// getValue and toElement keep the previous values.
		this.eParameter = newParameter;
	}

	public Element getParameterElement()
	{
		return this.eParameter;
	}

	public Element toElement(Document doc)
	{
		Element result = null;
		if (null != doc)
		{
			result = doc.createElementNS(WSDD_URI, TAG_NAME);
			result.setAttributeNS(WSDD_URI, ATTR_NAME, this.name);
			result.setAttributeNS(WSDD_URI, ATTR_VALUE, this.value);
		}
		return result;
	}

}
