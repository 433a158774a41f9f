package org.beltavex.soap.wsdd;

import java.util.Vector;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A <code>Handler</code> object represent a handler of SOAP service.
 * 
 * @see org.beltavex.soap.engine.Handler
 * @see WSDDElement
 */
public class Handler extends WSDDElement
{
	public static final String TAG_NAME = "Handler";
	public static final String ATTR_TYPE = "Type";

	/**
	 * Parameters are kept in document order; duplicate names are allowed and both entries are
	 * stored.
	 */
	private Vector		parametersVector	= new Vector();

	private String		type				= null;

	public Handler()
	{
		;
	}

	/**
	 * Create a Handler object from DOM.
	 * 
	 * @param eHandler
	 */
	public Handler(Element eHandler) throws WSDDException
	{
		if (!isValidElement(eHandler, TAG_NAME))
		{
			throw new WSDDException(Message.getMessage("wrongWSDDElement", TAG_NAME));
		}

		//get attributes
		this.type = eHandler.getAttribute(ATTR_TYPE);

		//get parameter and documentation
		this.parametersVector = new Vector();
		NodeList nodeList = eHandler.getChildNodes();

		int sum = nodeList.getLength();
		for (int i = 0; i < sum; i++)
		{
			Node childNode = nodeList.item(i);
			if (isValidElement(childNode, Parameter.TAG_NAME))
			{
				// A nested Parameter with the wrong shape throws WSDDException, which aborts
				// parsing of the whole Handler.
				this.parametersVector.add(new Parameter((Element) childNode));
			}
			else if (isValidElement(childNode, Documentation.TAG_NAME))
			{
				this.documentation = new Documentation((Element) childNode);
			}
		}
	}

	/**
	 * set type for Handler
	 * 
	 * @param newType
	 */
	public void setType(String newType)
	{
		this.type = newType;
	}

	/**
	 * get type of Handler
	 * 
	 * @return type
	 */
	public String getType()
	{
		return this.type;
	}

	/**
	 * add a parameter to Handler
	 * 
	 * @param newName parameter name
	 * @param newValue parameter value
	 * @see Parameter#Parameter()
	 */
	public void addParameter(String newName, String newValue) throws WSDDException
	{
		// Only the name is checked; a null value is accepted and passed to Parameter.setValue.
		if (null == newName)
		{
			throw new WSDDException(Message.getMessage("invalidWSDDElement"));
		}

		Parameter newParameter = new Parameter();
		newParameter.setName(newName);
		newParameter.setValue(newValue);
		parametersVector.add(newParameter);
	}

	/**
	 * get a parameter for given name
	 * 
	 * @param tagName
	 * @return Parameter
	 */
	public Parameter getParameter(String tagName)
	{
		Parameter newParameter = null;
		int sum = parametersVector.size();
		for (int i = 0; i < sum; i++)
		{
			// Returns the first match only. An entry whose name is null makes getName().equals
			// throw NullPointerException.
			if (((Parameter) parametersVector.get(i)).getName().equals(tagName))
			{
				newParameter = (Parameter) parametersVector.get(i);
				break;
			}
		}
		return newParameter;
	}

	/**
	 * remove a parameter for given name<br>
	 * <b>NOTE:</b><br>More then one parameters may be removed.
	 * 
	 * @param tagName
	 */
	public void removeParameter(String tagName)
	{
		if (null == parametersVector)
		{
			return;
		}

		Parameter newParameter = new Parameter();
		// Walks backwards so that removing an entry does not shift the indices still to be
		// visited; every entry with a matching name is removed.
		for (int i = parametersVector.size() - 1; 0 <= i; i--)
		{
			newParameter = (Parameter) parametersVector.get(i);
			if (newParameter.getName().equals(tagName))
			{
				parametersVector.remove(i);
			}
		}
	}

	/**
	 * 
	 * @see org.beltavex.soap.wsdd.WSDDElement#toElement(Document)
	 */
	public Element toElement(Document doc)
	{
		Element result = null;
		if (null != doc)
		{
			result = doc.createElementNS(WSDD_URI, TAG_NAME);
			if (null != this.documentation)
			{
				result.appendChild(this.documentation.toElement(doc));
			}
			if (null != parametersVector)
			{
				for (int i = 0; i < parametersVector.size(); i++)
				{
					Element eParameter = ((Parameter) parametersVector.get(i)).toElement(doc);
					result.appendChild(eParameter);
				}
			}
			// Written after the children; a null type passes null straight to setAttributeNS.
			result.setAttributeNS(WSDD_URI, ATTR_TYPE, this.type);
		}
		return result;
	}
}
