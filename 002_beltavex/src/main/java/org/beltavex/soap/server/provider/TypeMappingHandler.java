package org.beltavex.soap.server.provider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.wsdl.BindingOperation;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.Deserializer;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.util.i18n.Message;

/**
 * The TypeMappingHandler class is responsible for :
 * 1) deserialize parameter SOAP elements of the request to java objects via
 *    given TypeMapping object;
 * 2) serialize the return value of the service method to a SOAP element via
 *    given TypeMapping object;
 * 3) passing DataHandler arrays as MIME attachments.
 */

public class TypeMappingHandler {
    private MessageContext mMessageContext = null;
    private Class mServiceClass = null;
    private TypeMapping mTypeMapping = null;
    private Method mMethod = null;
    /**
     * Upper bound on request attachments read into a DataHandler array parameter; later
     * attachments are ignored.
     */
    private int mMaxAttachmentCount = 10;
    /**
     * Shared cache of the DataHandler[] class, filled lazily by both serialize and deserialize.
     */
    static Class cachedDataHandlerArrayClass;

    public TypeMappingHandler(MessageContext msgContext, Class serviceClass)throws ProviderException {
        mMessageContext = msgContext;
        if (mMessageContext == null)
            throw new ProviderException(Message.getMessage("nullMessageContext"));
        
        mServiceClass = serviceClass;
        if (mServiceClass == null)
            throw new ProviderException(Message.getMessage("nullServiceClass"));
        
        // The default mapping is fixed at construction; later registry changes are not seen by
        // this handler.
        mTypeMapping = mMessageContext.getTypeMappingRegistry().getDefaultTypeMapping();
    }
    
    /**
     * Leaves mServiceClass null, so deserialize cannot be used on an instance built this way;
     * serialize does not need it.
     */
    public TypeMappingHandler(MessageContext msgContext)throws ProviderException {
        mMessageContext = msgContext;
        if (mMessageContext == null)
            throw new ProviderException(Message.getMessage("nullMessageContext"));
        
        mTypeMapping = mMessageContext.getTypeMappingRegistry().getDefaultTypeMapping();
    }
    
    private TypeMappingHandler() {
    }
    
    /** 
     * get XML types of parameters of operation method from the WSDL operation. 
     */
    private static QName[] getXMLTypes(Operation operation) {
        List paramOrdering = operation.getParameterOrdering();
        // Parts come back in the WSDL parameterOrder, so the types line up position by position
        // with the Java method's parameters.
        List inputParts = operation.getInput().getMessage().getOrderedParts(paramOrdering);
        List inputTypes = new ArrayList(inputParts.size());
        for (int i = 0; i < inputParts.size(); i++) {
            Part part = (Part)inputParts.get(i);
            QName type = part.getTypeName();
            QName newType = null;
            // A part typed with the "xsd" prefix is rebuilt in the XML Schema namespace so the
            // TypeMapping lookup matches whatever namespace the WSDL bound that prefix to;
            // getPrefix throws if the type is null.
            if (type.getPrefix().equals("xsd")) {
                newType = new QName("http://www.w3.org/2001/XMLSchema", type.getLocalPart(), "xsd");
                inputTypes.add(newType);
            }
            else {
                inputTypes.add(type);
            }
        }
        return (QName[])inputTypes.toArray(new QName[inputTypes.size()]);
    }

    /**
     * get return type that will be returned from the operation.
     * @param operation The operation from which it returns.
     * @return The XML type of the first output part, or null if there is none.
     */
    private static QName getReturnXMLType(Operation operation) {
        javax.wsdl.Message outputMessage = operation.getOutput().getMessage();
        Iterator parts = outputMessage.getParts().values().iterator();
        // Only the first output part is used; with no parts the operation is treated as having no
        // return value.
        return parts.hasNext() ?
            ((Part)parts.next()).getTypeName() : null;
        
    }
    
    /**
     * Return the name of the return value defined in WSDL document.
     */
    private static QName getReturnName(Operation operation) {
        javax.wsdl.Message outputMessage = operation.getOutput().getMessage();
        Iterator parts = outputMessage.getParts().values().iterator();
        // The QName has no namespace, so the return element is written unqualified.
        return parts.hasNext() ? new QName(((Part)parts.next()).getName()) : null;
    }
    
    /**
     * @param operation The WSDL operation.
     * @return The QName of response element from the WSDl document.
     */
    private static QName getResponseName(Operation operation) {
        return operation.getOutput().getMessage().getQName();
    }
    
    /**
     * Given a SOAPMessage returns all parameter elements of it in the order of 
     * their occurance.
     * @return parameter SOAP elements
     */
    private static SOAPElement[] getParamElements(SOAPMessage requestMsg)throws ProviderException {
        try {
            SOAPBody body = requestMsg.getSOAPBody();
            SOAPElement opElement = null;
            /* 
             * The SOAPBody has only one SOAPElement whose name is the method 
             * name that called in the client. As the method name is defined by 
             * user, it can not be gotten by using SOAPBoday.getChildElements(
             * Name name), so we must use a loop cycle on its child elements and 
             * test whether they are SOAPElement, then use the first one as 
             * opElement. Here I don't check the second SOAPElement, but I think 
             * body only contains one SOAPElement.  */
            for (Iterator elements = body.getChildElements(); elements.hasNext();) {
                Object subElement = elements.next();
                
                // Text nodes and other non-element children are skipped; the first element is
                // taken as the operation element.
                if (subElement instanceof SOAPElement) {
                    opElement = (SOAPElement)subElement;
                    break;
                }
            }
            if (opElement == null) {
                throw new ProviderException(Message.getMessage("noSOAPElementInSOAPBody"));
            }
        
            List paramList = new ArrayList(0);
            for (Iterator paramIterator = opElement.getChildElements(); 
                paramIterator.hasNext();) {
                Object subElement = paramIterator.next();
                if (subElement instanceof SOAPElement) {
                    // Parameters are matched by order, not by name, so the request must list them
                    // in parameterOrder.
                    paramList.add((SOAPElement)subElement);
                }
            }   
            return (SOAPElement[])paramList.toArray(new SOAPElement[paramList.size()]);
        } catch (SOAPException ex) {
            throw new ProviderException(Message.getMessage("javaSOAPException", ex.getMessage()), ex);
        }
    }
    
    /** 
     * Test whether the search method parameter types are the same as types of 
     * the classType method parameters. 
     */
    private static boolean isMatchedMethod(Method method, QName[] xmlTypes, 
                                           TypeMapping typeMapping, List deserializers) {
        Class[] paramTypes = method.getParameterTypes();
        if (paramTypes.length != xmlTypes.length)
            return false;

        for (int i = 0; i < paramTypes.length; i++) {
            // A method matches only if every parameter has a deserializer for its Java type and
            // XML type at the same position.
            DeserializerFactory deserializerFactory = typeMapping.getDeserializer(paramTypes[i], xmlTypes[i]);
            if (deserializerFactory == null)
                return false;
            else {
                Deserializer deserializer = deserializerFactory.getDeserializerAs("ACT SAAJ");
                // On a partial match the list keeps some entries, so findMethod clears it before
                // each candidate.
                deserializers.add(deserializer);
            }
        }
        return true;
    }
    
    /** 
     * Return the method which all of the parameter types for it are mapped to
     * corresponding java types. Otherwise, return null.  
     */ 
    private static Method findMethod(Class aClass, String methodName, 
                                     QName[] xmlTypes, TypeMapping typeMapping,
                                     List deserializers) {
        // getMethods includes inherited public methods; among overloads the first in reflection
        // order that matches wins, and that order is not fixed.
        Method[] methods = aClass.getMethods();
        
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(methodName)) {
                deserializers.clear();
                if (isMatchedMethod(methods[i], xmlTypes, typeMapping, deserializers))
                    return methods[i];
            }
        }
        return null;
    }

    /**
     * Serialize the return value of service method to the SOAPMessage
     * of HTTPResponse.
     * @param returnObject return value of method call.
     * @param returnType returnObject's declared type.
     * @param parameters the parameters of the method call.
     * @param responseMessage returned SOAPMessage of HTTPResponse.
     * @throws ProviderException If exception occurred during
     * serialization.
     */ 
    public void serialize(Object returnObject, Class returnType, 
                          Object[] parameters,
                          SOAPMessage responseMessage)throws ProviderException {
        SOAPBody soapBody = null;
        try {
            soapBody = responseMessage.getSOAPBody();
        } catch (SOAPException ex) {
            throw new ProviderException(Message.getMessage("javaSOAPException", ex.getMessage()), ex);
        }
        // Get response element
        BindingOperation bindingOperation = mMessageContext.getBindingOperation();
        Operation operation = bindingOperation.getOperation();
        SOAPElement responseSOAPElement = null;

        try {
            QName responseQName = getResponseName(operation);
            // The response element takes only the local name of the output message QName, with no
            // namespace.
            responseSOAPElement = soapBody.addChildElement(responseQName.getLocalPart());
        }
        catch (SOAPException ex) {
            throw new ProviderException(Message.getMessage("javaSOAPException", ex.getMessage()), ex);
        }
        
        QName xmlType = getReturnXMLType(operation);
        
        if (xmlType == null)
            // No output part: nothing more to serialize.
            return;
            
        // Without a serializer the error is reported as noServiceMethod, the same message used
        // when no method matches.
        SerializerFactory serializerFactory = mTypeMapping.getSerializer(returnType, xmlType);
        if (serializerFactory == null) {
            String methodName = operation.getName();
            throw new ProviderException(Message.getMessage("noServiceMethod", methodName));
        }
        
        List returnElements = new ArrayList(1); 
        
        try {
            SerializerImpl serializer = (SerializerImpl)serializerFactory.getSerializerAs("ACT SAAJ");
            SerializationContextImpl serializeContext = new SerializationContextImpl(null, mMessageContext.getTypeMappingRegistry());
            
            QName returnName = getReturnName(operation);
            SOAPElement soapElement = serializer.serialize(returnObject, returnName, returnType, xmlType, serializeContext);
            returnElements.add(soapElement);
            SOAPElement[] serializeTrailingBlocks = serializeContext.serializeTrailingBlocks();
            // Trailing blocks, such as multi-referenced values, are placed after the return
            // element inside the response element.
            if(serializeTrailingBlocks!=null) returnElements.addAll(java.util.Arrays.asList(serializeTrailingBlocks));
        } catch (TypeMappingException ex) {
            throw new ProviderException(Message.getMessage("actTypeMappingException", ex.getMessage()), ex);
        }

        try {
            for (int i = 0; i < returnElements.size(); i++) {
                responseSOAPElement.addChildElement((SOAPElement)returnElements.get(i));
            }
            /* 
             * If the first parameter is a DataHandler array, its entries up to
             * the first null are added to the response as attachments.
             */
            if (parameters.length > 0) {
                Class paramClass = parameters[0] == null ? null : parameters[0].getClass();
                Class dataHandlerArrayClass = cachedDataHandlerArrayClass;
                if (dataHandlerArrayClass == null) {
                    try{
                        dataHandlerArrayClass = Class.forName("[Ljavax.activation.DataHandler;");
                    }catch(ClassNotFoundException cnfe){
                        throw new NoClassDefFoundError(cnfe.getMessage());
                    }
                    cachedDataHandlerArrayClass = dataHandlerArrayClass;
                }
                // Exact class comparison, so a subclass of the array type or a null first argument
                // sends no attachments.
                if (paramClass == dataHandlerArrayClass){
                    DataHandler[] dataHandlers = (DataHandler[])parameters[0];
                    int count = dataHandlers.length;
                    for (int i = 0; i < count; i++) {
                        // Stops at the first null, matching deserialize, which fills the array
                        // from index 0 and leaves the remaining slots null.
                        if (dataHandlers[i] != null){
                            AttachmentPart attachment = responseMessage.createAttachmentPart(dataHandlers[i]);
                            responseMessage.addAttachmentPart(attachment);
                        }
                        else break;
                    }
                    // saveChanges is called only when attachments were handled, so the MIME
                    // structure reflects the added parts.
                    responseMessage.saveChanges();
                }
            }
        }
        catch (SOAPException ex) {
            throw new ProviderException(Message.getMessage("javaSOAPException", ex.getMessage()), ex);
        }
    }
    
    /**
     * Deserialize SOAP elements to java objects.
     * @return a java object array as parameters of the service method, taken
     * from the SOAP body of HTTPRequest.
     */
    public Object[] deserialize()throws ProviderException {
        BindingOperation bindingOperation = mMessageContext.getBindingOperation();
        Operation operation = bindingOperation.getOperation();
        
        String methodName = operation.getName();
        QName[] xmlTypes  = getXMLTypes(operation);
        
        List deserializers = new ArrayList(xmlTypes.length);
        // Sets mMethod as a side effect; getMethod returns null until this call succeeds.
        mMethod = findMethod(mServiceClass, methodName, xmlTypes, mTypeMapping, deserializers);
        
        if (mMethod == null) {
            throw new ProviderException(Message.getMessage("noServiceMethod", methodName));
        }
        
        try {
            SOAPMessage requestMessage = mMessageContext.getRequestMessage();
            SOAPElement[] paramElements = getParamElements(requestMessage);
        
            Class[] javaTypes = mMethod.getParameterTypes();
            // The array is sized by the WSDL parts, which equals the matched method's parameter
            // count.
            Object paramObjects[] = new Object[xmlTypes.length];
            DeserializationContextImpl deserializeContext = new DeserializationContextImpl(mMessageContext.getRequestMessage(),mMessageContext.getTypeMappingRegistry());
            
            for (int i = 0; i < xmlTypes.length; i++) {
                /* First test whether parameter i is an array of DataHandler. If it is,
                 * then collect and convert the MIME attachment to list of DataHandler
                 */
                Class javaType = javaTypes[i];
                Class dataHandlerArrayClass = cachedDataHandlerArrayClass;
                if (dataHandlerArrayClass == null) {
                    try{
                        dataHandlerArrayClass = Class.forName("[Ljavax.activation.DataHandler;");
                    }catch(ClassNotFoundException cnfe){
                        throw new NoClassDefFoundError(cnfe.getMessage());
                    }
                    cachedDataHandlerArrayClass = dataHandlerArrayClass;
                }
                if (javaType == dataHandlerArrayClass){
                    // A DataHandler array is accepted only as the first parameter; anywhere else
                    // it is rejected.
                    if (i==0) {
                        // Always mMaxAttachmentCount long; e.g. with 3 attachments slots 0 to 2
                        // are filled and 3 to 9 stay null.
                        DataHandler[] dataHandlers = new DataHandler[mMaxAttachmentCount];
                        Arrays.fill(dataHandlers, null);
                        int index = 0;
                        for (Iterator attachmentsIterator = requestMessage.getAttachments();
                        attachmentsIterator.hasNext() && index < dataHandlers.length;) {
                            AttachmentPart attachment = (AttachmentPart)attachmentsIterator.next();
                            try {                          
                               dataHandlers[index++]=attachment.getDataHandler();
                            }catch(SOAPException spe){
                               throw new ProviderException(Message.getMessage("javaSOAPException", spe.getMessage()), spe);   
                            }
                        }
                        paramObjects[i] = dataHandlers;
                    }else{
                       throw new ProviderException(Message.getMessage("attachmentParameterException"));
                    }
                }else{
                    // Element index i is used directly. If a DataHandler array takes position 0,
                    // no element is skipped for it, so element i must still sit at position i.
                    if (i >= paramElements.length) {
                        throw new ProviderException(Message.getMessage("noSOAPElementInSOAPBody"));
                    }
                    // deserializers.get(i) relies on findMethod having filled the list in
                    // parameter order for the chosen method.
                    DeserializerImpl deserializer = (DeserializerImpl)deserializers.get(i);
                    paramObjects[i] = deserializer.deserialize(paramElements[i], xmlTypes[i], javaTypes[i], deserializeContext);
                }
            }
            return paramObjects;
        } catch (TypeMappingException ex) {
           throw new ProviderException(Message.getMessage("actTypeMappingException", ex.getMessage()), ex);
        }
    }
    
    /**
     * Return the Method object to the service class.
     */
    public Method getMethod() {
        return mMethod;
    }
}
