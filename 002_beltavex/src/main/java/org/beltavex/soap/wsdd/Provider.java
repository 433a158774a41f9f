package org.beltavex.soap.wsdd;

import java.util.Vector;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A <code>Provider</code> object represent a provider of SOAP service.
 * 
 * @see org.beltavex.soap.engine.Provider 
 * @see WSDDElement
 */
public class Provider extends WSDDElement
{
	public static final String TAG_NAME = "Provider";
	public static final String ATTR_TYPE = "Type";
	
	/**
	 * Holds Parameter objects in insertion order; duplicate names are kept.
	 */
	private Vector parametersVector = new Vector();
	private String type = null;

	public Provider() 
	{
		;
	}
	
  /**
   * Create a Provider object from DOM. 
   * @param eProvider
   */
	public Provider(Element eProvider) throws WSDDException
	{
		if (!isValidElement(eProvider, TAG_NAME))
		{
			throw new WSDDException(Message.getMessage("invalidWSDDElement"));
		}
		
		//get attribute
		this.type = eProvider.getAttribute(ATTR_TYPE);
		
		//get parameter and documentation
		NodeList nodeList = eProvider.getChildNodes();
		int sum = nodeList.getLength();
		this.parametersVector = new Vector();
		for (int i = 0; i < sum; i++)
		{
			Node childNode = nodeList.item(i);
			if (isValidElement(childNode, Parameter.TAG_NAME))
			{
				// A malformed Parameter child throws WSDDException and aborts the whole Provider
				// parse.
				this.parametersVector.add(new Parameter((Element)childNode));
			}
			else if (isValidElement(childNode, Documentation.TAG_NAME))
			{
				this.documentation = new Documentation((Element)childNode);
			}
		}
	}
	
	/**
	 * Set the type of Provider
	 * @param newType
	 */
	public void setType(String newType) 
	{
	this.type = newType;
	}

	/**
	 * get the type of Provider
	 * @return type
	 */
	public String getType() 
	{
		return this.type;
	}
	
	/**
	 * add a parameter to the Provider
	 * @see Parameter
	 */
	public void addParameter(String newName, String newValue) throws WSDDException
	{
		// Only a null name is rejected; an empty name or a null value is accepted.
		if (null == newName)
		{
			throw new WSDDException(Message.getMessage("invalidWSDDElement"));
		}
		
		Parameter newParameter = new Parameter();
		newParameter.setName(newName);
		newParameter.setValue(newValue);
		this.parametersVector.add(newParameter);
	}
	
	/**
	 * get a parameter for given name
	 */
	public Parameter getParameter(String tagName)
	{
		Parameter newParameter = null ;
		
		int sum = this.parametersVector.size();
		for (int i=0; i < sum; i++)
		{
			// First match wins. A Parameter with a null name causes a NullPointerException on
			// equals.
			if (((Parameter)this.parametersVector.get(i)).getName().equals(tagName))
			{
				newParameter = (Parameter)this.parametersVector.get(i);
				break;
			}
		}
		return newParameter;
	}
	
	/**
	 * remove a parameter  for given tag name
	 * @param tagName
	 */
	public void removeParameter(String tagName)
	{
		if (null == this.parametersVector)
		{
			return;
		}
		Parameter newParameter = new Parameter();
		// Reverse iteration lets remove(i) run without skipping the next element; all entries with
		// the same name are removed.
		for (int i = this.parametersVector.size()-1; 0 <= i; i--)
		{
			newParameter = (Parameter)this.parametersVector.get(i);
			if (newParameter.getName().equals(tagName))
			{
				this.parametersVector.remove(i);
			}
		}
	}
	
	/**
	 * Create a DOM element. 
	 * @see WSDDElement#toElement(Document)
	 */
	public Element toElement(Document doc)
	{
		Element result = null;
		if (null != doc) 
		{
			result = doc.createElementNS(WSDD_URI,TAG_NAME);
			if (null != this.documentation)
			{
				result.appendChild(this.documentation.toElement(doc));
			}

			if (null != this.parametersVector) 
			{
				for (int i=0; i < this.parametersVector.size(); i++)
				{
					// A null entry in the vector would throw here; unlike Handlers, no null check
					// is made.
					Element eParameter = ((Parameter)this.parametersVector.get(i)).toElement(doc);
					result.appendChild(eParameter);
				}
			}
			// The type attribute is set after the children are appended; a null type is passed
			// through unchanged.
			result.setAttributeNS(WSDD_URI,ATTR_TYPE,this.type);
		}
		return result;
	}
}
