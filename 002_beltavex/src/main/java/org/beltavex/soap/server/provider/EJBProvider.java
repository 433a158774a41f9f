/*
 * Serves SOAP RPC requests by calling an EJB. init reads the JNDI name, home interface class name,
 * initial context factory and provider URL from the deployment descriptor, and doRPCProcess uses
 * them to look up the home, create a bean, invoke the requested method and build the response. A
 * TypeMappingHandler built from the message context and the bean's runtime class turns the request
 * into arguments, supplies the method, and then writes the result into a fresh response message.
 * init must run before doRPCProcess, because the lookup reads the fields that init sets.
 */
package org.beltavex.soap.server.provider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.util.SOAPUtils;
import org.beltavex.soap.util.i18n.Message;

/**
 * An EJB provider implementation.
 */
public class EJBProvider extends Provider {
	private MessageFactory mMessageFactory = null;
    /**
     * Set once by init and read on every request.
     */
    private String jndiName;
    private String homeName;
    private String icf;
    private String pURL;
    
    public EJBProvider() {
    	mMessageFactory = SOAPUtils.MESSAGEFACTORY_INSTANCE;
    }
    public void init(org.beltavex.soap.wsdd.Provider wsddProvider) throws ProviderException {
    	jndiName = wsddProvider.getParameter("").getValue();
    	homeName = wsddProvider.getParameter("HomeName").getValue();
    	icf = wsddProvider.getParameter("INITIAL_CONTEXT_FACTORY").getValue();
    	pURL = wsddProvider.getParameter("PROVIDER_URL").getValue();
    }

    protected void doDocumentProcess(MessageContext msgContext)
        throws ProviderException, ServiceImplementationException {
    }

    protected void doRPCProcess(MessageContext msgContext)
        throws ProviderException, ServiceImplementationException {
    	try {
    		TypeMappingHandler typeMappingHandler = null;
    		Object returnObject = null;
    		Class returnType = null;
    		Object[] parameters = null;
    		try {
    			Properties properties = new Properties();
				// These are the standard JNDI property keys behind Context.INITIAL_CONTEXT_FACTORY
				// and Context.PROVIDER_URL.
				properties.put("java.naming.factory.initial", icf);
				properties.put("java.naming.provider.url", pURL);
				InitialContext initialContext = new InitialContext(properties);
				Object ref = initialContext.lookup(jndiName);
				initialContext.close();
			    
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
				// The home interface is loaded through the current thread's context class loader,
				// so it must be visible to that loader.
				Class homeClass = classLoader.loadClass(homeName);
				 
				// narrow converts the looked-up reference to the home interface type, and the
				// home's no-argument create method then yields the bean object.
				Object homeObject = PortableRemoteObject.narrow(ref, homeClass); 				
				Method createMethod = homeClass.getMethod("create");
				Object ejbObject = createMethod.invoke(homeObject);
				
				// TypeMappingHandler inspects the runtime class of the bean object, not of the
				// home, to find the method.
				Class ejbClass = ejbObject.getClass();
				typeMappingHandler = new TypeMappingHandler(msgContext, ejbClass);
				parameters = typeMappingHandler.deserialize();
				Method method = typeMappingHandler.getMethod();
	            returnObject = method.invoke(ejbObject, parameters);			
				// Keeps the declared return type, not the returned object's class, so a void or
				// null result still has a type to pass to serialize.
				returnType = method.getReturnType();
				
				// remove is reached only when the business method returns normally.
				Method removeMethod = ejbClass.getMethod("remove", null);
				removeMethod.invoke(ejbObject, null);
    		}catch(InvocationTargetException ex){
    			// Unwraps the bean's own exception, so its message, not the reflection wrapper's,
    			// reaches the caller.
    			Throwable innerEx = ex.getTargetException();
    	        throw new ServiceImplementationException(
    	            Message.getMessage("serviceClassInvokeException", innerEx.getMessage()), innerEx);
    		} catch(ClassNotFoundException ex){
   	            throw new ProviderException(Message.getMessage("serviceClassNotFound", homeName));
    		}
			        
	        SOAPMessage responseMessage = mMessageFactory.createMessage();
	        responseMessage.setProperty("javax.xml.soap.character-set-encoding", "UTF-8");
	        responseMessage.setProperty("javax.xml.soap.write-xml-declaration", "true");
	        SOAPPart soapPart = responseMessage.getSOAPPart();
	        SOAPEnvelope envelope = soapPart.getEnvelope();
	        envelope.getBody();			
	        
	    	// Declares the xsi, xsd and soapenc prefixes on the envelope before serialize fills
	    	// the message.
	    	envelope.addNamespaceDeclaration(
	    	        "xsi", "http://www.w3.org/2001/XMLSchema-instance");
	    	envelope.addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");
	    	envelope.addNamespaceDeclaration(
	    	        "soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
			
			// The deserialized arguments are passed to serialize together with the result and its
			// declared type.
			typeMappingHandler.serialize(returnObject, returnType, parameters, responseMessage );
			msgContext.setResponseMessage(responseMessage);
			
    	} catch (SOAPException ex) {
            throw new ProviderException(
                Message.getMessage("javaSOAPException", ex.getMessage()), ex);
         } catch(Exception ex){
   	            throw new ServiceImplementationException(
   	            		Message.getMessage("serviceClassInvokeException", ex.getMessage()), ex);
         }
    	
    }

}
