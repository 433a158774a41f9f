package org.beltavex.soap.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.deploy.DeployEventListener;
import org.beltavex.soap.server.deploy.DeployException;
import org.beltavex.soap.server.deploy.DeployInfo;
import org.beltavex.soap.server.exception.ExceptionHandler;
import org.beltavex.soap.server.exception.ExceptionHandlerFactory;
import org.beltavex.soap.server.handler.Handler;
import org.beltavex.soap.server.handler.HandlerFactory;
import org.beltavex.soap.server.provider.Provider;
import org.beltavex.soap.server.provider.ProviderFactory;
import org.beltavex.soap.server.rbac.RBAC;
import org.beltavex.soap.server.rbac.RBACFactory;
import org.beltavex.soap.server.transport.Transport;
import org.beltavex.soap.server.transport.TransportContext;
import org.beltavex.soap.server.transport.TransportException;
import org.beltavex.soap.server.transport.TransportFactory;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.beltavex.soap.wsdd.Deployment;
import org.beltavex.soap.wsdd.Parameter;
import org.beltavex.soap.wsdd.Transports;
import org.w3c.dom.Element;

/**
 *  SOAPEngine is the core of the dispatcher. SOAPEngine dispatches
 * the request to a certain WebServiceObject according to the URL of the Request 
 *  
 */
public class SOAPEngine implements DeployEventListener {

    /**
     * The current state of the SOAPEngine is starting ( The engine is not ready
     * to accept any request now)
     */
    public final static int SOAPENGINE_STATE_STARTING = 0;

    /**
     * The current state of the SOAPEngine is running (The engine is ready to
     * accept request)
     */
    public final static int SOAPENGINE_STATE_RUNNING = 1; // has started

    /**
     * The current state of the SOAPEngine is suspend
     */
    public final static int SOAPENGINE_STATE_SUSPEND = 2;

    /**
     * The current state of the SOAPEngine is stoping
     */
    public final static int SOAPENGINE_STATE_STOPING = -1;

    /**
     * The current state of the SOAPEngine is stoped
     */
    public final static int SOAPENGINE_STATE_STOPPED = -2; // stoped

    private static Log log = LogFactory.getLog(SOAPEngine.class.getName());

    // the only SOAPEngine this JVM instance can contain
    private static SOAPEngine soapEngine = null;

    // keep the state of the SOAPEngine
    private int soapEngineState = SOAPEngine.SOAPENGINE_STATE_STOPPED;

    private ServiceManager serviceManager = null;

    private ExceptionHandlerFactory exceptionHandlerFactory = null;

    private ProviderFactory providerFactory = null;

    private HandlerFactory handlerFactory = null;

    private RBACFactory rbacFactory = null;

    private TransportFactory transportFactory = null;

    // keeps the relationship between <urlPattern, serviceName>
    private HashMap messageEntries = new HashMap();

    /**
     * Return the only SOAPEngine object of this JVM
     */
    public static SOAPEngine getInstance() {
        // Lazy creation is not synchronized. The first call should happen before any concurrent
        // access.
        if (soapEngine == null) {
            soapEngine = new SOAPEngine();
        }
        return soapEngine;
    }

    /**
     * Create a SOAPEngine instance.
     */
    private SOAPEngine() {
    }

    /**
     * Start the SOAPEngine, use ConfigManager to get the initial configuration
     * information of engine.
     * 
     * @throws SOAPEngineException
     */
    public void start() throws SOAPEngineException {
        log.info(Message.getMessage("INFO_SE_starting"));
        // The engine starts only from STOPPED, so calling start twice fails instead of resetting
        // the factories.
        if (soapEngineState != SOAPEngine.SOAPENGINE_STATE_STOPPED) {
            throw new SOAPEngineException(
                    Message.getMessage("ERR_SE_cannotStart"));
        }
        try {
            this.soapEngineState = SOAPEngine.SOAPENGINE_STATE_STARTING;
            this.serviceManager = new ServiceManager();

            ConfigManager configManager = ConfigManager.getInstance();

            // parse the config file
            XMLUtils.getElementFromFile(configManager
                    .getConfigFileName());

            // get ExceptionHandlerFactory
            HashMap configEHF = configManager.getExceptionHandlerFactory();

            // get ProviderFactory
            HashMap configPF = configManager.getProviderFactory();

            // get RBACFactory
            HashMap configRF = configManager.getRBACFactory();

            // get HandlerFactory
            HashMap configHF = configManager.getHandlerFactory();

            // get TransportFactory
            HashMap configTF = configManager.getTransportFactory();

            Iterator iterator = null;

            // Create ExceptionHandlerFactory
            exceptionHandlerFactory = new ExceptionHandlerFactory();
            // Each config entry maps a key to a class name string and is registered in the
            // factory.
            iterator = configEHF.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                exceptionHandlerFactory.registerExceptionHandler(
                        (String) entry.getKey(), (String) entry.getValue());
            }

            // Create ProviderFactory
            providerFactory = ProviderFactory.newInstance();
            iterator = configPF.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                providerFactory.registerProvider((String) entry.getKey(),
                        (String) entry.getValue());
            }

            // Create RBACFactory
            rbacFactory = RBACFactory.newInstance();
            iterator = configRF.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                rbacFactory.registerRBAC((String) entry.getKey(),
                        (String) entry.getValue());
            }

            // Create HandlerFactory
            handlerFactory = HandlerFactory.newInstance();
            iterator = configHF.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                handlerFactory.registerHandler((String) entry.getKey(),
                        (String) entry.getValue());
            }

            // Create TransportFactory
            transportFactory = TransportFactory.newInstance();
            iterator = configTF.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                transportFactory.registerTransport((String) entry.getKey(),
                        (String) entry.getValue());
            }

            // start successfully
            this.soapEngineState = SOAPEngine.SOAPENGINE_STATE_RUNNING;

            log.info(Message.getMessage("INFO_SE_startSuccess"));
        } catch (Exception ex) {
            ex.printStackTrace();
            this.soapEngineState = SOAPEngine.SOAPENGINE_STATE_STOPPED;
            throw new SOAPEngineException(Message
                    .getMessage("ERR_SE_wrongStart"), ex);
        }

    }

    /**
     * Stop the SOAPEngine. The engine must be in running or suspend state.
     * The service manager and the factories are released.
     * 
     * @throws SOAPEngineException
     */

    public void stop() throws SOAPEngineException {
        // Stopping from STARTING or from a previous stop is rejected. The messageEntries routes
        // and rbacFactory are kept across a stop.
        if (soapEngineState != SOAPEngine.SOAPENGINE_STATE_RUNNING
                && soapEngineState != SOAPEngine.SOAPENGINE_STATE_SUSPEND) {
            throw new SOAPEngineException(
                    Message.getMessage("ERR_SE_cannotStop"));
        }
        soapEngineState = SOAPEngine.SOAPENGINE_STATE_STOPING;
        serviceManager = null;
        exceptionHandlerFactory = null;
        providerFactory = null;
        handlerFactory = null;
        transportFactory = null;

        soapEngineState = SOAPEngine.SOAPENGINE_STATE_STOPPED;
    }

    /**
     * Provides a consistent interface for invoking a web service
     * 
     * @param transportContext
     *            The transport context of the incoming request
     * 
     * @return TransportContext The transport context in which the response is
     *         filled
     */
    public TransportContext invoke(TransportContext transportContext)
            throws TransportException, SOAPEngineException {

        // The caller's class loader is saved here and put back in the finally block. This keeps
        // the service's loader from leaking into the container thread after the call.
        ClassLoader originClassLoader = Thread.currentThread()
                .getContextClassLoader();

        Transport transport = transportFactory.createTransport(transportContext
                .getProtocolName());

        Provider provider = null;
        // handlers info of the target WebServiceObject's
        List handersList = null;

        MessageContext messageContext = new MessageContext();

        try {
            if (soapEngineState != SOAPEngine.SOAPENGINE_STATE_RUNNING) {
                throw new SOAPEngineException(
                        Message.getMessage("ERR_SE_cannotInvoke"));
            }

            String requestURL = transportContext.getRequestURL();
            String serviceName;
            synchronized (messageEntries) {
                Iterator iterator = messageEntries.keySet().iterator();
				if(iterator != null){
					while(iterator.hasNext()){
					  Object obj = iterator.next();
					  System.err.println(obj + "--------" + messageEntries.get(obj));
					}
				}
                // The URL must match a deployed URLPattern string exactly. No wildcard matching
                // is done here.
                serviceName = (String) messageEntries.get(requestURL);
            }
            if (serviceName == null) {
                throw new SOAPEngineException(Message.getMessage(
                        "ERR_SE_cannotFindService", requestURL));
            }
            // get the WebServiceObject, which corresponding to the request
            // and set the classloader of corresponding WebServiceObject
            WebServiceObject wso = serviceManager
                    .getWebServiceObject(serviceName);
            // The service code and its handlers run with the service's own class loader as the
            // context loader. This must be set before transport.process, so that message parsing
            // also uses it.
            Thread.currentThread().setContextClassLoader(
                    wso.getClassLoader());

            messageContext.setWebServiceObject(wso);

            // Read the SOAP message to the internal data structure
            transport.process(transportContext, messageContext);

            System.err.println(messageContext.getRequestMessage().toString());
            
            handersList = wso.getHandlersList();
            // invoke all the bizer-definde handlers in the entries order
            for (int i = 0; i < handersList.size(); i++) {
                Handler handler = (Handler) handersList.get(i);
                handler.process(messageContext); 
            }
            
            // The operation is resolved after the handlers run, so handlers can rewrite the
            // request body before it is matched.
            BindingOperation bindingOperation = getBindingOperation(messageContext);
            messageContext.setBindingOperation(bindingOperation);
            
            // The RBAC check is optional. It runs after the operation is known and before the
            // provider, so a rejection throws before any service code runs.
            RBAC rbac = wso.getRBAC();
            if (rbac != null) {
                // check the request's legality with rbac
                rbac.process(messageContext);
            }

            provider = wso.getProvider();
            
            provider.process(messageContext);
            
            // invoke all the bizer-definded handlers in the reverse entries order
            for (int i = handersList.size() - 1; i >= 0; i--) {
                Handler handler = (Handler) handersList.get(i);
                handler.postProcess(messageContext);
            }
        } catch (Exception ex) {
            // Every failure, including an engine that is not running or an unknown URL, is turned
            // into a response by the matching exception handler. The response is still sent
            // through transport.postProcess below.
            processException(ex, messageContext);

        } finally {
            Thread.currentThread().setContextClassLoader(originClassLoader);
        }
        
        // let the transport fill the response into the transport context
        transport.postProcess(transportContext, messageContext);

        return transportContext;
    }

    /**
     * Returns the definition of the WSDL document of the specific service.
     * 
     * @param requestURL
     *            The url which specifies the service
     * @return Definition The definition of the WSDL document of the service
     */
    public Definition getWSDLDefination(String requestURL)
            throws SOAPEngineException {
        if (soapEngineState != SOAPEngine.SOAPENGINE_STATE_RUNNING) {
            throw new SOAPEngineException(
                    Message.getMessage("ERR_SE_cannotInvoke"));
        }
        // get the service name with the incoming request
        String serviceName;
        synchronized (messageEntries) {
            serviceName = (String) messageEntries.get(requestURL);
        }
        if (serviceName == null) {
            throw new SOAPEngineException(Message.getMessage(
                    "ERR_SE_cannotFindService", requestURL));
        }
        try {
            // get the WebServiceObject, which corresponding to the request
            WebServiceObject wso = serviceManager
                    .getWebServiceObject(serviceName);

            return wso.getWSDLDefinition();
        } catch (InvalidWSOException ex) {
            throw new SOAPEngineException(ex);
        }
    }

    /**
     * Suspend the soap engine.
     * 
     * @throws SOAPEngineException
     */
    public void suspend() throws SOAPEngineException {
        // Only a running engine can be suspended. Invoke rejects every state but RUNNING, so a
        // suspended engine serves no requests. No method shown returns it to RUNNING.
        if (soapEngineState != SOAPEngine.SOAPENGINE_STATE_RUNNING) {
            throw new SOAPEngineException(
                    Message.getMessage("ERR_SE_cannotSuspend"));
        }

        this.soapEngineState = SOAPEngine.SOAPENGINE_STATE_SUSPEND;

    }

    /**
     * SOAPEngine must be notified when deploying a new service. The new
     * service's URLPatterns and services' names must be cached in SOAPEngine,
     * so as to dispatch to the service when there is a incoming request.
     * 
     * @param deployInfo
     *            the deployInfo of this service, it is read from wsdd file
     */
    public void onDeploy(DeployInfo deployInfo) throws DeployException {

        String serviceName = deployInfo.getServiceName();
        Deployment wsddDeployment = deployInfo.getWSDDDeployment();

        Transports transports = wsddDeployment.getTransports();
        // A service needs at least one transport. Otherwise no URL could route to it.
        if (transports == null) {
            throw new DeployException(Message.getMessage("ERR_SE_noWSDD"));
        }

        List vecTransport = transports.getAllTransport();
        if (vecTransport.size() == 0) {
            throw new DeployException(Message.getMessage("ERR_SE_noWSDD"));
        }
        for (int i = 0; i < vecTransport.size(); i++) {
            org.beltavex.soap.wsdd.Transport transport = (org.beltavex.soap.wsdd.Transport) vecTransport
                    .get(i);

            Parameter parameter = transport
                    .getParameter("URLPattern");

            // Each transport is expected to carry a URLPattern parameter. A pattern that is
            // already mapped is silently reassigned to this service.
            String urlPattern = parameter.getValue();
            // Deploy, undeploy and the readers in invoke and getWSDLDefination lock the map.
            synchronized (messageEntries) {
                messageEntries.put(urlPattern, serviceName);
            }
        }
    }

    /**
     * This method is called by deployer when there is a service undeployment
     * event. The relationship between the undeployed service and the URLPattern
     * is deleted.
     * 
     * @param deployInfo
     *            the deployment information of the service
     */
    public void onUndeploy(DeployInfo deployInfo) throws DeployException {
        String serviceName = deployInfo.getServiceName();

        synchronized (messageEntries) {
            // Every URL pattern that points to the service is removed through the iterator, which
            // is safe during iteration.
            Iterator iterator = messageEntries.values().iterator();
            String strServiceName = null;
            while (iterator.hasNext()) {
                strServiceName = (String) iterator.next();
                if (strServiceName.equals(serviceName))
                    iterator.remove();
            }
        }

        // The serviceManager is null after stop or before start. In that case only the routes are
        // dropped.
        if (serviceManager != null) {
            serviceManager.removeWebServiceObject(serviceName);
        }

    }

    public ServiceManager getServiceManager() {
        return serviceManager;
    }

    public int getEngineState() {
        return soapEngineState;
    }

    public HandlerFactory getHandlerFactory() {
        return handlerFactory;
    }

    public ProviderFactory getProviderFactory() {
        return providerFactory;
    }

    public RBACFactory getRBACFactory() {
        return rbacFactory;
    }

    /**
     * The exception process for all exceptions. The exception is passed to
     * the matching exception handler.
     * 
     * @param ex
     *            the exception need to be processed
     * @param messageContext
     *            the message context
     */
    private void processException(Exception ex, MessageContext messageContext) {

        // The handler is chosen by the exception itself. The factory must return a non-null
        // handler for any Exception, or this method throws.
        ExceptionHandler exHandler = exceptionHandlerFactory
                .getExceptionHandler(ex);
        exHandler.process(ex, messageContext);

    }

    /**
     * Return the bindingOperation contained in the given message
     * 
     * @param messageContext
     * @return bindingOperation
     * @exception SOAPEngineException
     */
    private BindingOperation getBindingOperation(MessageContext messageContext)
            throws SOAPEngineException {

        // get SOAPElement, the first in the SOAP body
        SOAPElement firstSOAPElement = getFirstElementInBody(messageContext
                .getRequestMessage());
        // get the operation name
        String operationName = firstSOAPElement.getElementName().getLocalName();

        // get all the parts(each part represet a specific parameter in this
        // operation)
        List parameterElements = getSOAPParameterElements(firstSOAPElement);
        // get bindingOperations
        List operations = getBindingOperations(messageContext
                .getWSDLDefinition());

        // get soap binding style of current wsdl binding
        String soapBindingStyle = getSOAPBindingStyle(messageContext
                .getWSDLDefinition());

        for (int i = 0; i < operations.size(); i++) {
            BindingOperation bindingOperation = (BindingOperation) operations
                    .get(i);

            if (bindingOperation.getName().equals(operationName)) {
                String style = getOperationStyle(soapBindingStyle,
                        bindingOperation);

                // Document style needs no parameter check: the first binding operation whose name
                // equals the body's first element name is chosen. For any other style the
                // operation must also match the parts, so overloaded rpc operations that share a
                // name are told apart by their parameters.
                if (style.equals("document")) {
                    return bindingOperation;
                } else {
                    if (isMatchedOperation(bindingOperation.getOperation(),
                            parameterElements, messageContext
                                    .getWSDLDefinition())) {
                        return bindingOperation;
                    }
                    continue;
                }
            }
        }
        // Reached when no operation name matches, or when every same-named rpc operation fails the
        // parameter match. The caller stores this null in the message context without checking it.
        return null;
    }

    /**
     * Return the first SOAPElement in the SOAPBody contained in the given
     * message
     * 
     * @param requestMessage
     * @return firstSOAPElement
     * @exception SOAPEngineException
     */
    private SOAPElement getFirstElementInBody(SOAPMessage requestMessage)
            throws SOAPEngineException {
        SOAPBody soapBody = null;
        try {
            soapBody = requestMessage.getSOAPBody();
        } catch (SOAPException ex) {
            throw new SOAPEngineException(Message.getMessage("javaSOAPException", ex.getMessage()), ex);
        }
        // Non-element children such as text and whitespace are skipped. The first element child is
        // taken as the operation wrapper.
        Iterator iterator = soapBody.getChildElements();

        while (iterator.hasNext()) {
            Object subElement = iterator.next();
            if (subElement instanceof SOAPElement) {
                return (SOAPElement) subElement;
            }
        }

        throw new SOAPEngineException(
                Message.getMessage("noSOAPElementInSOAPBody"));

    }

    /**
     * Return the parts in the bodyElement ( Strictly, it is a SOAPElement)
     * contained in the given SOAPMessage
     * 
     * @param firstSOAPElement
     * @return List of parts
     */
    private List getSOAPParameterElements(SOAPElement firstSOAPElement) {
        Iterator subElements = firstSOAPElement.getChildElements();

        List parameterElements = new ArrayList();
        while (subElements.hasNext()) {
            Object subElement = subElements.next();
            if (subElement instanceof SOAPElement) {
                parameterElements.add((SOAPElement) subElement);
            }
        }
        return parameterElements;
    }

    /**
     * @param definition
     * @return List of bindingOperations
     */
    private List getBindingOperations(Definition definition)
            throws SOAPEngineException {
        Binding binding;

        if (definition == null) {
            throw new SOAPEngineException(Message.getMessage("nullDefinition"));
        }

        // here we assume that the wsdl file always have only one binding
        if (definition.getBindings().values().iterator().hasNext()) {
            binding = (Binding) definition.getBindings().values().iterator()
                    .next();
        } else {
            throw new SOAPEngineException(Message.getMessage("wsdlFileException"));
        }
        return binding.getBindingOperations();
    }

    /**
     * @param definition
     * @return String style :e.g. style = "rpc"
     * @see SOAPBinding#getStyle()
     */
    private String getSOAPBindingStyle(Definition definition) throws SOAPEngineException {
        // here we assume that the wsdl file always have only one binding
        Binding binding = (Binding)definition.getBindings().values().iterator().next();

        // get extensibility element of binding
        if (1 > binding.getExtensibilityElements().size()) {
            throw new SOAPEngineException(Message.getMessage("wsdlFileException"));
        }
        SOAPBinding soapBinding = (SOAPBinding) binding
                .getExtensibilityElements().get(0);
        return soapBinding.getStyle();
    }

    /**
     * Gets the style for a document/literal operation The default style is
     * document
     * 
     * @param bindingOperation
     * @return style : e.g. document, rpc
     */
    private String getOperationStyle(String soapBindingStyle,
            BindingOperation bindingOperation) {
        // The first extensibility element is assumed to be soap:operation. An operation without
        // one throws.
        SOAPOperation soapOperation = (SOAPOperation) bindingOperation
                .getExtensibilityElements().get(0);

        // Precedence is operation style, then binding style, then "document".
        String style = "document";

        // use the operation style
        if (soapOperation.getStyle() != null) {
            style = soapOperation.getStyle();
        } else {
            // use the binding style if no operation style
            if (soapBindingStyle != null) {
                style = soapBindingStyle;
            }
        }
        return style;
    }

    /**
     * Return true if the operation is matched with the part list, whose element
     * is SOAPElement
     * 
     * @param operation
     * @param parameterElements
     * @param wsdlDefinition
     */
    private boolean isMatchedOperation(Operation operation,
            List parameterElements, Definition wsdlDefinition)
            throws SOAPEngineException {
        // get input of this operation
        Input input = operation.getInput();
        javax.wsdl.Message inputMessage = input.getMessage();

        // get orderedParts
        List parts = inputMessage.getOrderedParts(operation
                .getParameterOrdering());
        // A different count of child elements and ordered parts rules the operation out. For
        // example, two parts against three body children gives false.
        if (parts.size() != parameterElements.size()) {
            return false;
        }

        // match all the parts in this operation
        for (int j = 0; j < parts.size(); j++) {
            SOAPElement parameterElement = (SOAPElement) parameterElements
                    .get(j);
            if (parameterElement == null) {
                return false;
            }
            // get type of the parameterElement
            // we assume the type attribute always has prefix
            String parameterType = parameterElement
                    .getAttributeValue(TMConstants.NAME_XSITYPE);
            String parameterTypePrefix = XMLUtils
                    .getPrefixFromQName(parameterType);
            String parameterTypeLocalPart = XMLUtils
                    .getLocalPartFromQName(parameterType);
            String parameterTypeURI = XMLUtils.getNamespaceByPrefix(
                    parameterElement, parameterTypePrefix);
            QName paramType = new QName(parameterTypeURI, parameterTypeLocalPart);

            // get the corresponding part which corresponds to this parameter
            Part part = (Part) parts.get(j);

            // get type of the part
            QName partType = part.getTypeName();

            // A SOAP-encoded array param whose arrayType matches a schema complexType makes the
            // whole operation match at once. The remaining parameters are not compared.
            if (TMConstants.SOAP_ARRAY.equals(paramType)) {
                // check the arrayType
                if (isArrayTypeMatch(parameterElement, partType,
                        wsdlDefinition)) {
                    return true;
                }
            }
            // Only local parts are compared, so a parameter typed as ns1:string matches a part
            // typed as xsd:string. The namespace resolved from the prefix above has no effect
            // here.
            if (!paramType.getLocalPart().equals(partType.getLocalPart())) {
                return false;
            }

        }
        return true;
    }

    /**
     * Return true if the type of SOAPEncodeArray is matched
     * 
     * @param parameterElement
     * @param partType
     * @param wsdlDefinition
     */
    private boolean isArrayTypeMatch(SOAPElement parameterElement,
            QName partType, Definition wsdlDefinition) {
        List schemas = wsdlDefinition.getTypes().getExtensibilityElements();
        if (schemas == null) {
            return false;
        }
        for (Iterator i = schemas.iterator(); i.hasNext();) {
            // The WSDL reader gives xsd:schema as a Schema; other elements stay unknown ones.
            Object schemaExtElement = i.next();
            Element schemaElement = schemaExtElement instanceof Schema ? ((Schema) schemaExtElement)
                    .getElement() : ((UnknownExtensibilityElement) schemaExtElement).getElement();
            // Extensibility elements other than xsd:schema under wsdl:types are ignored.
            if (!"schema".equals(schemaElement.getLocalName())) {
                continue;
            }

            // Type QNames are built from the schema's targetNamespace plus the complexType name,
            // so that they can be compared with the part's QName.
            String targetNamespace = schemaElement.getAttribute("targetNamespace");

            // match all complexType in this element( Schema)
            Vector children = XMLUtils.getChildElementsByNS(schemaElement,
                    "http://www.w3.org/2001/XMLSchema", "complexType");
            if (children == null) {
                continue;
            }
            for (int j = 0; j < children.size(); j++) {
                Element complexElement = (Element) children.get(j);
                String typeName = complexElement.getAttribute("name");
                QName typeQName = new QName(targetNamespace, typeName);

                if (partType.equals(typeQName)) {
                    // find the corresponding complexType
                    // start checking arrayType
                    Element complexContent = XMLUtils
                            .getFirstChildElement(complexElement);
                    if (complexContent == null) {
                        continue;
                    }
                    Element restriction = XMLUtils
                            .getFirstChildElement(complexContent);
                    if (restriction == null) {
                        continue;
                    }
                    Element attribute = XMLUtils
                            .getFirstChildElement(restriction);
                    if (attribute == null) {
                        continue;
                    }

                    // get SOAPEncArrayType
                    String soapArrayType = parameterElement
                            .getAttributeValue(TMConstants.NAME_SOAPENCARRAY_TYPE);

                    // resolve to soapPrefix, soapLocalPart, soapURI
                    String soapPrefix = XMLUtils.getPrefixFromQName(soapArrayType);
                    String soapLocalPart = XMLUtils
                            .getLocalPartFromQName(soapArrayType);
                    // The dimension suffix is cut at the last '[' before comparing. For example,
                    // "int[3]" becomes "int", so arrays of any length match. A value without '['
                    // gives -1 and substring throws.
                    soapLocalPart = soapLocalPart.substring(0, soapLocalPart
                            .lastIndexOf('['));
                    String soapURI = parameterElement.getNamespaceURI(soapPrefix);
                    QName soapArrayTypeQName = new QName(soapURI, soapLocalPart);

                    // get managed namespace, here we must use attribute of
                    // name "wsdl:arrayType" not attribute "arrayType"
                    // in order to avoid conflicting with "SOAPEnv:arrayType"
                    String wsdlArrayType = attribute.getAttributeNS(
                            "http://schemas.xmlsoap.org/wsdl/", "arrayType");

                    String wsdlPrefix = XMLUtils.getPrefixFromQName(wsdlArrayType);
                    String wsdlLocalPart = XMLUtils
                            .getLocalPartFromQName(wsdlArrayType);
                    // The wsdl side is trimmed the same way as the SOAP side, so only the item
                    // type QName is compared.
                    wsdlLocalPart = wsdlLocalPart.substring(0, wsdlLocalPart
                            .lastIndexOf('['));
                    // The wsdl prefix is resolved against the definition's own namespace
                    // declarations, while the SOAP prefix is resolved on the request element. So
                    // the two prefixes may differ as long as both map to the same URI.
                    String wsdlURI = wsdlDefinition.getNamespace(wsdlPrefix);
                    QName wsdlArrayTypeQName = new QName(wsdlURI, wsdlLocalPart);

                    if (soapArrayTypeQName.equals(wsdlArrayTypeQName)) {
                        return true;
                    }

                }
            }

        }
        return false;
    }
}
