package org.beltavex.soap.client;

import java.net.URL;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.beltavex.soap.util.i18n.Message;

/**
 * <code>ServiceFactory</code> is a factory class to create instances of 
 * <code>javax.xml.rpc.Service</code>.
 * 
 */
public class ServiceFactory extends javax.xml.rpc.ServiceFactory {
	
	/**
	 * From javax.xml.rpc.ServiceFactory - 
	 * a factory method to create <code>javax.xml.rpc.Service</code>
	 * <p/><code>serviceInterface</code> is of a type subclassing 
	 * <code>javax.xml.rpc.Service</code>.
	 *
	 * @param serviceInterface	Class
	 * @throws  ServiceException
     *
	 * @return Service javax.xml.rpc.Service 
	 */
	public javax.xml.rpc.Service loadService (
			    		final Class serviceInterface) throws ServiceException {
		// Only createService is supported; every loadService variant throws an unchecked
		// UnsupportedOperationException, not a ServiceException.
		throw new UnsupportedOperationException(Message.getMessage("ERR_SF_MethodNotSupported"));
	}
	/**
	 * From javax.xml.rpc.ServiceFactory - 
	 * a factory method to create <code>javax.xml.rpc.Service</code>
	 * <p/><code>wsdlDocumentLocation</code> is the URI of the 
	 * WSDL file which describes the service (optional).
	 * <p/><code>serviceInterface</code> is of a type subclassing 
	 * <code>javax.xml.rpc.Service</code>.
     * <p/><code>properties</code> is a list of properties describing how to 
	 * handle some JAX-RPC specific features of the service (optional).
	 *
	 * @param wsdlDocumentLocation	URL
	 * @param serviceInterface	Class
	 * @param properties	Properties
	 * @throws  ServiceException
	 * @return Service  javax.xml.rpc.Service 
	 */
	public javax.xml.rpc.Service loadService (
				    	final URL wsdlDocumentLocation, 
						final Class serviceInterface, 
						final Properties properties) throws ServiceException {
		throw new UnsupportedOperationException(Message.getMessage("ERR_SF_MethodNotSupported"));
	}
	
	/**
	 * From javax.xml.rpc.ServiceFactory - 
	 * a factory method to create <code>javax.xml.rpc.Service</code>
	 * <p/><code>wsdlDocumentLocation</code> is the URI of the WSDL file
	 *  which describes the service (optional).
	 * <p/><code>serviceName</code> is the qualifed name of the 
	 * <code>javax.xml.rpc.Service</code>.
     *  <p/><code>properties</code> is a list of properties describing how to 
	 * handle some JAX-RPC specific features of the service (optional).
	 *
	 * @param wsdlDocumentLocation	URL
	 * @param serviceName		QName
	 * @param properties	Properties
	 * @throws  ServiceException
	 * @return Service
	 */	
	public javax.xml.rpc.Service loadService (
						    final URL wsdlDocumentLocation, 
						    final QName serviceName, 
						    final Properties properties) throws ServiceException {
		throw new UnsupportedOperationException(Message.getMessage("ERR_SF_MethodNotSupported"));

	}

    /**
     * Creates an instance of <code>Service</code>. 
     *
     * @param serviceName  QName is the fully qualified name of the 
     *                     <code>javax.xml.rpc.Service</code>.
     * @return javax.xml.rpc.Service
     * @throws ServiceException
     */
	public javax.xml.rpc.Service createService(final QName serviceName) throws ServiceException {
			
		// Rejected here with the factory's own message, before Service's constructor applies its
		// own null check.
		if(null == serviceName) {
			throw new ServiceException(Message.getMessage("ERR_SF_NoServiceName"));
		}
		
		return new Service(serviceName);
	}
    
    /**
     * Creates an instance of <code>Service</code>. 
     *
     * @param wsdlDocumentLocation   URL is the URL for the WSDL document 
     *                               location for the service. 
     * @param serviceName  QName is the fully qualified name of the 
     *                     <code>javax.xml.rpc.Service</code>.
     * @return javax.xml.rpc.Service
     * @throws ServiceException
     */
    public javax.xml.rpc.Service createService (
            final URL      wsdlDocumentLocation, 
            final QName    serviceName          ) throws ServiceException    {
            
        // A null WSDL URL is not checked here; the Service constructor rejects it with
        // ERR_Service_noWSDL.
        if(null==serviceName)    throw new ServiceException(Message.getMessage("ERR_SF_NoServiceName"));
        
        // The WSDL is fetched and parsed right away, so I/O and parse errors surface from this
        // call as ServiceException.
        return new Service(wsdlDocumentLocation, serviceName);
    }
	
}
