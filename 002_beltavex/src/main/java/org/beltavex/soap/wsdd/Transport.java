/*
 * Holds a type and an ordered list of Parameter entries for a Transport element, plus optional
 * Documentation. The DOM constructor rejects an element with the wrong tag, then reads Type and
 * scans the direct children. Parameters are added, looked up and removed by name in the list, and
 * toElement rebuilds the element with documentation first, then the parameters, then the Type
 * attribute.
 */
package org.beltavex.soap.wsdd;

import java.util.Vector;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A <code>Transport</code> object represent a transport of SOAP service.
 * 
 * @see org.beltavex.soap.engine.Transport 
 * @see WSDDElement
 */
public class Transport extends WSDDElement
{
	public static final String TAG_NAME = "Transport";
	public static final String ATTR_TYPE = "Type";
	
	private Vector parametersVector = new Vector();
	private String type = null;

	public Transport() 
	{
		;
	}
	
  /**
   * create a Transport object from DOM
   * @param eTransport
   */
	public Transport(Element eTransport) throws WSDDException
	{
		if (!isValidElement(eTransport, TAG_NAME))
		{
			throw new WSDDException(Message.getMessage("invalidWSDDElement"));
		}
		
		// Per DOM, getAttribute yields an empty string rather than null when Type is absent.
		this.type = eTransport.getAttribute(ATTR_TYPE);
		
		//get parameter and documentation
		NodeList nodeList = eTransport.getChildNodes();
		int sum = nodeList.getLength();
		// The list is replaced so that parsing starts from an empty parameter set.
		this.parametersVector = new Vector();
		for (int i = 0; i < sum; i++)
		{
			Node childNode = nodeList.item(i);
			// Children matching neither tag are ignored; a later Documentation child replaces an
			// earlier one.
			if (isValidElement(childNode, Parameter.TAG_NAME))
			{
				this.parametersVector.add(new Parameter((Element)childNode));
			}
			else if (isValidElement(childNode, Documentation.TAG_NAME))
			{
				this.documentation = new Documentation((Element)childNode);
			}
		}
	}
	
	public void setType(String newType) 
	{
	this.type = newType;
	}

	public String getType() 
	{
		return this.type;
	}
	
	/**
	 * add a parameter
	 * @see Parameter#Parameter()
	 */
	public void addParameter(String newName, String newValue) throws WSDDException
	{
		// Rejects a null name up front; the new Parameter then builds its own mirror element
		// through its setters.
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
	 * get a parameter with given tag name
	 * @param tagName
	 * @return Parameter if have a parameter one otherwise null
	 */
	public Parameter getParameter(String tagName)
	{
		Parameter newParameter = null ;
		
		int sum = this.parametersVector.size();
		for (int i=0; i < sum; i++)
		{
			// Stops at the first name match, so with duplicate names the earliest added wins.
			if (((Parameter)this.parametersVector.get(i)).getName().equals(tagName))
			{
				newParameter = (Parameter)this.parametersVector.get(i);
				break;
			}
		}
		return newParameter;
	}
	
	/**
	 * remove a parameter.
	 * @param tagName
	 */
	public void removeParameter(String tagName)
	{
		if (null == this.parametersVector)
		{
			return;
		}
		Parameter newParameter = new Parameter();
		// Removing from the end backwards keeps the remaining indexes valid while deleting every
		// parameter with that name.
		for (int i = this.parametersVector.size()-1; 0 <= i; i--)
		{
			newParameter = (Parameter)this.parametersVector.get(i);
			if (newParameter.getName().equals(tagName))
			{
				this.parametersVector.remove(i);
			}
		}
	}
	
	public Element toElement(Document doc)
	{
		Element result = null;
		if (null != doc) 
		{
			result = doc.createElementNS(WSDD_URI,TAG_NAME);
			if (null != documentation)
			{
				result.appendChild(documentation.toElement(doc));
			}

			if (null != parametersVector) 
			{
				for (int i=0; i < parametersVector.size(); i++)
				{
					Element eParameter = ((Parameter)parametersVector.get(i)).toElement(doc);
					result.appendChild(eParameter);
				}
			}
			// The attribute is added after the children and is taken from the current type field.
			result.setAttributeNS(WSDD_URI,ATTR_TYPE,type);
		}
		return result;
	}
}
