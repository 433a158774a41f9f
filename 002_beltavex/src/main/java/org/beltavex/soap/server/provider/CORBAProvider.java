/*
 * Maps a SOAP RPC request onto CORBA component settings and typed values. getWSDDInfo copies seven
 * deployment settings into a CORBAProviderInfo, getInParams turns the request's parameter elements
 * into Java objects, and setOutParamsAndReturnValue serializes a return object into a response
 * message stored on the MessageContext. Both directions take their types from the WSDL operation
 * bound in the context: input types from the input message parts, and the return type and element
 * name from the first output part. getInParams stores its result on the instance and
 * setOutParamsAndReturnValue reads that array back, so the two must run in that order on the same
 * object.
 */
package org.beltavex.soap.server.provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

import javax.wsdl.BindingOperation;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.encoding.TypeMappingImpl;
import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.util.SOAPUtils;
import org.beltavex.soap.util.i18n.Message;

/**
 * A CORBA component provider implementation.
 */
public class CORBAProvider extends Provider {
	/**
	 * Shared factory taken from SOAPUtils in the constructor and used to create each response
	 * message.
	 */
	private MessageFactory mMessageFactory = null;
	/**
	 * Holds the inputs from the latest getInParams call on this instance; each call replaces the
	 * array, and setOutParamsAndReturnValue reads it.
	 */
	private Object[] parameters;
	private void SetParameters(Object[] para)
	{
		parameters = para;
	}
	private Object[] GetParameters()
	{
		return parameters;
	}

	public CORBAProvider() {
		mMessageFactory = SOAPUtils.MESSAGEFACTORY_INSTANCE;
	}
	
	public void init(org.beltavex.soap.wsdd.Provider wsddProvider)
		    throws ProviderException {
		
	}
	/*
     * get informations of CORBAProvider from wsdd file 
     * 
     */
    private CORBAProviderInfo getWSDDInfo(org.beltavex.soap.wsdd.Provider wsddProvider) throws ProviderException {
    	String providerType = "";
    	String homeFinderURL = ""; 
    	String componentName = "";
    	String repositoryURL = "";
    	String homeInterfaceName = "";
    	String interfaceName = "";
    	String facetInterfaceNames = "";
    	CORBAProviderInfo CPI = new CORBAProviderInfo();
       			
		// Any exception while reading or storing the values is wrapped in a ProviderException, so
		// the caller gets either a fully filled CORBAProviderInfo or none. A null value also ends
		// up here, because each CORBAProviderInfo setter calls length() on its argument.
		try {
			homeFinderURL = wsddProvider.getParameter("homeFinderURL").getValue();
			componentName = wsddProvider.getParameter("componentName").getValue();
			repositoryURL = wsddProvider.getParameter("repositoryURL").getValue();
			homeInterfaceName = wsddProvider.getParameter("homeInterfaceName").getValue();
			interfaceName = wsddProvider.getParameter("interfaceName").getValue();
			facetInterfaceNames = wsddProvider.getParameter("facetInterfaceNames").getValue();
			providerType = wsddProvider.getType();
			CPI.SetHomeFinderURL(homeFinderURL);
			CPI.SetComponentName(componentName);
			CPI.SetFacetInterfaceNames(facetInterfaceNames);
			CPI.SetHomeInterfaceName(homeInterfaceName);
			CPI.SetRepositoryURL(repositoryURL);
			CPI.SetInterfaceName(interfaceName);
			CPI.SetProviderType(providerType);
		} catch (Exception ex) {
		    throw new ProviderException( Message.getMessage(
		        "WSDDException", ex.getMessage()), ex);
		  }
		return CPI;		
    }
    
    public void doRPCProcess(MessageContext msgContext)
        throws ProviderException, ServiceImplementationException {
    }

  	public void doDocumentProcess(MessageContext msgContext)
        throws ProviderException, ServiceImplementationException {
	}

	private String getMethodName(MessageContext msgContext) {
	    return msgContext.getBindingOperation().getOperation().getName();
	}

	private String getServiceName(MessageContext msgContext) {
	    return msgContext.getWebServiceName();
	}

	private Object[] getInParams(MessageContext msgContext) throws MissingResourceException, ProviderException { 
		BindingOperation bindingOperation = msgContext.getBindingOperation();
		Operation operation = bindingOperation.getOperation();
		TypeMapping mTypeMapping = msgContext.getTypeMappingRegistry().getDefaultTypeMapping();
		// The cast requires the default type mapping to be a TypeMappingImpl, because getJavaType
		// is called on that class rather than on the TypeMapping interface; any other
		// implementation fails with ClassCastException.
		TypeMappingImpl impl = (TypeMappingImpl)mTypeMapping;
				
		QName[] xmlTypes = getXMLTypes(operation);
		// Both arrays are sized by the number of WSDL input parts and indexed in the operation's
		// parameter order.
		Object[] paramObjects = new Object[xmlTypes.length];
		Class[] javaType = new Class[xmlTypes.length];
		
		for (int i = 0; i < xmlTypes.length; i++){
			javaType[i] = impl.getJavaType(xmlTypes[i]);
		}		
		
		try {
		
		SOAPMessage requestMessage = msgContext.getRequestMessage();
		SOAPElement[] paramElements = getParamElements(requestMessage);
		
		// Element i is decoded with part i's XML and Java types, so the body's parameter elements
		// must follow the same order. More elements than parts throws
		// ArrayIndexOutOfBoundsException, and fewer elements leave the trailing entries null.
		// Example: parts a:xsd:int and b:xsd:int with elements <a>1</a><b>2</b> yield two objects
		// of whatever class the mapping gives xsd:int.
		for ( int i = 0; i < paramElements.length; i++ ) {
		    DeserializationContextImpl deserializeContext =
		        new DeserializationContextImpl( msgContext.getRequestMessage(),
		            msgContext.getTypeMappingRegistry() );
		    DeserializerFactory deserializerFactory =
		        mTypeMapping.getDeserializer( javaType[i], xmlTypes[i] );
		    DeserializerImpl deserializer =
		        (DeserializerImpl) deserializerFactory.getDeserializerAs( "" );
		    paramObjects[i] = deserializer.deserialize( paramElements[i],
		        xmlTypes[i], javaType[i], deserializeContext );
		} 
			// Stored so that setOutParamsAndReturnValue can read the inputs later.
			SetParameters(paramObjects);
		    return paramObjects;
		     
		} catch ( TypeMappingException ex ) {
		    throw new ProviderException( Message.getMessage(
		        "actTypeMappingException", ex.getMessage() ), ex );
		} 

	}

	private void setOutParamsAndReturnValue(
		    MessageContext msgContext, Hashtable outParams, java.lang.Object retObj)
		    throws ProviderException { 
		// retObj must be non-null, and its runtime class, not a declared return type, selects the
		// serializer.
		Class returnType = retObj.getClass();
		// Reads the array stored by getInParams, so that call must come first, and printing
		// parameters[0] needs at least one input.
		Object[] parameters = GetParameters();
		System.out.println (returnType + ":" + parameters[0]  );
		
		// add the response message
		List< SOAPElement > returnElements;
		try {
		    SOAPMessage responseMessage = mMessageFactory.createMessage();
		    // Requests UTF-8 and an XML declaration for the serialized response.
		    responseMessage.setProperty("javax.xml.soap.character-set-encoding", "UTF-8");
		    responseMessage.setProperty("javax.xml.soap.write-xml-declaration", "true");
		    
		    SOAPPart soapPart = responseMessage.getSOAPPart();
		    SOAPEnvelope envelope = soapPart.getEnvelope();
		    
		    envelope.addNamespaceDeclaration(
		        "", "http://www.w3.org/2001/XMLSchema-instance");
		    envelope.addNamespaceDeclaration("", "http://www.w3.org/2001/XMLSchema");
		    envelope.addNamespaceDeclaration(
		        "soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
		    SOAPBody soapBody = null;
		
		    
		    // getSOAPBody failures are wrapped here, while the outer catch covers createMessage,
		    // getEnvelope and the namespace declarations.
		    try {
		        soapBody = responseMessage.getSOAPBody();
		    } catch (SOAPException ex) {
		        throw new ProviderException(Message.getMessage("javaSOAPException", ex.getMessage()), ex);
		    }
		    BindingOperation bindingOperation = msgContext.getBindingOperation();
		    Operation operation = bindingOperation.getOperation();

		    SOAPElement responseSOAPElement = null;
		    try {
		        // The wrapper element takes only the local part of the output message's QName; for
		        // example, {urn:calc}addResponse gives an unqualified addResponse element.
		        QName responseQName = operation.getOutput().getMessage().getQName();
		        responseSOAPElement =
		            soapBody.addChildElement(responseQName.getLocalPart());
		    } catch (SOAPException ex) {
		         throw new ProviderException(Message.getMessage("javaSOAPException", ex.getMessage()), ex);
		       }

		    QName xmlType = getReturnXMLType(operation);
		    
		    // With no output part, the method returns before setResponseMessage, so the context's
		    // response is left untouched.
		    if ( null == xmlType ) {
		        return;
		    }
		    
		    TypeMapping mTypeMapping = msgContext.getTypeMappingRegistry().getDefaultTypeMapping();
		    SerializerFactory serializerFactory =
		        mTypeMapping.getSerializer(returnType, xmlType);
		    if (null == serializerFactory) {
		        String methodName = operation.getName();
		        throw new ProviderException(
		            Message.getMessage("noServiceMethod", methodName));
		    }
		    // Holds the serialized return element first, followed by any trailing blocks the
		    // context produced while serializing.
		    returnElements = new ArrayList< SOAPElement >( 1 );

		    try {
	            SerializerImpl serializer =
	                (SerializerImpl) serializerFactory.getSerializerAs( "" );
	            SerializationContextImpl serializeContext =
	                new SerializationContextImpl( null,
	                    msgContext.getTypeMappingRegistry() );
	            // The return element is named after the first output part; for example, a part
	            // called result gives a result element.
	            QName returnName = getReturnName(operation);
	            returnElements.add( serializer.serialize( retObj, returnName,
	                returnType, xmlType, serializeContext ) );
	            SOAPElement[] trailingBlocks =
	                serializeContext.serializeTrailingBlocks();
	            if ( null != trailingBlocks ) {
	                returnElements.addAll( Arrays.asList( trailingBlocks ) );
	            }
		    } catch (TypeMappingException ex) {
		      throw new ProviderException(Message.getMessage("actTypeMappingException", ex.getMessage()), ex);
		    }

	        try {
	            for( int i = 0; i < returnElements.size(); i++ ) {
	                // Every collected element, trailing blocks included, becomes a child of the
	                // wrapper in list order.
	                responseSOAPElement.addChildElement( returnElements.get( i ) );
	            }
	        } catch ( SOAPException ex ) {
	              throw new ProviderException(Message.getMessage("javaSOAPException", ex.getMessage()), ex);
	        }

		    // Reached only after all children are attached, so a failure above leaves no partial
		    // response on the context.
		    msgContext.setResponseMessage(responseMessage); 
	    
		     
		} catch (SOAPException ex) {
		    throw new ProviderException(Message.getMessage("javaSOAPException", ex.getMessage()), ex);
		} 
	}

	/**
	 * Gets the return name from the operation's output message.
	 */
	private static QName getReturnName(Operation operation) {
	    javax.wsdl.Message outputMessage = operation.getOutput()
	        .getMessage();
		    // Takes whichever part the parts map's iterator yields first, so with several output
		    // parts the choice follows map iteration order.
		    Iterator parts = outputMessage.getParts().values().iterator();
		    return parts.hasNext() ? new QName(((Part)parts.next()).getName()) : null;
		}

	/**
	 * Gets the XML types of the input message parts.
	 * return: an array of QName
	 */
	private static QName[] getXMLTypes(Operation operation) {
		    // getOrderedParts arranges the input parts by the operation's parameterOrder list, and
		    // the type QName of each part is kept in that order.
		    List paramOrdering = operation.getParameterOrdering();
		    List inputParts = operation.getInput().getMessage().getOrderedParts(
		        paramOrdering);
		    List inputTypes = new ArrayList(inputParts.size());
		    
		    for (int i = 0; i < inputParts.size(); i++) {
		        Part part = (Part) inputParts.get(i);
		        inputTypes.add(part.getTypeName());
		    }
		    
		    
		    return (QName[]) inputTypes.toArray(new QName[inputTypes.size()]);
		}

	/**
	 * Gets the XML type of the return value from the output message.
	 * return: the QName of the return type, or null if there is no output part
	 */
	private static QName getReturnXMLType(Operation operation) {
	    javax.wsdl.Message outputMessage = operation.getOutput()
	        .getMessage();
	    Iterator parts = outputMessage.getParts().values().iterator();
	    // Uses the same first-part rule as getReturnName, so the return name and type describe the
	    // same part.
	    return parts.hasNext() ? ((Part)parts.next()).getTypeName() : null;
	}

	/**
	 * Gets the parameter elements from the message body.
	 * params: requestMsg  -- request SOAPMessage
	 * return: the array of parameter elements
	 */
	private static SOAPElement[] getParamElements(SOAPMessage requestMsg) throws ProviderException {
		  try {
			  SOAPBody body = requestMsg.getSOAPBody();
			  SOAPElement opElement = null;
			  // The first element child of the body is taken as the operation wrapper; nodes that
			  // are not elements, such as whitespace text, are skipped.
			  Iterator elements = body.getChildElements();
			  while (elements.hasNext()) {
				  Object subElement = elements.next();
				  if (subElement instanceof SOAPElement) {
					  opElement = (SOAPElement)subElement;
					  break;
		        }
			  }
			  // A body with no element child is rejected.
			  if (null == opElement) {
				  throw new ProviderException(Message.getMessage(""));
			  }
			  List paramList = new ArrayList(0);
			  Iterator elements1 = opElement.getChildElements();
			  // The wrapper's element children, in document order, are the parameters; for
			  // example, <add><a>1</a><b>2</b></add> yields [a, b].
			  while (elements1.hasNext()) {
				  Object subElement = elements1.next();
				  if (subElement instanceof SOAPElement) {
					  paramList.add((SOAPElement)subElement);
		        }
			  }
			
			  return (SOAPElement[])paramList.toArray(new SOAPElement[paramList.size()]);
			 } catch (SOAPException ex) {
			  throw new ProviderException(
			      Message.getMessage("javaSOAPException", ex.getMessage()), ex);
			 }  
		}
}
