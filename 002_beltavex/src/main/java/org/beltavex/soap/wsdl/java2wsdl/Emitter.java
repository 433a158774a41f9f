/*
 * Builds a WSDL 1.1 definition in memory from a Java class named by a string, using the WSDL4J
 * factory and its SOAP extension classes. The caller sets the class name, namespace, location and
 * style, then calls emit. emit loads the class, keeps its public declared methods, and adds one
 * binding, one port type, one service and the messages to the definition. Each kept method becomes
 * an operation. Methods on the rpc path also get request, response and fault messages, with part
 * types looked up through the shared Types helper, whose schemas are written into the definition
 * last. Fault messages are cached per exception class in faultMap, so one exception class always
 * maps to one message.
 */
package org.beltavex.soap.wsdl.java2wsdl;

import com.ibm.wsdl.extensions.soap.SOAPAddressImpl;
import com.ibm.wsdl.extensions.soap.SOAPBindingImpl;
import com.ibm.wsdl.extensions.soap.SOAPBodyImpl;
import com.ibm.wsdl.extensions.soap.SOAPFaultImpl;
import com.ibm.wsdl.extensions.soap.SOAPOperationImpl;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingFault;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPFault;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

import org.beltavex.soap.encoding.TypeMappingImpl;
import org.beltavex.soap.util.JavaUtils;
import org.beltavex.soap.util.i18n.Message;

/**
 * Java2WSDL emmiter. Emmit a servcie class to WSDL
 *
 */
public class Emitter {

    /**
     * service name
     */
    private String mServiceName = "";

    /**
     * full class name
     */
    private String mServiceClassName = "";
    /**
     * An empty or null value is replaced by the service class's package name in addNamespaces; the
     * result is used as the namespace of every QName built here.
     */
    private String mTargetNamespace = "";
    /**
     * Written unchanged into the soap:address of the single port created in createService.
     */
    private String mLocationURI = "";
    /**
     * the binding style of WSDL, rpc or document.
     */
    private String mStyle = "rpc";

    /**
     * the class to be wsdled
     */
    private Class mServiceClass = null;
    /**
     * the service methods.
     */
    private List mMethods = null;

    /**
     * tagged WSDL definition
     */
    private Definition mDefinition = null;
    /**
     * Created once per emit and shared by every operation: each method adds its operation to
     * mPortType and its binding operation to mBinding.
     */
    private Binding mBinding = null;
    private PortType mPortType = null;

    /**
     * mTypes wraps this mapping and resolves each part's XML type; it accumulates schema elements
     * that createTypes writes at the end.
     */
    private TypeMapping mTypeMapping = null;
    private org.beltavex.soap.wsdl.java2wsdl.Types mTypes = null;
    /**
     * Keyed by the exception's fully qualified class name, so several methods throwing the same
     * exception share one fault message.
     */
    private Map<String, javax.wsdl.Message> faultMap = null;

    /**
     * The type mapping, Types helper and fault cache are built here, once per Emitter; emit
     * creates a fresh Definition but does not reset these.
     */
    public Emitter() {
        mTypeMapping = new TypeMappingImpl();
        mTypes = new Types(mTypeMapping);
        faultMap = new HashMap<String, javax.wsdl.Message>(5);
    }

    public void setServiceClassName(String serviceClassName) {
        mServiceClassName = serviceClassName;
        // The derived service name is the base for the binding name ("SOAPBinding" suffix), the
        // port type and port names, and the service name ("Service" suffix).
        mServiceName = JavaUtils.extractShortClassName(serviceClassName);
    }

    public void setTargetNamespace(String targetNamespace) {
        mTargetNamespace = targetNamespace;
    }

    public void setLocationURI(String locationURI) {
        mLocationURI = locationURI;
    }

    public void setStyle(String soapBindingStyle) {
        // Any value other than exactly "rpc", including null or "RPC", selects document style.
        mStyle = "rpc".equals(soapBindingStyle) ? "rpc" : "document";
    }

    /**
     * Steps run in a fixed order. Namespaces must be set before any QName is built. The binding
     * must exist before createPortType links the port type to it and before createService points
     * the port at it. Types are written last, after every message part has asked mTypes for its
     * type QName.
     */
    public Definition emit() throws EmitterException, TypesException {
        //validate
        if (null == mServiceClassName) {
            throw new EmitterException();
        }

        //load class
        try {
            ClassLoader classLoader =
                    Thread.currentThread().getContextClassLoader();
            // The class is loaded through the thread's context class loader, so it must be visible
            // there rather than only to this class's loader.
            mServiceClass = classLoader.loadClass(mServiceClassName);
        } catch (ClassNotFoundException ex) {
            throw new EmitterException(
                    Message.getMessage("javaClassNotFoundException", ex.getMessage()), ex);
        }

        try {
            mDefinition = WSDLFactory.newInstance().newDefinition();
        } catch (WSDLException ex) {
            throw new EmitterException(
                    Message.getMessage("javaWSDLException", ex.getMessage()), ex);
        }

        //parse class
        parseClass();


        //namespace
        addNamespaces();

        //binding
        createBinding();

        //port type
        createPortType();

        //process methods
        for (int i = 0; i < mMethods.size(); i++) {
            // mMethods was filled by parseClass; each public method yields one portType operation
            // and one binding operation.
            createMethodRelated((Method) mMethods.get(i));
        }

        //wsdl:service
        createService();

        //wsdl:types
        createTypes();

        return mDefinition;
    }

    private void parseClass() {
        // getDeclaredMethods returns only methods declared by the class itself, not inherited
        // ones, in no guaranteed order; that order decides which overload gets the unsuffixed
        // message name.
        Method[] methods = mServiceClass.getDeclaredMethods();
        mMethods = new ArrayList(methods.length);

        for (int i = 0; i < methods.length; i++) {
            if (Modifier.isPublic(methods[i].getModifiers()))
            {
                mMethods.add(methods[i]);
            }
        }
    }

    private void addNamespaces() {
        if (null == mTargetNamespace || "".equals(mTargetNamespace)) {
            // Fallback namespace: for a class in package a.b the namespace becomes "a.b".
            mTargetNamespace = mServiceClass.getPackage().getName();
        }

        mDefinition.setTargetNamespace(mTargetNamespace);
        // The "tns" prefix is bound to the same value as the target namespace so written QNames
        // resolve to it.
        mDefinition.addNamespace("tns", mTargetNamespace);
        mDefinition.addNamespace("wsdlsoap", "http://schemas.xmlsoap.org/wsdl/soap/");
        mDefinition.addNamespace("wsdl", "http://schemas.xmlsoap.org/wsdl/");
        mDefinition.addNamespace("soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
        mDefinition.addNamespace("xsd", "http://www.w3.org/2001/XMLSchema");

        // Types must use the same namespace so the schema types it emits match the QNames
        // referenced by message parts.
        mTypes.setTargetNamespace(mTargetNamespace);
    }

    private void createBinding() {
        //wsdl:binding
        mBinding = mDefinition.createBinding();
        mBinding.setUndefined(false);
        // For a service named Calc the binding QName is {namespace}CalcSOAPBinding.
        mBinding.setQName(new QName(mTargetNamespace,
                mServiceName + "SOAPBinding"));

        //wsdlsoap:binding
        SOAPBinding soapBinding = new SOAPBindingImpl();
        soapBinding.setStyle(mStyle);
        soapBinding.setTransportURI("http://schemas.xmlsoap.org/soap/http");
        mBinding.addExtensibilityElement(soapBinding);

        //final.
        mDefinition.addBinding(mBinding);
    }

    private void createPortType() {
        //wsdl:portType
        mPortType = mDefinition.createPortType();
        mPortType.setUndefined(false);
        mPortType.setQName(new QName(mTargetNamespace, mServiceName));

        mDefinition.addPortType(mPortType);
        // The binding refers to the port type, which is why createBinding must run first.
        mBinding.setPortType(mPortType);
    }

    /**
     * Chooses between two shapes per method. The document-style path adds an operation with no
     * messages. The rpc path builds input, output and fault messages and wires them into both the
     * portType operation and the binding operation.
     */
    private void createMethodRelated(Method method) throws TypesException {
        //document/literal style code block
        if (JavaUtils.isMethodOfDocumentStyle(method)) {
            // Document path: the operation has no input, output or fault messages; only the
            // binding side gets input and output elements named method+"Request" and
            // method+"Response", with literal bodies and a document-style soap:operation.
            Operation operation = mDefinition.createOperation();
            operation.setName(method.getName());
            operation.setUndefined(false);
            mPortType.addOperation(operation);

            BindingOperation bindingOperation = mDefinition.createBindingOperation();
            bindingOperation.setName(method.getName());
            SOAPOperation soapOperation = new SOAPOperationImpl();
            soapOperation.setSoapActionURI("");
            soapOperation.setStyle("document");
            bindingOperation.addExtensibilityElement(soapOperation);

            //input
            BindingInput bindingInput = mDefinition.createBindingInput();
            bindingInput.setName(method.getName() + "Request");
            SOAPBody inputSOAPBody = new SOAPBodyImpl();
            inputSOAPBody.setUse("literal"); //dont'use encodingStyles
            bindingInput.addExtensibilityElement(inputSOAPBody);
            bindingOperation.setBindingInput(bindingInput);

            //output
            BindingOutput bindingOutput = mDefinition.createBindingOutput();
            bindingOutput.setName(method.getName() + "Response");
            SOAPBody outputSOAPBody = new SOAPBodyImpl();
            outputSOAPBody.setUse("literal");
            bindingOutput.addExtensibilityElement(outputSOAPBody);
            bindingOperation.setBindingOutput(bindingOutput);

            bindingOperation.setOperation(operation);
            mBinding.addBindingOperation(bindingOperation);
            return;
        }

        //rpc/encoded code block
        javax.wsdl.Message inputMessage = createInputMessage(method);
        javax.wsdl.Message outputMessage = createOutputMessage(method);

        //fault messages declared by this method only
        List<javax.wsdl.Message> methodFaults = new ArrayList<javax.wsdl.Message>();
        Class[] exceptions = method.getExceptionTypes();
        for (int i = 0; i < exceptions.length; i++) {
            // java.rmi.RemoteException is left out of the faults; its Class object is loaded on
            // first use and kept in the static field for later calls.
            if (exceptions[i] == (remoteExceptionClass == null ?
                    (remoteExceptionClass = classForName("java.rmi.RemoteException")) : remoteExceptionClass)) {
                continue;
            }
            // Any other exception class from the java or javax packages is left out too, so only
            // application-specific exceptions become WSDL faults.
            if (exceptions[i].getName().startsWith("java.") || exceptions[i].getName().startsWith("javax.")) {
                continue;
            }
            javax.wsdl.Message faultMessage = createFaultMessage(exceptions[i]);
            // createFaultMessage returns the same cached object for the same class, so this check
            // keeps one fault per message for the operation.
            if (!methodFaults.contains(faultMessage)) {
                methodFaults.add(faultMessage);
            }
        }
        javax.wsdl.Message[] faultMessages =
                methodFaults.toArray(new javax.wsdl.Message[methodFaults.size()]);
        // The same fault array feeds both builders so portType faults and binding faults carry
        // identical names.
        Operation operation = createOperation(method, inputMessage, outputMessage, faultMessages);
        mPortType.addOperation(operation);
        BindingOperation bindingOperation =
                createBindingOperation(method, inputMessage, outputMessage, faultMessages);
        bindingOperation.setOperation(operation);
        mBinding.addBindingOperation(bindingOperation);
    }

    private Operation createOperation(
            Method method, javax.wsdl.Message inputMessage, javax.wsdl.Message outputMessage,
            javax.wsdl.Message[] faultMessages) {
        Operation operation = mDefinition.createOperation();
        operation.setName(method.getName());
        operation.setUndefined(false);
        Class[] parameterTypes = method.getParameterTypes();
        String[] parameterNames = new String[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            // These names match the part names "param0", "param1", … that createInputMessage gives
            // the parameters.
            parameterNames[i] = "param" + String.valueOf(i); // place holder
        }
        operation.setParameterOrdering(Arrays.asList(parameterNames));
        Input input = mDefinition.createInput();
        input.setMessage(inputMessage);
        // The input takes its message's local name, e.g. "addRequest", or "addRequest1" for a
        // second overload of add.
        input.setName(inputMessage.getQName().getLocalPart());
        operation.setInput(input);
        Output output = mDefinition.createOutput();
        output.setMessage(outputMessage);
        output.setName(outputMessage.getQName().getLocalPart());
        operation.setOutput(output);
        for (int i = 0; i < faultMessages.length; i++) {
            Fault fault = mDefinition.createFault();
            fault.setMessage(faultMessages[i]);
            fault.setName(faultMessages[i].getQName().getLocalPart());
            operation.addFault(fault);
        }
        return operation;
    }

    private BindingOperation createBindingOperation(Method method,
                                                    javax.wsdl.Message inputMessage,
                                                    javax.wsdl.Message outputMessage,
                                                    javax.wsdl.Message[] faultMessages) {
        BindingOperation bindingOperation = mDefinition.createBindingOperation();
        bindingOperation.setName(method.getName());
        SOAPOperation soapOperation = new SOAPOperationImpl();
        // An empty SOAPAction is set and, unlike the document path, no per-operation style, so the
        // style on the wsdlsoap:binding element applies.
        soapOperation.setSoapActionURI("");
        bindingOperation.addExtensibilityElement(soapOperation);

        //input
        BindingInput bindingInput = mDefinition.createBindingInput();
        bindingInput.setName(inputMessage.getQName().getLocalPart());
        SOAPBody inputSOAPBody = createSOAPBody(inputMessage);
        bindingInput.addExtensibilityElement(inputSOAPBody);

        bindingOperation.setBindingInput(bindingInput);

        //output
        BindingOutput bindingOutput = mDefinition.createBindingOutput();
        bindingOutput.setName(outputMessage.getQName().getLocalPart());
        SOAPBody outputSOAPBody = createSOAPBody(outputMessage);
        bindingOutput.addExtensibilityElement(outputSOAPBody);

        bindingOperation.setBindingOutput(bindingOutput);

        //fault
        for (int i = 0; i < faultMessages.length; i++) {
            BindingFault bindingFault = mDefinition.createBindingFault();
            // Named after the fault message, matching the name createOperation gave the portType
            // fault.
            bindingFault.setName(faultMessages[i].getQName().getLocalPart());

            SOAPFault soapFault = createSOAPFault(faultMessages[i]);
            bindingFault.addExtensibilityElement(soapFault);
            bindingOperation.addBindingFault(bindingFault);
        }
        return bindingOperation;
    }

    /**
     * rpc style gives an encoded body with the SOAP encoding style; otherwise literal. The
     * namespace is always copied from the message's QName.
     */
    private SOAPBody createSOAPBody(javax.wsdl.Message message) {
        SOAPBody soapBody = new SOAPBodyImpl();

        if ("rpc".equals(mStyle)) {
            soapBody.setUse("encoded");
            List encodingStyle = new ArrayList(1);
            encodingStyle.add("http://schemas.xmlsoap.org/soap/encoding/");
            soapBody.setEncodingStyles(encodingStyle);
        } else {
            soapBody.setUse("literal");
        }

        //keep the same namespace URI with the binded wsdl:input/wsdl:output.
        soapBody.setNamespaceURI(message.getQName().getNamespaceURI());

        return soapBody;
    }

    private SOAPFault createSOAPFault(javax.wsdl.Message faultMessage) {
        SOAPFault soapFault = new SOAPFaultImpl();
        if ("rpc".equals(mStyle)) {
            soapFault.setUse("encoded");
            List encodingStyle = new ArrayList(1);
            encodingStyle.add("http://schemas.xmlsoap.org/soap/encoding/");
            soapFault.setEncodingStyles(encodingStyle);
            // Only the encoded variant carries a namespace URI; the literal fault is left with use
            // alone.
            soapFault.setNamespaceURI(faultMessage.getQName().getNamespaceURI());

        } else {
            soapFault.setUse("literal");
        }
        return soapFault;
    }

    /**
     * Builds the request message, with one part per parameter named "param"+index; parts are added
     * in parameter order.
     */
    private javax.wsdl.Message createInputMessage(Method method) throws TypesException {
        javax.wsdl.Message message = mDefinition.createMessage();

        //name derived from the method name
        message.setQName(createMessageQName(method.getName() + "Request"));
        message.setUndefined(false);

        Class[] parameterTypes = method.getParameterTypes();
        for (int i = 0; i < parameterTypes.length; i++) {
            Part part = createMessagePart("param" + i, parameterTypes[i]);
            if (null != part) {
                message.addPart(part);
            }
        }

        if ("rpc".equals(mStyle)) {
            //nothing here, no <params/>
        }

        mDefinition.addMessage(message);

        return message;
    }

    private javax.wsdl.Message createOutputMessage(Method method) throws TypesException {
        javax.wsdl.Message message = mDefinition.createMessage();

        //name derived from the method name
        message.setQName(createMessageQName(method.getName() + "Response"));
        message.setUndefined(false);

        // The single part is named method+"Return", e.g. "addReturn"; for a void method
        // createMessagePart yields null and the response message has no parts.
        Part part = createMessagePart(
                method.getName() + "Return", method.getReturnType());
        if (null != part) {
            message.addPart(part);
        }

        mDefinition.addMessage(message);

        return message;
    }

    /**
     * Returns the fault message for the exception class, creating and
     * registering it once per class.
     *
     * @param exceptionClass
     * @return
     * @throws TypesException
     */
    private javax.wsdl.Message createFaultMessage(Class exceptionClass) throws TypesException {
        String className = exceptionClass.getName();

        // Cache hit returns the existing message, so a second method throwing the same exception
        // adds no new message to the definition.
        javax.wsdl.Message message = faultMap.get(className);
        if (null == message) {
            message = mDefinition.createMessage();

            //default value is class name
            message.setQName(createMessageQName(JavaUtils.extractShortClassName(className)));
            message.setUndefined(false);

            //fault messages carry no part
            mDefinition.addMessage(message);
            faultMap.put(className, message);
        }
        return message;
    }

    /**
     * Appends 1, 2, … until no message with the name exists. Example: overloads add(int) and
     * add(long) give "addRequest" and then "addRequest1"; a third gives "addRequest2".
     */
    private QName createMessageQName(String messageName) {
        QName messageQName = new QName(mTargetNamespace, messageName);
        //append a counter until the name is unused
        for (int i = 1; null != mDefinition.getMessage(messageQName); i++) {
            messageQName = new QName(mTargetNamespace, messageName + i);
        }
        return messageQName;
    }

    private Part createMessagePart(String parameterName, Class parameterType)
            throws TypesException {
        //return method's return type is void
        if (parameterType == Void.TYPE) {
            return null;
        }

        Part part = mDefinition.createPart();
        part.setName(parameterName);

        // The type QName is resolved by mTypes from the Java class; this lookup also feeds the
        // schemas written later by createTypes.
        QName xmlType = mTypes.getTypeQName(parameterType);
        part.setTypeName(xmlType);

        return part;
    }

    /**
     * Exactly one service, named service name + "Service", with one port bound to mBinding.
     */
    private void createService() {
        Service service = mDefinition.createService();
        service.setQName(new QName(mTargetNamespace, mServiceName + "Service"));
        mDefinition.addService(service);

        Port port = mDefinition.createPort();
        port.setBinding(mBinding);
        // The port name is the bare service name, e.g. "Calc".
        port.setName(mServiceName);

        SOAPAddress address = new SOAPAddressImpl();
        address.setLocationURI(mLocationURI);
        port.addExtensibilityElement(address);

        service.addPort(port);
    }

    private void createTypes() throws TypesException {
        //write the schemas into the definition only when there are any
        if (0 < mTypes.getAllSchemaElements().size()) {
            mTypes.writeSchemas(mDefinition);
        }
    }

    public org.beltavex.soap.wsdl.java2wsdl.Types getTypes() {
        return mTypes;
    }

    /**
     * Static, so the loaded RemoteException class is shared by all Emitter instances once first
     * resolved.
     */
    static Class remoteExceptionClass;

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError, so callers need no checked
     * handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
