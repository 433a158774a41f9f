package org.beltavex.soap.client;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ServiceException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPHeaderElement;

import org.beltavex.soap.util.i18n.Message;

/**
 * <code>Stub</code>
 * Base class for static stubs. A static stub for a service endpoint interface 
 * <code>EchoIF</code> is a class named <code>EchoIF_Stub</code> that extends this class, 
 * implements <code>EchoIF</code> and offers a public constructor taking a 
 * <code>javax.xml.rpc.Service</code>.
 *
 */
public abstract class Stub implements javax.xml.rpc.Stub {

	/**
	 * Service associated with the Stub
	 */
	protected javax.xml.rpc.Service service = null;

    /**
     * PortName of the Stub 
     */
	protected QName		portName = null;

	/**
	 * hash table for storing the properties name/values
	 */
	protected HashMap   properties = new HashMap(4);

	/**
	 * Call object associated with the Stub
	 */
	protected Call call    = null;
	
    /**
	 * flag for keeping if result has been returned
	 */
	protected boolean isResponse = false;


	/**
	 * Set a property in a stub. 
	 * Valid name and value pairs for required properties are: 
     * Name ("javax.xml.rpc.security.auth.username"), Value (String). 
     * Sets User name for authentication. 
     * Name ("javax.xml.rpc.security.auth.password"), Value (String). 
     * Sets Password for authentication 
     * Name ("javax.xml.rpc.service.endpoint.address"), Value (String). 
     * Sets Address of the Service endpoint for the SOAP provider 
     * Name ("javax.xml.rpc.session.maintain"), Value (Boolean). 
     * Instructs if a SOAP based session should be created or maintained. 
	 *
	 *
	 * @param name          Name of the Property to be set
	 * @param value         Value of the Property to be set
     *
	 * @throws JAXRPCException
	 *
	 */
	public final void _setProperty (final String name, final Object value ) {
		// Only the four standard property names are accepted, each with a fixed value type; any
		// other name throws rather than being stored.
		if ( null == name ) {
			throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropName"));
		}
		if ( null == value ) {
			throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropValue"));
		}
		if ( name.equals("javax.xml.rpc.security.auth.username") ) {
			if (! (value instanceof String) ) {	
				throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropValueType",
									(stringClass==null?(stringClass=Stub.classForName("java.lang.String")):stringClass).getName(),
									value.getClass().getName()));
			}
			properties.put("javax.xml.rpc.security.auth.username",value);
		} else if ( name.equals("javax.xml.rpc.security.auth.password") ) {
			if (! (value instanceof String) ) {	
				throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropValueType", 
				                    (stringClass==null?(stringClass=Stub.classForName("java.lang.String")):stringClass).getName(),
									value.getClass().getName()));
			}
			properties.put("javax.xml.rpc.security.auth.password",value);
		} else if ( name.equals("javax.xml.rpc.service.endpoint.address") ) {
            if (! (value instanceof String) ) {	
				throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropValueType", 
				                    (stringClass==null?(stringClass=Stub.classForName("java.lang.String")):stringClass).getName(),
									value.getClass().getName()));
			}
			properties.put("javax.xml.rpc.service.endpoint.address",value);			
		} else if (name.equals("javax.xml.rpc.session.maintain")) {
			if (! (value instanceof Boolean) ) {	
				throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropValueType", 
				                    (booleanClass==null?(booleanClass=Stub.classForName("java.lang.Boolean")):booleanClass).getName(),
									value.getClass().getName()));
			}
			properties.put("javax.xml.rpc.session.maintain", value);
		} else {
            throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_unsupportedProp"));			
		}
    }

	/**
	 * Gets a property value from the underlying 
	 * Stub. 
     *
	 * @param name - Name of the property
     *
	 * @return object Returns the value of the property. 
     *
	 * @throws JAXRPCException
	 */
	
	public final Object _getProperty(final String name ) {
		if ( null == name ) {
			throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropName"));
		}
		// Returns null both for an unknown name and for a property never set.
		return properties.get(name);
	} 

	/**
	 * get property names
     *
	 * @return Iterator - properties name list
     *
	 */	
	public final Iterator _getPropertyNames() {
		return  properties.keySet().iterator();
	}
	
	
    /** 
     * getResponseHeaders
     *
     * @return SOAPHeaderElement[] - response headers 
     * from a SOAP response
     *
    */
    public SOAPHeaderElement[] getResponseHeaders( ) {
	    
        // With no Call yet, an empty array is returned instead of null.
        if(null == call) 
            return new SOAPHeaderElement[0];
        
        SOAPHeaderElement[] headerEles = null;
      
        // This may still be null if the Call has no response headers.
        headerEles = call.getResponseHeaders();
    
        return headerEles;
        
    }

    /**
     * Add a SOAP header to the SOAP request of a remote 
     * procedure call. If a response has already been received, 
     * the call is recycled first.
     *
     * @param header  header to be added to the SOAP request
     *
     * @throws ServiceException
     */
 
	public void addRequestHeader(final SOAPHeaderElement header) throws ServiceException {
        if(null == header) {
            throw new JAXRPCException(Message.getMessage("ERR_Stub_nullPoint", "Header"));
        }
        if(null == call) {
            call = createCall();
        }

        //if a new call invokation
        if(isResponse) {
            // Must run before isResponse is cleared, because recycle throws when call is null.
            recycle();
            isResponse = false;
        }
        
        call.addRequestHeader(header);
    }

    /** 
     * getResponseAttachments
     *
     * @return <code>AttachmentPart</code> - response attachments 
     * from a SOAP response
     */
	public AttachmentPart[] getResponseAttachments() {
        AttachmentPart[] attachs = null;
		
		// With no Call yet, an empty array is returned instead of null.
		if(null == call) 
			return new AttachmentPart[0];

		attachs = call.getResponseAttachments();

        return attachs;
	}

   
    /**
     * Add a SOAP request attachment
     * 
     *
     * @param attchmentPart  request attachment
     *
     * @throws ServiceException
     */

	public void addRequestAttachmentPart(final AttachmentPart attchmentPart) throws ServiceException {
		if(null == attchmentPart) {
			throw new JAXRPCException(Message.getMessage("ERR_Stub_nullPoint", "Attachmentpart"));
		}

		if(null == call) {
			call = createCall();
		}

		//if a new call invokation
		if(isResponse) {
			recycle();
			isResponse = false;
		}
		
		call.addRequestAttachmentPart(attchmentPart);
	}


    /**
  	 * setPortName
     *
	 * @param name - portName
     *
	 */
	public final void setPortName(final QName name) {
		portName = name;
	}


    /**
     * getPortName
     *
	 * @return PortName
     *
	 */
	public final QName getPortName() {
		return portName;
	}

    /**
     * Resets a Call. All the Call states are cleared, so 
     * the call can be used for a new invocation.
     *
	 * @throws JAXRPCException
     *
     */
	public final void recycle() {
		// Throws if no Call has been created yet; callers in this class create one first.
		if ( null == call )
			throw new JAXRPCException(Message.getMessage("ERR_Stub_invalidMethodCall"));
		call.recycle();
	}
        
    /** 
     * Creates a new call object based on this stub
	 * Call is finally assigned properties based on Call
	 * methodology as follows. 
	 * 1. port type name is assigned from the portName set in stub 
	 * 2. Properties are assigned as follows
	 * 		protertyName - User name for user authentication, 
	 *						value - String
     * 		properteyName - Password for user authentication
	 * 						value - String 
     * 		properteyName - Address of the Service endpoint for the SOAP provider 
     * 						value - String 
     * 		properteyName - Instructs if a SOAP based session should be
	 * 						created or maintained 
	 * 						value - Boolean. 
     *          
     * 
	 * @throws ServiceException 
     *
	 */

	protected final Call createCall() throws ServiceException {
		// One Call is reused for the stub's lifetime. Properties set after it exists are not
		// copied to it, because copying happens only when it is first created.
		if (call != null) {
			
			if (isResponse) {
				recycle();
				isResponse = false;
			}
			
			
			return call;
		}
		
		Call _call = null;
		if(null == service){			
			javax.xml.rpc.ServiceFactory factory =  ServiceFactory.newInstance();
			// Without a Service, a default one is made with an empty service name and no WSDL.
			service = factory.createService(new QName(""));
		}
		try {
			// This only succeeds if the Service returns this package's Call; a different
			// implementation is wrapped as a ServiceException.
			_call = (Call)service.createCall();
        } catch (ClassCastException e) {
            throw new ServiceException(e);
        }
        
		if ( null != _getProperty("javax.xml.rpc.service.endpoint.address")) {

			// The endpoint address goes to the dedicated setter, so the loop below skips it
			// instead of passing it to setProperty.
			_call.setTargetEndpointAddress(_getProperty("javax.xml.rpc.service.endpoint.address").toString());
		}
		if (null != portName) {
			// The stub's port name is set as the Call's port type name.
			_call.setPortTypeName(portName);
		}

		if( 0 != properties.size() ) {
			Iterator ite =  properties.keySet().iterator();
			int size = properties.size();
			// The loop runs exactly size times over keySet, which stays valid because the map is
			// not changed while iterating.
			for (int i = 0; i < size; i++) {

				String name = (String)ite.next();
				if ( !name.equals("javax.xml.rpc.service.endpoint.address")) {
					Object value = properties.get(name);
					_call.setProperty(name,value);
				}
			}
		}
		
		call = _call;
		return _call;
	}

	static Class stringClass;
	static Class booleanClass;
	static Class classForName(String className) {
	    try {
	         return Class.forName(className);
	    }    catch (ClassNotFoundException e)    { throw new NoClassDefFoundError(e.getMessage()); }
    } 
}
