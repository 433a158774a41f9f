package org.beltavex.soap.wsdd;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A <code>Deployment</code> object represents a WSDD document to manager
 * soap service.<br>
 * A soap service include the following elements:
 * <li><code>Transport</code>
 * <li><code>Handler</code>
 * <li><code>RBAC</code>
 * <li><code>Provider</code>
 * <li><code>TypeMapping</code>
 * <li><code>Documentation</code>
 * 
 * 
 * @see WSDDElement
 */
public class Deployment extends WSDDElement
{
	/**
	 * Tag name checked by isValidElement when parsing and used as the local name when writing the
	 * element back out.
	 */
	public static final String TAG_NAME = "Deployment";
	public static final String ATTR_SERVICENAME = "ServiceName";
	public static final String ATTR_WSDLLOCATION = "WSDLLocation";
	
	private Transports	transports	= null;

	private Handlers	handlers	= null;

	private RBAC		rbac		= null;

	private Provider	provider	= null;
	private TypeMappings typeMappings = null;
	
	private String serviceName = null;
	private String wsdlLocation = null;

	/**
	 * Separate from serviceName: neither the DOM constructor nor toElement reads or writes this
	 * field.
	 */
	String name;

	public Deployment()
	{
		;
	}

	/*
	 * Create a Deployment object from DOM.
	 * 
	 * @param eDeployment DOM Element of Deployment.
	 */
	public Deployment(Element eDeployment) throws WSDDException
	{
		// Rejects any element whose tag is not Deployment, so a misplaced node fails here instead
		// of being parsed partly.
		if (!isValidElement(eDeployment, TAG_NAME))
		{
			throw new WSDDException(Message.getMessage("wrongWSDDElement", TAG_NAME));
		}

		//get attributes
		this.serviceName = eDeployment.getAttribute(ATTR_SERVICENAME);
		this.wsdlLocation = eDeployment.getAttribute(ATTR_WSDLLOCATION);
		
		Node childNode = null;
		NodeList nodeList = eDeployment.getChildNodes();

		int sum = nodeList.getLength();
		// Children are matched by tag name only; when a tag repeats, the later element replaces
		// the earlier one, so only the last of each kind is kept.
		for (int i = 0; i < sum; i++)
		{
			childNode = nodeList.item(i);
			if (isValidElement(childNode,Handlers.TAG_NAME))
			{
				handlers = new Handlers((Element) childNode);
			}
			else if (isValidElement(childNode, RBAC.TAG_NAME))
			{
				rbac = new RBAC((Element) childNode);
			}
			else if (isValidElement(childNode, "Transports"))
			{
				transports = new Transports((Element) childNode);
			}
			else if (isValidElement(childNode, "TypeMappings"))
			{
				typeMappings = new TypeMappings((Element) childNode);
			}
			else if (isValidElement(childNode, Provider.TAG_NAME))
			{
				provider = new Provider((Element) childNode);
			}
			else if (isValidElement(childNode, Documentation.TAG_NAME))
			{
				// The documentation field is inherited from WSDDElement and shared by every
				// element type in this package.
				this.documentation = new Documentation((Element) childNode);
			}
		}
	}

	/**
	 * Set Service Name
	 * 
	 * @param newServiceName new service name
	 */
	public void setServiceName(String newServiceName)
	{
		this.serviceName = newServiceName;
	}

	/**
	 * Get Service Name
	 * 
	 * @return service name
	 */
	public String getServiceName()
	{
		return this.serviceName;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String Name)
	{
		this.name = Name;
	}

	/**
	 * Set wsdl location
	 * 
	 * @param newWSDLLocation
	 */
	public void setWSDLLocation(String newWSDLLocation)
	{
		this.wsdlLocation = newWSDLLocation;
	}

	/**
	 * Get wsdl location
	 * 
	 * @return wsdl location
	 */
	public String getWSDLLocation()
	{
		return this.wsdlLocation;
	}

	/**
	 * Set a Handlers object
	 * 
	 * @param newHandlers
	 */
	public void setHandlers(Handlers newHandlers)
	{
		this.handlers = newHandlers;
	}

	/**
	 * Get a Handlers object
	 * 
	 * @return handlers
	 */
	public Handlers getHandlers()
	{
		return this.handlers;
	}

	/**
	 * Set a Transports object
	 * 
	 * @param newTransports
	 */
	public void setTransports(Transports newTransports)
	{
		this.transports = newTransports;
	}

	/**
	 * Get a Transports object
	 * 
	 * @return Transports
	 */
	public Transports getTransports()
	{
		return this.transports;
	}

	/**
	 * Set a RBAC object
	 * 
	 * @param newRBAC
	 */
	public void setRBAC(RBAC newRBAC)
	{
		this.rbac = newRBAC;
	}

	/**
	 * Set a Provider object
	 * 
	 * @param newProvider
	 */
	public void setProvider(Provider newProvider)
	{
		this.provider = newProvider;
	}

	/**
	 * Get a Provider object
	 * 
	 * @return provider
	 */
	public Provider getProvider()
	{
		return this.provider;
	}

	/**
	 * Get a RBAC object
	 * 
	 * @return rbac
	 */
	public RBAC getRBAC()
	{
		return this.rbac;
	}

	/**
	 * Set a TypeMappings object
	 * 
	 * @param newTypeMappings
	 */
	public void setTypeMappings(TypeMappings newTypeMappings)
	{
		this.typeMappings = newTypeMappings;
	}

	/**
	 * Get a TypeMappings object
	 * 
	 * @return typeMappings
	 */
	public TypeMappings getTypeMappings()
	{
		return this.typeMappings;
	}

	/**
	 * used to create WSDD document
	 * 
	 * @see WSDDElement#toElement(Document)
	 */
	public Element toElement(Document doc)
	{
		Element result = null;
		if (null != doc)
		{
			// Children are appended in a fixed order: Documentation, Transports, Handlers, RBAC,
			// Provider, TypeMappings. This order can differ from the parsed document, so a round
			// trip may reorder elements.
			result = doc.createElementNS(WSDD_URI, TAG_NAME);
			if (null != this.documentation)
			{
				result.appendChild(this.documentation.toElement(doc));
			}

			if ( null != this.transports) 
			{
				result.appendChild(this.transports.toElement(doc));
			}
			
			if (null != this.handlers)
			{
				result.appendChild(this.handlers.toElement(doc));
			}
			
			if (null != this.rbac)
			{
				result.appendChild(this.rbac.toElement(doc));
			}
			
			if (null != this.provider)
			{
				result.appendChild(this.provider.toElement(doc));
			}
			
			if (null != this.typeMappings)
			{
				result.appendChild(this.typeMappings.toElement(doc));
			}

			if (null != this.serviceName)
			{
				// The attribute namespace comes from the owner document's node, not the WSDD
				// namespace used for the element.
				result.setAttributeNS(doc.getNamespaceURI(),ATTR_SERVICENAME,this.serviceName);
			}
				
			if (null != this.wsdlLocation)
			{
				result.setAttributeNS(doc.getNamespaceURI(),ATTR_WSDLLOCATION,this.wsdlLocation);
			}

			// Declares the WSDD namespace as the default namespace on the element itself, so
			// serialised output binds it with no prefix.
			result.setAttribute("xmlns", WSDD_URI);
		}
		
		return result;
	}

}
