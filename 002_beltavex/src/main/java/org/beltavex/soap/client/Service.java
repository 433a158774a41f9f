package org.beltavex.soap.client;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

import org.beltavex.soap.client.handler.HandlerRegistry;
import org.beltavex.soap.encoding.TypeMappingRegistryImpl;
import org.beltavex.soap.util.i18n.Message;
import org.xml.sax.InputSource;

/**
 * <code>Service</code> implements <code>javax.xml.rpc.Service</code> interface
 * used to dispatch <code>javax.xml.rpc.Call</code>.
 * <p>The underlying class needed by <code>Service</code> is as following:
 * <p><li><strong>Call </strong> A single invocation of a remote subroutine or function on a Service. 
 * <li><strong>HandlerRegistry </strong> The registry of handlers for a service. 
 * <p>There are two ways to use the constructor:
 * (a) a service name; 
 * (b) 2 parameters: WSDL URL, service name.
 *
 */

public class Service implements javax.xml.rpc.Service {

    /**
     * Set only by the constructors; null after the no-argument constructor, so getServiceName can
     * then return null.
     */
    private QName            serviceName    = null;
    /** 
     * service's wsdl URL */
    private URL              wsdlLocation   = null;

    /**
     * Stays null unless the WSDL constructor ran and the document defines a service named
     * serviceName; getPort, getPorts and getCalls rely on it being set.
     */
    private javax.wsdl.Service bindingService = null;
	
	/**
	 * Each Service owns its own registry; setTypeMapping registers into this instance only.
	 */
	private TypeMappingRegistry	   typeMapReg = new TypeMappingRegistryImpl();
    private	javax.xml.rpc.handler.HandlerRegistry handlReg = new HandlerRegistry();
	/**
	 * Parsed WSDL definition; null when no WSDL URL was given, in which case createCall with a
	 * String operation name uses an empty namespace.
	 */
	private Definition	def		   = null;

    /**
     * default constructor
     */
	protected Service () {}

    /**
     * Constructs a new <code>Service</code> object. 
     * <p/><code>serviceName</code> is the fully qualified name of the 
	 * <code>javax.xml.rpc.Service</code>.
     */
    protected Service (QName serviceName) throws ServiceException {
        
        if(null == serviceName) {
            throw new ServiceException(Message.getMessage("ERR_Service_noServiceName"));
        }

        this.serviceName = serviceName;
    }
    
    
    /**
     * Constructs a new <code>Service</code> object. 
     * <p/><code>wsdlDocLocation</code> is the URL for the WSDL document 
     * location for the service
	 * <p/><code>serviceName</code> is the fully qualified name of the 
	 * <code>javax.xml.rpc.Service</code>.
     */
    protected Service (final URL wsdlDocLocation, final QName serviceName) throws ServiceException {
        
		// Checked before serviceName, so a call with both arguments null reports the missing WSDL.
		if(null == wsdlDocLocation) {
			throw new ServiceException(Message.getMessage("ERR_Service_noWSDL"));
		}

        if(null == serviceName) {
            throw new ServiceException(Message.getMessage("ERR_Service_noServiceName"));
        }
		
        this.serviceName  = serviceName;
           
        this.wsdlLocation = wsdlDocLocation;
		
        InputStream is = null;
        try {
			is = wsdlLocation.openStream();
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			// The WSDL's own URL is passed as the base URI, so relative imports inside the WSDL
			// resolve against that document location.
			def = reader.readWSDL(wsdlLocation.toString(), new InputSource(is));
			// Returns null when the WSDL has no service with this exact QName; that is not
			// reported here but later as ERR_Service_noBindingService.
			bindingService = def.getService(this.serviceName);
        } catch (WSDLException e) {
            throw new ServiceException(e);
        } catch (IOException e) {
            throw new ServiceException(e);
        } finally    {
            if(null != is) {
                try {
                    is.close();					
                } catch (IOException ex) {
                    throw new ServiceException(ex);
                }
            }
        }

    }
	

	/**
	 * Every overload funnels through here, so a Call always holds a reference to this Service.
	 */
	public final javax.xml.rpc.Call createCall() throws ServiceException {
		return new Call(this); 
	}


    /**
     * Creates an instance of <code>Call</code>.
     * This is commonly used to create an instance of 
     * <code>Call</code> for a port to be invoked 
     * dynamically.
     *
     * @param port QName for the port to create a call for 
     *
     * @return <code>javax.xml.rpc.Call</code> 
     *
     * @throws ServiceException JAX-RPC 1.0 Spec defines the exception messages to be 
	 *			               encapsulated in JAX-RPC runtime exceptions. 
     */
    public final javax.xml.rpc.Call createCall( final QName port ) throws ServiceException {
		// The cast holds because createCall() always returns this package's Call.
		Call call = (Call) createCall();
		if( port !=null ) {
			call.setPortName(port);
		}
		return call;
    }

    /**
     * Creates an instance of <code>Call</code>.
     * This is commonly used to create an instance of 
     * <code>Call</code> for a port to be invoked 
     * dynamically.  
     *
     * @param port QName for the port to create a call for 
     * @param operationName QName of an operation to set on the Call
     *
     * @return <code>javax.xml.rpc.Call</code> 
     *
     * @throws ServiceException
     */
    public final javax.xml.rpc.Call createCall( final QName port, final QName operationName ) throws ServiceException {
        Call call = (Call) createCall();
		if( port != null ) {
			call.setPortName(port);
		}
		if (operationName != null) {
			call.setOperationName(operationName);
		}
		return call;
    }

    /**
     * Creates an instance of <code>Call</code>.
     * This is commonly used to create an instance of 
     * <code>Call</code> for a port/operation to be invoked dynamically. 
     *
     * @param portName QName for the port to create a call for
     * @param operationName name of an operation to set on the Call
     *
     * @return <code>javax.xml.rpc.Call</code> 
     *
     * @throws ServiceException
     */
    public final javax.xml.rpc.Call createCall( final QName portName, final String operationName ) throws ServiceException {
		// Both names are required here, unlike the QName overload, which accepts nulls and just
		// leaves the call unset.
		if(null != portName && null != operationName) {
			String targetNS = "";
			if (null != def) {
				// The operation is qualified with the WSDL target namespace; for example "echo"
				// against target namespace "urn:x" becomes {urn:x}echo.
				targetNS = def.getTargetNamespace();
			}
			QName opeName = new QName(targetNS, operationName);

			return createCall( portName, opeName );
		} else {
			throw new ServiceException(Message.getMessage("ERR_Service_nullPortOrOpeName"));
		}
    }

    /**
     * For Invoking stub 
     *
     * @param portName QName for the port to obtain the stub on
     * @param serviceEndpointInterface interface that the returned stub implements
     *
     * @return <code>java.rmi.Remote</code> Port object
     *
     * @throws ServiceException
     */
    
    public final Remote getPort( final QName portName, final Class serviceEndpointInterface ) throws  ServiceException{
        Remote ret = null;
		if( null == portName){
			throw new ServiceException(Message.getMessage("ERR_Service_nullPortName"));
        }
        if( null == serviceEndpointInterface) {
            throw new ServiceException(Message.getMessage("ERR_Service_noServiceInterface"));
        }
		
		if(null == bindingService) {
			throw new ServiceException(Message.getMessage("ERR_Service_noBindingService"));
		}
		
		// Ports are looked up by local part only; the port QName's namespace is ignored.
		if(null == bindingService.getPort(portName.getLocalPart())) {
			throw new ServiceException(Message.getMessage("ERR_Service_noPort"));
		}
		
		String serviceEndpointAdd = null;
		
		Port tmpPort = bindingService.getPort(portName.getLocalPart());
		List  portList = tmpPort.getExtensibilityElements();
		
		if(null == portList) {
			throw new ServiceException(Message.getMessage("ERR_Call_noPortListErr"));
		}
		
		// Only the first SOAPAddress counts; if the port has none, the endpoint address stays
		// null.
		int size = portList.size();
		for(int i = 0; i < size ; i++) {
			Object tmpObject = portList.get(i);
			if(tmpObject instanceof SOAPAddress) {
				serviceEndpointAdd = ((SOAPAddress)tmpObject).getLocationURI();
				break;
			}
		}

		//try to find out whether a stub can service serviceEndpointInterface
		ret = getStub(portName, serviceEndpointInterface);
        if( null == ret ) {		
			ret = getDynamicProxy(serviceEndpointAdd,portName, serviceEndpointInterface);
		} else {
		
			((Stub)ret)._setProperty("javax.xml.rpc.service.endpoint.address",serviceEndpointAdd);
			
		}
			
        return ret;
    }


      /**
     * The getPort method returns a stub. The stub implements the specified 
     * service endpoint interface.
     *
     * @param serviceEndpointInterface interface that the returned stub must 
     *		implements. 
     * @return java.rmi.Remote
     *			
     * @throws javax.xml.rpc.ServiceException If this Service class does not support the 
     *    				functionality represented by the serviceEndpointInterface 			parameter or if there is an 
     *					error in creation of the stub. 
     */
    public final Remote getPort( final Class serviceEndpointInterface ) throws ServiceException {
		
		if( null == serviceEndpointInterface) {
            throw new ServiceException(Message.getMessage("ERR_Service_noServiceInterface"));
        }
		Remote ret = null;
		
		QName portName = null;
		if(null != bindingService) {

			Map ports = bindingService.getPorts();
			// If the service has no ports, portName stays null and the nested getPort call throws
			// ERR_Service_nullPortName.
			if(0 != ports.size()) {
				// prefer the port named after the endpoint interface, otherwise take any port
				String className = serviceEndpointInterface.getName();
				int index = -1;
				// Only the simple class name is matched; for example com.x.EchoIF is looked up as
				// port "EchoIF".
				index = className.lastIndexOf(".");
				if(-1 != index) {
					className = className.substring(index + 1, className.length());
				}
				Port port = (Port)ports.get(className);
				if(null != port) {
					portName = new QName("", port.getName());
				} else {
					// When no port matches, the first port in the map's iteration order is used,
					// so which port is picked depends on that map.
					portName = new QName("", ((Port) ports.values().iterator().next()).getName());
				}
			}
			ret = getPort(portName, serviceEndpointInterface);
 
		} else {
			throw new ServiceException(Message.getMessage("ERR_Service_noBindingService"));
		}
		
		return ret;
    }


    /**
     * Creates a call for every operation of the binding of the given port.
     *
     * @param portName QName for the port to create the calls for
     * @return <code>javax.xml.rpc.Call</code> array, one per binding operation
     * @throws ServiceException
     */
 
	
	public final javax.xml.rpc.Call[] getCalls(final QName portName) 
		throws ServiceException {
		if ( null == portName) {
			throw new ServiceException(Message.getMessage("ERR_Service_nullPortName"));
		}
		
		// This dereferences bindingService with no null check, unlike getPort and getPorts.
		Port port = bindingService.getPort(portName.getLocalPart());
		
		if (null == port) {
			throw new ServiceException(Message.getMessage("ERR_Service_noWSDLInfo"));
		}
		
		Binding	binding = port.getBinding();		

		if (null == binding) {
			throw new ServiceException(Message.getMessage("ERR_Service_noWSDLInfo"));
		}
		
		List	operationList=binding.getBindingOperations();

		int size = operationList.size();
		javax.xml.rpc.Call[] calls = new javax.xml.rpc.Call[size];
		
		List  tmpVector = new Vector(size);
		javax.xml.rpc.Call call;
		for (int i = 0; i < size; i++) {
		
			BindingOperation oper = (BindingOperation) operationList.get(i);
		
			// Each call gets its operation name through the String overload, so it is qualified
			// with the WSDL target namespace.
			call = createCall(portName, oper.getName());
			tmpVector.add(call);
		}
		
		// The array is pre-sized to the operation count, so toArray fills it in place in binding
		// order.
		tmpVector.toArray(calls);
		
		return calls;		
	}

    /** 
     * getServiceName
     * 
     * @return QName serviceName. Returns the name of the 
	 *			 service associated with this Service class
     * */
    public final QName getServiceName() {
        return serviceName;
    }
            

    /**
     * getPorts 
     * From javax.xml.rpc.service interface - getPorts
     *
     * @return Iterator - for Qname port list 
     * @throws ServiceException
     */
    public final Iterator getPorts() throws ServiceException {
        if( null == bindingService ) {
            throw new ServiceException(Message.getMessage("ERR_Service_noBindingService"));
        }

		Iterator portNames = bindingService.getPorts().keySet().iterator();

		if(null == portNames) {
			return null;
		}
		List 	ret = new ArrayList(bindingService.getPorts().size());
		while(portNames.hasNext()) {
	
			// Each port name becomes a QName with an empty namespace, since the WSDL port map is
			// keyed by local name.
			ret.add(new QName((String)portNames.next()));

		}
		
        return ret.iterator();
    }


    /** 
     * getWSDLDocumentLocation
     * 
     * @return URL of WSDL location
     * */
    public final URL getWSDLDocumentLocation() {
        return wsdlLocation;
    }
    

    /** getTypeMappingRegistry
     *  From javax.xml.rpc.Service - the registry of type mappings for a service. 
     */     
    public final TypeMappingRegistry getTypeMappingRegistry()    {
        return typeMapReg;
    }


    /** getHandlerRegistry
     *  From javax.xml.rpc.Service - the registry of handlers for a service. 
     */     
    public final javax.xml.rpc.handler.HandlerRegistry getHandlerRegistry() {
        return handlReg;
    }

	
	/**
	 * getDefinition
     * @return WSDL definition object
	 */
	public final Definition getDefinition()  {
		return def;
	}
    

    /**
     * Method setTypeMapping
     *
     * @param encodingStyleURI String 
	 * @param value	TypeMapping
     *
     * @throws ServiceException
     *
     */
    public void setTypeMapping (
			final String		encodingStyleURI,
			final TypeMapping	value ) throws ServiceException {
		
		if (null == encodingStyleURI) {
			throw new ServiceException(Message.getMessage("ERR_Service_nullEncStyle"));
		}
		
		if (null == value) {
			throw new ServiceException(Message.getMessage("ERR_Service_nullTypeMapping"));
		}

		typeMapReg.register(encodingStyleURI, (TypeMapping)value);		
	}
  

	/**
	 *	@return javax.wsdl.Service
	 */
	public final javax.wsdl.Service getBindingService() {
		return bindingService;
	}


	/**
	 * internal method
	 * Creates a dynamic proxy for the service endpoint interface
	 * 
	 * @param serviceEndpointAdd endpoint address of the port, may be null
	 * @param portName QName for the port to obtain the proxy on
     * @param serviceEndpointInterface interface that the returned proxy implements
	 * 	
	 */
	protected final Remote getDynamicProxy(String serviceEndpointAdd, final QName portName, final Class serviceEndpointInterface) throws ServiceException {
        
		Remote ret = null;
        
		// A JDK dynamic proxy can only implement interfaces, so classes are rejected before any
		// Call is created.
		if( !serviceEndpointInterface.isInterface()) {
			throw new ServiceException(Message.getMessage("ERR_Service_invalidClassSet", serviceEndpointInterface.getName()));
		  }
        // The interface must extend java.rmi.Remote, because the proxy is returned as Remote. The
        // Class object is cached in a static field on first use.
        if( !(remoteClass==null?(remoteClass=Service.classForName("java.rmi.Remote")):remoteClass).isAssignableFrom(serviceEndpointInterface) )    {
            throw new ServiceException(Message.getMessage("ERR_Service_invalidClassExtention", serviceEndpointInterface.getName()));
          }
		
        Call  call = null;
		
		if(null == portName ) {
			call = (Call)createCall();
		} else {
			call = (Call)createCall(portName);
		}
		
        if(null != serviceEndpointAdd) {
            call.setTargetEndpointAddress(serviceEndpointAdd);
        }
		ClientProxy handler = new ClientProxy(call);
		
		// The proxy is defined in the thread context class loader, which must be able to see both
		// javax.xml.rpc.Stub and the endpoint interface.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		ret = (Remote) Proxy.newProxyInstance(
			loader, 
			new Class[] {		
				(
					stubInterfaceClass==null
						?(stubInterfaceClass=Service.classForName("javax.xml.rpc.Stub"))
						:stubInterfaceClass
				), 
				serviceEndpointInterface
			}, 
			handler
		);
	
		return ret;
        
	}
    
	
	/**
	 * get stub through static way
	 * @param portName service port QName.
	 * @param serviceEndpointInterface Class of service endpoint
	 * @return the stub, or null if none is available
	 */
	protected final Remote getStub (QName portName, Class serviceEndpointInterface) {
		try {
			String interfaceName = serviceEndpointInterface.getName();
			Class stubClass = null;
			int	index = -1;
			index = interfaceName.lastIndexOf(".");
			if (-1 != index)
				interfaceName = interfaceName.substring(index + 1, interfaceName.length());
			
			// The stub class is looked up by its simple name plus "_Stub" with no package, so only
			// a stub class in the default package is ever found.
			stubClass = Class.forName(new StringBuffer().append(interfaceName).append('_').append("Stub").toString());
			if (!serviceEndpointInterface.isAssignableFrom(stubClass)) 
				return null;

			// The stub must declare a public constructor taking exactly javax.xml.rpc.Service;
			// getConstructor throws rather than returning null, and that exception lands in the
			// catch.
			Class formalArgs [] = new Class[] {(serviceClass==null?(serviceClass=Service.classForName("javax.xml.rpc.Service")):serviceClass)};	
			Object actualArgs[] = new Object [] {this};
			Constructor ctor = null;

			ctor = stubClass.getConstructor(formalArgs);

			if (null == ctor)
				return null;	

			Stub stub = null;
			stub = (Stub)ctor.newInstance(actualArgs);

            stub.setPortName(portName);

			return (Remote)stub;

		} catch (Exception e) {
			
			return null;
		}
		
	}
	static Class remoteClass;
    static Class stubInterfaceClass;
    static Class serviceClass;
	/**
	 * Resolves a class by name for the lazily cached statics; a missing class is rethrown as
	 * NoClassDefFoundError.
	 */
	static Class classForName(String className) {
	    try {
	         return Class.forName(className);
	    }    catch (ClassNotFoundException e)    { throw new NoClassDefFoundError(e.getMessage()); }
    } 
}
