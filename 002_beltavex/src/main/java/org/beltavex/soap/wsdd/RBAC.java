/*
 * Holds a type and an ordered list of Parameter entries for an RBAC element, plus optional
 * Documentation. The DOM constructor reads the Type attribute and the direct Parameter and
 * Documentation children. addParameter, getParameter and removeParameter edit the list by name,
 * and toElement writes documentation, then the parameters in list order, then Type. A Deployment
 * reference can also be held, but neither parsing nor serialising touches it.
 */
package org.beltavex.soap.wsdd;

import java.util.Vector;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A <code>RBAC</code> object represent a RBAC configuring information
 * 
 * @see WSDDElement
 */
public class RBAC extends WSDDElement
{
	public static final String TAG_NAME = "RBAC";
	public static final String ATTR_TYPE = "Type";
	
	private Vector parametersVector = new Vector();
	private String type = null;

	public RBAC() 
	{
		;
	}
	
  /**
   * Create a RBAC Object from DOM.
   * @param eRBAC
   */
	public RBAC(Element eRBAC) throws WSDDException
	{
		if (!isValidElement(eRBAC, TAG_NAME))
		{
			throw new WSDDException(Message.getMessage("wrongWSDDElement", TAG_NAME));
		}
		
		//get attribute
		this.type = eRBAC.getAttribute(ATTR_TYPE);
		
		//get parameter and documentation
		this.parametersVector = new Vector();
		NodeList nodeList = eRBAC.getChildNodes();
		int sum = nodeList.getLength();
		for (int i = 0; i < sum; i++)
		{
			Node childNode = nodeList.item(i);
			// Parameters keep document order; with several Documentation children only the last
			// one is kept.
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
	 * A null name is rejected before any Parameter is built, while a null value is accepted;
	 * duplicate names are allowed.
	 */
	public void addParameter(String newName, String newValue) throws WSDDException
	{
		if (null == newName)
		{
			throw new WSDDException(Message.getMessage("invalidWSDDElement"));
		}

		Parameter newParameter = new Parameter();
		newParameter.setName(newName);
		newParameter.setValue(newValue);
		this.parametersVector.add(newParameter);
	}
	
	public Parameter getParameter(String tagName)
	{
		Parameter newParameter = null ;
		int sum = this.parametersVector.size();
		
		for (int i=0; i < sum; i++)
		{
			// Returns the first match in insertion order, or null when none matches or the list is
			// empty.
			if (((Parameter)this.parametersVector.get(i)).getName().equals(tagName))
			{
				newParameter = (Parameter)this.parametersVector.get(i);
				break;
			}
		}
		return newParameter;
	}
	
	public void removeParameter(String tagName)
	{
		if (null == this.parametersVector)
		{
			return;
		}
		Parameter newParameter = new Parameter();
		// Iterates backwards so each removal leaves unvisited indexes intact; all matches are
		// removed, e.g. names [x, y, x] with "x" leaves [y].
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
			// Type is set after the children are appended.
			result.setAttributeNS(WSDD_URI,ATTR_TYPE,type);
		}
		return result;
	}
	/**
	 * Only setDeployment assigns this field; the DOM constructor leaves it null.
	 */
	Deployment deployment = null;
	public void setDeployment(Deployment deployment) 
	{
		this.deployment = deployment;
	}

	public Deployment getDeployment() 
	{
		return this.deployment;
		
		}
}
