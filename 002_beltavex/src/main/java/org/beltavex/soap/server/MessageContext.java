package org.beltavex.soap.server;

import java.util.HashMap;

import javax.security.auth.Subject;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.util.i18n.Message;

/**
 * This class holds the information of a request message sent to an invoked WSO,
 * and manages its properties.
 */
public class MessageContext
{
	private String mTransportProtocol = null;
	private BindingOperation mBindingOperation = null;
	private HashMap mPropertyTable = null; 
	private SOAPMessage mRequestMessage = null;
	private SOAPMessage mResponseMessage = null;
	private String mTransportUserName = null; 
	private Subject mUserSubject = null;
	private MimeHeaders  requestMimeHeaders = null;
	private WebServiceObject  wso = null;


	/**
	 * Default constructor.
	 *
	 */
	public MessageContext() 
	{

	}

	/**
	 * Create a MessageContext for specified WSO.
	 * 
	 * @param newWSO - A <code>WebServiceObject</code> instance
	 */
	public MessageContext(WebServiceObject newWSO) 
	{
		// The WSO may stay null; the getters that read through it then return null instead of
		// throwing.
		wso = newWSO;
	}

	/**
	 * Life cycle method: set WebServicesObject for this context.
	 * 
	 * @param newWSO	the WebServicesObject instance
	 */
	protected void setWebServiceObject(WebServiceObject newWSO)
	{
		// Protected so only the engine side rebinds a context to another WSO, letting one context
		// object be reused across requests.
		wso = newWSO;
	}

	/**
	 * reset all state of this context, including its properties and WSO
	 */
	public void clear()
	{
		mTransportProtocol = null;
		mBindingOperation = null;
		mRequestMessage = null;
		mResponseMessage = null;
		mTransportUserName = null; 
		mUserSubject = null;
		if (null != mPropertyTable){
			// The table is emptied before the reference is dropped, so any holder of the old map
			// also sees it cleared.
			mPropertyTable.clear();
		}
		// After clear() the table is recreated lazily by the next setProperty call.
		mPropertyTable = null;
		requestMimeHeaders = null;
		wso = null;
	}
  
	/**
	 * get transport protocol user is using
	 * 
	 * @return String
	 */
	public String getTransportProtocol()
	{
		return mTransportProtocol;
	}

	/**
		 * get binding operation 
		 * 
		 * @return BindingOperation instance
		 */
	public BindingOperation getBindingOperation()
	{
		return mBindingOperation;
	}

	/**
	 * get the MIME headers of HTTP request
	 * 
	 * @return MimeHeaders	
	 */
	public MimeHeaders getMimeHeaders() {
		return requestMimeHeaders;
	}

	/**
	 * retrieves the value of a property 
	 * 
	 * @param name - the property name
	 * @return Object
	 */
	public Object getProperty( String name)
	{
		// A null name or a context with no properties yet both give null, the same as an unknown
		// name.
		if( (null != name) && (null != mPropertyTable) ){
			return mPropertyTable.get(name);
		}else{
			return null;
		}
	}
  
	/**
	 * get SOAP request message
	 *  
	 * @return SOAPMessage
	 */
	public SOAPMessage getRequestMessage()
	{
		return mRequestMessage;
	}

	/**
	 * get SOAP response message
	 * 
	 * @return SOAPMessage
	 */
	public SOAPMessage getResponseMessage()
	{
		return mResponseMessage;
	}

	/**
	 * get the user name which is passed to web service using user-password authentication
	 * 
	 * @return String
	 */
	public String getTransportUserName()
	{
		return mTransportUserName;
	}

	/**
	 * get the Type Mapping Registry
	 * 
	 * @return TypeMappingRegistry
	 */
	public TypeMappingRegistry getTypeMappingRegistry() 
	{
		// Type mappings belong to the WSO, not the context, so they change whenever
		// setWebServiceObject rebinds it.
		if( null != wso ){
			return wso.getTypeMappingRegistry();
		}else{
			return null;
		}
	}

	/**
	 * get the subject which is passed to Web service
	 * 
	 * @return Subject
	 */
	public Subject getUserSubject()
	{
		return mUserSubject;
	}

	/**
	 * get the name of web service
	 * 
	 * @return String
	 */
	public String getWebServiceName() 
	{
		if( null != wso ){
			return wso.getServiceName();
		}else{
			return null;
		}
	}

	/**
	 * get the working directory path of specified web service
	 * 
	 * @return String
	 */
	public String getWorkingPath() 
	{
		// Each WSO has its own working directory; null when no WSO is bound.
		if( null != wso ){
			return wso.getWorkingPath();
		}else{
			return null;
		}
	}

	/**
	 * get the WSDL definition object of specified web service
	 * 
	 * @return Definition
	 */
	public Definition getWSDLDefinition()
	{
		if( null != wso ){
			return wso.getWSDLDefinition();
		}else{
			return null;
		}
	}

	/**
	 * set transport protocol user is using
	 * 
	 * @param transportProtocol	transport protocol is used
	 */
	public void setTransportProtocol(String transportProtocol)
	{
		mTransportProtocol = transportProtocol;
	}

	/**
	 * set binding operation
	 * 
	 * @param newBindingOperation	BindingOperation  
	 */
	public void setBindingOperation(BindingOperation newBindingOperation)
	{
		mBindingOperation = newBindingOperation;
	}

	/**
	 * set the MIME headers of HTTP request
	 *  
	 * @param newRequestMimeHeaders	MimeHeaders
	 */
	public void  setMimeHeaders(MimeHeaders  newRequestMimeHeaders){
		requestMimeHeaders = newRequestMimeHeaders;
	}

	/**
	 * set a property by name
	 * 
	 * @param name	Property name
	 * @param value	Property value
	 */
	public void setProperty(String name, Object value)
	{
		// Null names and null values are rejected, so a null result from getProperty always means
		// the property is absent.
		if( (null != name) && (null != value) ){
			if( null == mPropertyTable ){
				// Created on first use so contexts that never set properties carry no map.
				mPropertyTable = new HashMap();
			}
			// An existing property with the same name is replaced.
			mPropertyTable.put(name, value);
		}else{
			// Thrown for either a null name or a null value; the map is left unchanged.
			throw new IllegalArgumentException(Message.getMessage("invalidPropety"));
		}
	}

	/**
	 * Sets the SOAP request message contained in this MessageContext.
	 * 
	 * @param reqMsg	The SOAP message to be processed
	 */
	public void setRequestMessage(SOAPMessage reqMsg)
	{
		mRequestMessage = reqMsg;
	}

	/**
	 * Sets the SOAP response message contained in this MessageContext.
	 * 
	 * @param respMsg	The SOAP message after process
	 */
	public void setResponseMessage(SOAPMessage respMsg)
	{
		mResponseMessage = respMsg;
	}

	/**
	 * Sets the user name which is passed to web service using user-password authentication
	 * 
	 * @param sUserName
	 */
	public void setTransportUserName(String sUserName) 
	{
		mTransportUserName = sUserName;
	}

	/**
	 * Sets the subject which is passed to web service 
	 * 
	 * @param userSubject	Subject
	 * @see javax.security.auth.Subject
	 */
	public void setUserSubject( Subject userSubject)
	{
		mUserSubject = userSubject;
	}
}
