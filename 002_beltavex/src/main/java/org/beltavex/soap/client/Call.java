package org.beltavex.soap.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.client.handler.HandlerChain;
import org.beltavex.soap.client.handler.HandlerRegistry;
import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.encoding.TypeMappingImpl;
import org.beltavex.soap.util.JavaUtils;
import org.beltavex.soap.util.SOAPUtils;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.i18n.Message;

public class Call implements javax.xml.rpc.Call, Cloneable {
	// holds all the valid property name which can be set with setProperty();
	private static HashMap validPropertyNameAndType = new HashMap(7);
	static {
		// here key is property name, value is class type.
		validPropertyNameAndType.put(
			"javax.xml.rpc.security.auth.username",String.class);
		validPropertyNameAndType.put(
			"javax.xml.rpc.security.auth.password",String.class);
		validPropertyNameAndType.put(
			"javax.xml.rpc.session.maintain",Boolean.class);
		validPropertyNameAndType.put(
			"javax.xml.rpc.encodingstyle.namespace.uri",String.class);
		validPropertyNameAndType.put(
			"javax.xml.rpc.soap.operation.style",String.class);
		validPropertyNameAndType.put(
			"javax.xml.rpc.soap.http.soapaction.use",Boolean.class);
		validPropertyNameAndType.put(
			"javax.xml.rpc.soap.http.soapaction.uri",String.class);
	}

	// the attachments to be transmitted with the request
	private List attachments = null;
	// the list of headers that will be inserted into the request SOAP message
	private List headers = null;
	// the messageContext use to send SOAP request
	private MessageContext msgContext = new MessageContext();
	// the operation to be invoked from the portType
	private Operation operation = null;
	// operation name from port type which will be invoked
	private QName operationName = null;
	// hold the mapping between parameter name, and value.
	private HashMap outputParams = new HashMap(10);
	// hold all output values sent back by web service.
	private List outputValues = new Vector(10);
	// Indicates whether the parameters and return type must be specified by the caller.
	private boolean paramAndRettypeNeed = true;
	// Indicates the order in which the input parameters should go in the soap body.
	private List parameterOrder = new ArrayList(10);
	// holder parameter paramName, ParameterDescription
	private HashMap parameters = new HashMap(10);
	// the port name under which the operation is invoked
	private QName portName = null;
	// the port type name; taken from the WSDL binding if not set.
	private QName portTypeName = null;
	private HashMap properties = new HashMap(7);
	// the description of the return type.
	protected ParamDescription returnType = new ParamDescription();
	private Service service = null;
	// the URL of the web service endpoint address
	private URL serviceEndpointAdd = null;
	private TypeMapping typeMap = null;

	/**
	 * Setting the encoding style goes through setProperty, which creates a default Service named
	 * by an empty QName because none is given here. It also loads the type mapping for the SOAP
	 * encoding URI.
	 */
	protected Call() {
		setProperty(javax.xml.rpc.Call.
			ENCODINGSTYLE_URI_PROPERTY,
			"http://schemas.xmlsoap.org/soap/encoding/");
	}

	/**
	 * The given service must not be null. When it is bound to a WSDL service, parameters and the
	 * return type come from the WSDL, so addParameter and setReturnType throw until recycle or a
	 * fresh Call.
	 */
	protected Call(Service _service) {
		service = _service;
		setProperty(javax.xml.rpc.Call.
			ENCODINGSTYLE_URI_PROPERTY,
			"http://schemas.xmlsoap.org/soap/encoding/");
		if (null != service.getBindingService()) {
			paramAndRettypeNeed = false;
		}
	}

	/**
	 * @see javax.xml.rpc.Call#addParameter(String, QName, Class, ParameterMode)
	 */
	public final void addParameter(
		String paramName,
		QName xmlType,
		Class javaType,
		ParameterMode parameterMode) {
		if (! isParameterAndReturnSpecRequired(operationName)) {
			throw new JAXRPCException(
				Message.getMessage(
					"ERR_Call_methodCallErr",
					"addParameter"));
		}
		ParamDescription paramDesc =
			new ParamDescription(paramName, parameterMode, xmlType, javaType);
		addParameter(paramDesc);
	}

	/**
	 * @see javax.xml.rpc.Call#addParameter(String, QName, ParameterMode)
	 */
	public final void addParameter(
		String paramName,
		QName xmlType,
		ParameterMode parameterMode) {
		if (! isParameterAndReturnSpecRequired(operationName)) {
			throw new JAXRPCException(
				Message.getMessage(
					"ERR_Call_methodCallErr",
					"addParameter"));
		}
		ParamDescription paramDesc =
			new ParamDescription(paramName, parameterMode, xmlType, null);
		addParameter(paramDesc);
	}

	/**
	 * @see javax.xml.rpc.Call#setTargetEndpointAddress(String)
	 */
	public void setTargetEndpointAddress(String address) {
		if (null == address) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Stub_nullPoint", "EndpointAddress"));
		}
		try {
			URL url = new URL(address);
			serviceEndpointAdd = url;
		} catch (MalformedURLException e) {
			throw new JAXRPCException(e);
		}
	}

	/**
	 * @see javax.xml.rpc.Call#getOperationName()
	 */
	public final QName getOperationName() {
		return operationName;
	}

	/**
	 * Returns the Map in which each output parameter name with its value which is
	 * sent back by the remote service and deserialized by web service java runtime
	 * environment.
	 * @return the Map in which each output parameter name with its value
	 */
	public final Map getOutputParams() {
		return outputParams;
	}

	/**
	 * Gets the output values which are sent back by the remote service
	 * after the call is executed; these values are deserialized by web service java
	 * runtime environment.
	 * @see javax.xml.rpc.Call#getOutputValues()
	 */
	public final List getOutputValues() {
		return outputValues;
	}

	/**
	 * @see javax.xml.rpc.Call#getParameterTypeByName(String)
	 */
	public final QName getParameterTypeByName(String paramName) {
		ParamDescription paramDesc = (ParamDescription) parameters.get(paramName);
		QName paramType = paramDesc.getXmlType();
		return paramType;
	}

	/**
	 * @see javax.xml.rpc.Call#getPortTypeName()
	 */
	public final QName getPortTypeName() {
		return portTypeName;
	}

	/**
	 * @see javax.xml.rpc.Call#getProperty(String)
	 */
	public final Object getProperty(String name) {
		if (null == name) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Call_invPropName"));
		} else if (! validPropertyNameAndType.containsKey(name)) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Call_unsupportedProperty", name));
		}
		return properties.get(name);
	}

	/**
	 * @see javax.xml.rpc.Call#getPropertyNames()
	 */
	public final Iterator getPropertyNames() {
		return properties.keySet().iterator();
	}

	/**
	 * @see javax.xml.rpc.Call#getReturnType()
	 */
	public QName getReturnType() {
		return returnType.getXmlType();
	}

	/**
	 * @see javax.xml.rpc.Call#getTargetEndpointAddress()
	 */
	public String getTargetEndpointAddress() {
		if (null == serviceEndpointAdd) {
			return null;
		}
		return serviceEndpointAdd.toString();
	}

	/**
	 * @see javax.xml.rpc.Call#invoke(Object[])
	 */
	public Object invoke(Object[] params) throws RemoteException {
		// With a WSDL binding and no port chosen, each port of the WSDL service is tried in map
		// order. The loop stops at the first port for which setInfoFromWSDL leaves an operation
		// set, and portName keeps the last port tried.
		if (null != service.getBindingService()) {
			// if target port is not set, try the ports from wsdl until an operation is found.
			if (null == portName) {
				Iterator portNames =
					service.getBindingService().getPorts().keySet().iterator();
				int size = service.getBindingService().getPorts().size();
				for (int i = 0; i < size; i++) {
					portName = new QName("", (String) portNames.next());
					QName tmpPortTypeName = portTypeName;
					URL tmpEndpointAdd = serviceEndpointAdd;
					try {
						setInfoFromWSDL(params);
					} catch (JAXRPCException e) {
						if (null != operation || i == size - 1) {
							throw e;
						}
						portTypeName = tmpPortTypeName;
						serviceEndpointAdd = tmpEndpointAdd;
					}
					if (null != operation) {
						break;
					}
				}
			} else {
				setInfoFromWSDL(params);
			}
		}
		// The request is built before the endpoint check because setInfoFromWSDL may have filled
		// the endpoint from the port's SOAPAddress.
		consReqMsg(params);
		if (null == serviceEndpointAdd) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Call_noEndpointAdd"));
		}
		sendReqMsg();
		// handleResMsg may replace params[0] in the caller's array when it was a DataHandler[].
		Object ret = handleResMsg(params);
		return ret;
	}

	/**
	 * @see javax.xml.rpc.Call#invoke(QName, Object[])
	 */
	public Object invoke(QName operationname, Object[] params)
		throws RemoteException {
		Object ret = null;
		// A null operation name is rejected here. The one-argument invoke relies on
		// setOperationName having been called, since the body wrapper is named after it.
		if (null != operationname) {
			setOperationName(operationname);
			ret = invoke(params);
		} else {
			throw new JAXRPCException(
				Message.getMessage("ERR_Call_nullOpeName"));
		}
		return ret;
	}

	/**
	 * Makes a SOAP asynchronous call to a remote service. The return is not
	 * the response returned from the remote side, but nothing.<br>
	 * TODO: No SOAPFault handling for now.
	 */
	public void invokeOneWay(final Object[] params) {
		// The request is built and sent on a new thread and the method returns at once. Exceptions
		// thrown in run(), such as a missing endpoint, stay on that thread and never reach the
		// caller. No response is read. The thread works on a copy of this call with its own
		// request state, so the caller may reuse or recycle this call at once.
		final Call call;
		try {
			call = (Call) clone();
		} catch (CloneNotSupportedException e) {
			throw new JAXRPCException(e);
		}
		call.attachments = null == attachments ? null : new Vector(attachments);
		call.headers = null == headers ? null : new Vector(headers);
		call.msgContext = new MessageContext();
		call.outputParams = new HashMap(10);
		call.outputValues = new Vector(10);
		call.parameterOrder = new ArrayList(parameterOrder);
		call.parameters = new HashMap(parameters);
		call.properties = new HashMap(properties);
		final Object[] tmpParams = params;
		Runnable runnable = new Runnable() {
			public void run() {
				if (null != call.service.getBindingService()) {
					// if target port is not set, try the ports from wsdl until an operation is found.
					if (null == call.portName) {
						Iterator portNames =
							call.service.getBindingService().getPorts().keySet().iterator();
						int size = call.service.getBindingService().getPorts().size();
						for (int i = 0; i < size; i++) {
							call.portName = new QName("", (String) portNames.next());
							QName tmpPortTypeName = call.portTypeName;
							URL tmpEndpointAdd = call.serviceEndpointAdd;
							try {
								call.setInfoFromWSDL(tmpParams);
							} catch (JAXRPCException e) {
								if (null != call.operation || i == size - 1) {
									throw e;
								}
								call.portTypeName = tmpPortTypeName;
								call.serviceEndpointAdd = tmpEndpointAdd;
							}
							if (null != call.operation) {
								break;
							}
						}
					} else {
						call.setInfoFromWSDL(tmpParams);
					}
				}
				call.consReqMsg(tmpParams);
				if (null == call.getTargetEndpointAddress()) {
					throw new JAXRPCException(
						Message.getMessage("ERR_Call_noEndpointAdd"));
				}
				call.sendReqMsg();
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * @see javax.xml.rpc.Call#isParameterAndReturnSpecRequired(QName)
	 */
	public boolean isParameterAndReturnSpecRequired(QName operationname) {
		return paramAndRettypeNeed;
	}

	/**
	 * @see javax.xml.rpc.Call#removeAllParameters()
	 */
	public void removeAllParameters() {
		// Both collections are cleared together because writeParameters walks parameterOrder and
		// looks each name up in parameters.
		parameters.clear();
		parameterOrder.clear();
	}

	/**
	 * @see javax.xml.rpc.Call#removeProperty(String)
	 */
	public void removeProperty(String name) {
		if (null == name) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Call_invPropName"));
		} else if (! validPropertyNameAndType.containsKey(name)) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Call_unsupportedProperty", name));
		}
		properties.remove(name);
	}

	/**
	 * @see javax.xml.rpc.Call#setOperationName(QName)
	 */
	public void setOperationName(QName opName) {
		this.operationName = opName;
	}

	/**
	 * @see javax.xml.rpc.Call#setPortTypeName(QName)
	 */
	public void setPortTypeName(QName portType) {
		portTypeName = portType;
	}

	/**
	 * @see javax.xml.rpc.Call#setProperty(String, Object)
	 */
	public void setProperty(String name, Object value) {
		if (null == name) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Call_invPropName"));
		} else if (null == value) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Call_invPropValue"));
		} else if (! validPropertyNameAndType.containsKey(name)) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Call_unsupportedProperty", name));
		} else if (! validPropertyNameAndType.get(name).equals(value.getClass())) {
			throw new JAXRPCException(
				Message.getMessage(
					"ERR_Call_invPropValType",
					((Class) validPropertyNameAndType.get(name)).getName(),
					value.getClass().getName()));
		}
		// Changing the encoding style also replaces the cached type mapping. If the registry has
		// no mapping for that URI, typeMap becomes null and a later copyProperties throws.
		if (name.equals(javax.xml.rpc.Call.ENCODINGSTYLE_URI_PROPERTY)) {
			// Initialize properties for encoding after encoding style has been set.
			if (null == service) {
				try {
					service =
						(Service) ServiceFactory.newInstance().createService(
							new QName(""));
				} catch (Exception e) {
					throw new JAXRPCException(e);
				}
			}
			typeMap =
				service.getTypeMappingRegistry().getTypeMapping(
					(String) value);
		} else if (
			name.equals(javax.xml.rpc.Call.OPERATION_STYLE_PROPERTY)
				&& ! value.equals("rpc")
				&& ! value.equals("document")) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Call_invPropValue2"));
		}
		// Other properties are stored after validation, and copyProperties passes all of them to
		// the MessageContext when a request is built.
		properties.put(name, value);
	}

	/**
	 * @see javax.xml.rpc.Call#setReturnType(QName)
	 */
	public void setReturnType(QName xmlType) {
		if (! isParameterAndReturnSpecRequired(operationName)) {
			throw new JAXRPCException(
				Message.getMessage(
					"ERR_Call_methodCallErr",
					"setReturnType"));
		}
		// Setting only the XML type leaves the Java type null. handleResMsg then derives it from
		// the type mapping when the response arrives.
		returnType.setXmlType(xmlType);
		returnType.setReturned(true);
	}

	/**
	 * @see javax.xml.rpc.Call#setReturnType(QName, Class)
	 */
	public void setReturnType(QName xmlType, Class javaType) {
		if (! isParameterAndReturnSpecRequired(operationName)) {
			throw new JAXRPCException(
				Message.getMessage(
					"ERR_Call_methodCallErr",
					"setReturnType"));
		}
		returnType.setXmlType(xmlType);
		returnType.setJavaType(javaType);
		returnType.setReturned(true);
	}

	/**
	 * Adds the attachment object to the internal attachment object list. These
	 * attachments will be added into the SOAPMessage after the message is formed
	 * in the method <code>consReqMsg()</code>
	 * @param attch the attachment object to be transmitted in the request
	 * @see #consReqMsg(Object[])
	 */
	final public void addRequestAttachmentPart(AttachmentPart attch) {
		if (null == attch) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Stub_nullPoint", "AttachmentPart"));
		}
		if (null == attachments) {
			attachments = new Vector(1);
		}
		attachments.add(attch);
	}

	/**
	 * Add a header element into the current header block of the
	 * <b><code>request</code></b> SOAP message.
	 * @param headerEle the header element
	 */
	final public void addRequestHeader(SOAPHeaderElement headerEle) {
		if (null == headerEle) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Stub_nullPoint", "SOAPHeaderElement"));
		}

		if (headers == null) {
			headers = new Vector(10);
		}

		// add the header to the list of pending headers to be sent out.
		headers.add(headerEle);

	}

	/**
	 * Gets the <code>MessageContext</code> object which holds the information for
	 * SOAP request and response, as well as the handlers' protocol specific
	 * information.
	 * @return the <code>MessageContext</code> object
	 */
	final public MessageContext getMessageContext() {
		return msgContext;
	}

	final public Operation getOperation() {
		return operation;
	}

	final public QName getPortName() {
		return portName;
	}

	/**
	 * Gets the <code>RequestMessage</code> used in the request.
	 * @return the <code>RequestMessage</code>
	 */
	public SOAPMessage getRequestMessage() {
		if (null == msgContext.getRequestMessage()) {
			return null;
		} else {
			return msgContext.getRequestMessage();
		}
	}

	/**
	 * Gets the object of Attachment element in the <b><code>response</code></b>
	 * SOAP message. Note: The user must not assume that the set of attachments will
	 * be presented in a particular order, and the implementation is not required to
	 * preserve the order.
	 * @return the attachments array which contains the returned attachment objects
	 */
	final public AttachmentPart[] getResponseAttachments() {
		// collect the attachments of the response into an Array.
		List ret = new Vector(20);
		SOAPMessage resMessage = msgContext.getResponseMessage();
		if (null == resMessage) {
			return new AttachmentPart[0];
		}
		Iterator iter = resMessage.getAttachments();
		while (iter.hasNext()) {
			ret.add(iter.next());
		}
		return (AttachmentPart[]) ret.toArray(
			new AttachmentPart[ret.size()]);
	}

	/**
	 * Gets the header elements of the <b><code>response</code></b> SOAP message.
	 * @return the header elements of the response
	 */
	public SOAPHeaderElement[] getResponseHeaders() {
		// collect the header elements of the response into an Array.
		List ret = new Vector(20);
		SOAPMessage resMessage = msgContext.getResponseMessage();
		if (null == resMessage) {
			return new SOAPHeaderElement[0];
		}
		Iterator iter;
		try {
			SOAPHeader resHeader =
				resMessage.getSOAPPart().getEnvelope().getHeader();
			if (null == resHeader) {
				return new SOAPHeaderElement[0];
			}
			iter = resHeader.examineAllHeaderElements();
		} catch (SOAPException e) {
			throw new JAXRPCException(e);
		}
		while (iter.hasNext()) {
			ret.add(iter.next());
		}
		return (SOAPHeaderElement[]) ret.toArray(
			new SOAPHeaderElement[ret.size()]);
	}

	/**
	 * Gets the <code>ResponseMessage</code> used in request.
	 * @return the <code>ResponseMessage</code>
	 */
	public SOAPMessage getResponseMessage() {
		return msgContext.getResponseMessage();
	}

	/**
	 * Gets the <code>Service</code> object of this Call instance.
	 * @return the service instance
	 */
	public Service getService() {
		return service;
	}

	/**
	 * @see javax.xml.rpc.Call#getTypeMapping()
	 */
	public TypeMapping getTypeMapping() {
		// The mapping is looked up lazily from the encoding style property. That property must be
		// present, because toString on a missing value would fail.
		if (null == typeMap)
			typeMap =
				service.getTypeMappingRegistry().getTypeMapping(
					properties
						.get(javax.xml.rpc.Call.ENCODINGSTYLE_URI_PROPERTY)
						.toString());
		return typeMap;
	}

	/**
	 * Reset the values that is related to a certain request, to keep the Call
	 * instance could be reused.
	 */
	public void recycle() {
		// Only per-request state is reset. Properties, the endpoint, the port name, the port type
		// name and the service are kept, so the next call reuses them.
		attachments = null;
		headers = null;
		msgContext = new MessageContext();
		operation = null;
		operationName = null;
		outputParams = new HashMap(10);
		outputValues = new Vector(10);
		parameterOrder = new ArrayList(10);
		parameters = new HashMap(10);
		returnType = new ParamDescription();
		// The same rule as the constructor applies: a WSDL-bound service forbids explicit
		// parameter and return type specification.
		if (null != service.getBindingService()) {
			paramAndRettypeNeed = false;
		} else {
			paramAndRettypeNeed = true;
		}
	}

	/**
	 * Sets the operation the current call will invokes. The call will no longer
	 * search the wsdl for the operation to be invoked by means of the parameter
	 * types.
	 * @param _operation the operation the call will invokes
	 */
	public void setOperation(Operation _operation) {
		this.operation = _operation;
	}

	/**
	 * Sets the remote port under which the service is invoked.
	 * @param portname the port name
	 */
	public void setPortName(QName portname) {
		this.portName = portname;
	}

	/**
	 * Add the parameter description to parameters map.
	 * @param paramDesc parameter description
	 */
	private void addParameter(ParamDescription paramDesc) {
		// A repeated name overwrites the map entry but appends a second entry to parameterOrder.
		// The two sizes then differ, and writeParameters compares against the map size.
		parameters.put(paramDesc.getParamName(), paramDesc);
		parameterOrder.add(paramDesc.getParamName());
	}

	/**
	 * Finds the operation of the call.
	 * <p>
	 * If no operation is set yet, the first operation of the port type whose name
	 * and parameters match the call is taken to be the operation.
	 * </p>
	 * @param params the parameter values
	 */
	private void bindingOperation(Object[] params) {
		// An operation set through setOperation is kept as is. Otherwise the first operation of
		// the port type whose name and argument values match is taken, and no match raises an
		// exception.
		if (null == operation) { // if no operation before, find the operation from WSDL.
			List operationList =
				service.getDefinition().getPortType(portTypeName).getOperations();
			int index = - 1;
			int size = operationList.size();
			for (int i = 0; i < size; i++) {
				Operation tmpOperation = (Operation) operationList.get(i);
				boolean ret = validateParams(tmpOperation, params);
				if (ret) {
					index = i;
					break;
				}
			}
			if (- 1 != index) {
				operation = (Operation) operationList.get(index);
			} else {
				throw new JAXRPCException(
					Message.getMessage("ERR_Call_operationSetErr"));
			}
		}
	}

	/**
	 * Construct the request SOAP message.
	 * @param params the parameters used in method call
	 */
	private void consReqMsg(Object[] params) {
		// set method level properties into msgContext
		copyProperties();

		int tmpSize = 0;
		SOAPMessage reqMessage = null;
		try {
			MessageFactory messageFactory = SOAPUtils.MESSAGEFACTORY_INSTANCE;
			reqMessage = messageFactory.createMessage();

			// The request is always written as UTF-8 with an XML declaration.
			reqMessage.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "UTF-8");
			reqMessage.setProperty(SOAPMessage.WRITE_XML_DECLARATION, "true");

			SOAPEnvelope soapEnv = reqMessage.getSOAPPart().getEnvelope();

			soapEnv.addNamespaceDeclaration(
				"xsd",
				"http://www.w3.org/2001/XMLSchema");
			soapEnv.addNamespaceDeclaration(
				"xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
			soapEnv.addNamespaceDeclaration(
				"soapenc",
				"http://schemas.xmlsoap.org/soap/encoding/");

			// getProperty is used rather than the map so an unsupported name would throw. The
			// encoding style is always present because both constructors set it.
			String encodingStyleURI =
				(String) getProperty(
					javax.xml.rpc.Call.ENCODINGSTYLE_URI_PROPERTY);
			soapEnv.setEncodingStyle(encodingStyleURI);
			SOAPHeader soapHeader = soapEnv.getHeader();
			// if the stub has target headers, add them into the Header block
			if (null != headers && 0 != headers.size()) {
				tmpSize = headers.size();
				for (int i = 0; i < tmpSize; i++) {
					((SOAPHeaderElement) headers.get(i)).setParentElement(
						soapHeader);
				}
			}

			SOAPBody soapBody = soapEnv.getBody();
			// the wrapper element is named after the operation.
			Name bodyEleName =
				soapEnv.createName(
					operationName.getLocalPart(),
					null,
					operationName.getNamespaceURI());
			SOAPBodyElement soapBodyEle = soapBody.addBodyElement(bodyEleName);

			// When the first argument is a DataHandler[], each non-null handler becomes an
			// attachment. The array is still passed on to writeParameters as an ordinary
			// parameter.
			if (params != null && params.length > 0) {
				Object obj = params[0];
				// if the param is DataHandler[], then put all the datahandlers
				// to attachments.
				if (null != obj && obj.getClass() == DataHandler[].class) {
					DataHandler[] dhs = (DataHandler[]) obj;
					for (int i = 0; i < dhs.length; i++) {
						if (dhs[i] != null)
							reqMessage.addAttachmentPart(
								reqMessage.createAttachmentPart(dhs[i]));
					}
				}
			}
			// write parameters
			writeParameters(soapBodyEle, params);
			// Attachments from the list are added after the body is written. Those from the
			// DataHandler[] path were added to the message directly and are not kept.
			if (null != attachments) {
				tmpSize = attachments.size();
				for (int i = 0; i < tmpSize; i++) {
					reqMessage.addAttachmentPart(
						(AttachmentPart) attachments.get(i));
				}
			}
			// The request message is stored in the context where handlers and sendReqMsg read it.
			msgContext.setRequestMessage(reqMessage);
		} catch (Exception e) {
			throw new JAXRPCException(e);
		}
	}

	/**
	 * Copy properties to the MessageContext to be delivered to handlers.
	 */
	private void copyProperties() {
		// The type mapping must resolve before anything is sent, otherwise the request fails here.
		msgContext.setServiceAdd(serviceEndpointAdd);
		if (null == getTypeMapping()) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Call_noCorrespondTM"));
		}
		msgContext.setTypeMapping(getTypeMapping());
		Iterator iter = properties.keySet().iterator();
		while (iter.hasNext()) {
			String propName = (String) iter.next();
			msgContext.setProperty(propName, properties.get(propName));
		}
	}

	/**
	 * Process the response back from the web service.
	 * @param params the params used in the method call
	 * @return the result of returned response
	 */
	private Object handleResMsg(Object[] params) {
		Object result = null;
		try {
			SOAPMessage msg = msgContext.getResponseMessage();
			SOAPEnvelope soapEnv = msg.getSOAPPart().getEnvelope();
			SOAPBody soapBody = soapEnv.getBody();
			// get the first non-empty child of the body which supposes to be
			// the response wrapper element.
			Iterator ite = soapBody.getChildElements();
			Object tmpObject = null;
			while (ite.hasNext()) {
				tmpObject = ite.next();
				if (tmpObject instanceof SOAPElement) {
					break;
				}
			}
			SOAPBodyElement soapBodyEle = null;
			if (tmpObject instanceof SOAPElement) {
				soapBodyEle = (SOAPBodyElement) tmpObject;
			}
			if (null == soapBodyEle || null == soapBodyEle.getChildElements()) {
				throw new JAXRPCException(
					Message.getMessage("ERR_Call_noSOAPEle"));
			}
			// The return value is deserialized only when a return XML type is known. Otherwise the
			// result stays null and outputValues is left unchanged.
			if (null != returnType && null != returnType.getXmlType()) {
				DeserializationContextImpl dserContext =
					new DeserializationContextImpl(
						null,
						service.getTypeMappingRegistry());
				if (null == typeMap) {
					throw new JAXRPCException(
						Message.getMessage("ERR_Call_noCorrespondTM"));
				}
				// When only the XML type was given, the Java type is resolved once and stored, so
				// later calls reuse it.
				if (null == returnType.getJavaType()) {
					Class javaType;
					javaType =
						((TypeMappingImpl) typeMap).getJavaType(
							returnType.getXmlType());
					if (null == javaType) {
						throw new JAXRPCException(
							Message.getMessage("ERR_Call_unSupportedRetType"));
					}
					returnType.setJavaType(javaType);
				}
				DeserializerImpl ds =
					(DeserializerImpl) getTypeMapping()
						.getDeserializer(
							returnType.getJavaType(),
							returnType.getXmlType())
						.getDeserializerAs(
						"ACT SAAJ");
				// the first element child of the wrapper holds the return value
				ite = soapBodyEle.getChildElements();
				while (ite.hasNext()) {
					tmpObject = ite.next();
					if (tmpObject instanceof SOAPElement) {
						break;
					}
				}
				SOAPElement resultEle = null;
				if (tmpObject instanceof SOAPElement) {
					resultEle = (SOAPElement) tmpObject;
				}
				try {
					result =
						ds.deserialize(
							resultEle,
							returnType.getXmlType(),
							returnType.getJavaType(),
							dserContext);
				} catch (TypeMappingException e) {
					throw new JAXRPCException(e);
				}
				outputValues.clear();
				outputValues.add(result);
				// The output is keyed by the response element's local name, not by the declared
				// return type.
				String paraName = resultEle.getElementName().getLocalName();
				outputParams.put(paraName, result);
			}
			// For a DataHandler[] first argument, params[0] is replaced with the response's
			// attachment handlers, which serves as an in-out channel to the caller.
			if (params != null && params.length > 0) {
				Object obj = params[0];
				if (null != obj && obj.getClass() == DataHandler[].class) {
					List vecDH = new Vector();
					Iterator iterator = msg.getAttachments();
					while (iterator.hasNext()) {
						AttachmentPart attachmentPart =
							(AttachmentPart) iterator.next();
						DataHandler dh = attachmentPart.getDataHandler();
						vecDH.add(dh);
					}
					params[0] =
						(DataHandler[]) vecDH.toArray(
							new DataHandler[vecDH.size()]);
					return result;
				} else
					return result;
			} else
				return result;
		} catch (SOAPFaultException e) {
			// SOAP faults are rethrown unchanged so callers can read the fault code, string, actor
			// and detail. Every other failure is wrapped in a JAXRPCException.
			throw e;
		} catch (Exception e) {
			throw new JAXRPCException(e);
		}
	}

	/**
	 * Send out the result.
	 */
	private void sendReqMsg() {
		// The handler chain is chosen by portName, so it differs per port when WSDL port search
		// changes portName.
		HandlerRegistry handlerRegistry =
			((HandlerRegistry) (service.getHandlerRegistry()));
		HandlerChain handlerChain =
			((HandlerChain) (handlerRegistry.getHandlerChain(portName)));

		// A request handler returning false stops the call before anything is sent.
		if (!handlerChain.handleRequest(msgContext)) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_HandlerErr"));
		}

		try {
			SOAPConnectionFactory factory =
				SOAPConnectionFactory.newInstance();
			SOAPConnection connection = factory.createConnection();
			SOAPMessage reqMessage = msgContext.getRequestMessage();
			Object sOAPActionUse =
				getProperty(
					javax.xml.rpc.Call.SOAPACTION_USE_PROPERTY);
			// The SOAPAction MIME header is always set. It carries the URI property only when the
			// use property is TRUE, and is an empty string otherwise.
			if ((null != sOAPActionUse && sOAPActionUse.equals(Boolean.TRUE))) {
				reqMessage.getMimeHeaders().setHeader(
					"SOAPAction",
					(String) getProperty(
						javax.xml.rpc.Call.SOAPACTION_URI_PROPERTY));
			} else {
				// if SOAPACTION is not specified, set it to "".
				reqMessage.getMimeHeaders().setHeader("SOAPAction", "");
			}
			msgContext.setResponseMessage(
				connection.call(reqMessage, serviceEndpointAdd));
			// The context is switched to the response phase before response handling begins.
			msgContext.setResponsing(true);
		} catch (Exception ex) {
			throw new JAXRPCException(ex);
		}

		if (null != msgContext.getResponseMessage()) {
			SOAPEnvelope soapEnv;
			try {
				soapEnv =
					msgContext.getResponseMessage().getSOAPPart().getEnvelope();
				SOAPBody soapBody = soapEnv.getBody();
				// On a fault, the fault handlers run and the exception is thrown. The response
				// handlers are skipped.
				if (soapBody.hasFault()) {
					handlerChain.handleFault(msgContext);
					SOAPFault soapFault = soapBody.getFault();
					throw new SOAPFaultException(
						new QName("", soapFault.getFaultCode()),
						soapFault.getFaultString(),
						soapFault.getFaultActor(),
						soapFault.getDetail());
				}
			} catch (SOAPException e) {
				throw new JAXRPCException(e);
			}
		}

		// A response handler returning false turns an otherwise successful reply into an
		// exception.
		if (!handlerChain.handleResponse(msgContext)) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Call_HandlerErr"));
		}
	}

	/**
	 * Set info from the wsdl,including url from wsdl, port, portType, operation
	 * name, parameters and return-type.
	 * @param params The parameters in the remote method.
	 */
	private void setInfoFromWSDL(Object[] params) {
		javax.wsdl.Service bindingService = service.getBindingService();
		Port port = bindingService.getPort(portName.getLocalPart());
		if (null == port) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_noPortErr"));
		}
		List portList = port.getExtensibilityElements();
		if (null == portList) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Call_noPortListErr"));
		}
		// set target endpoint server.from wsdl
		if (null == serviceEndpointAdd) {
			int size = portList.size();
			for (int i = 0; i < size; i++) {
				Object tmpObject = portList.get(i);
				if (tmpObject instanceof SOAPAddress) {
					SOAPAddress add = (SOAPAddress) tmpObject;
					setTargetEndpointAddress(add.getLocationURI());
					break;
				}
			}
		}
		Binding binding = port.getBinding();
		if (null == binding) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Call_noBindingErr"));
		}
		// A caller-set port type name is kept. Otherwise the binding's port type is used to search
		// for operations.
		if (null == portTypeName) {
			PortType portType = binding.getPortType();
			if (null == portType) {
				throw new JAXRPCException(
					Message.getMessage("ERR_Call_noPortTypeErr"));
			}
			portTypeName = portType.getQName();
		}
		// The order matters: the operation must be chosen before SOAPAction and parameters can be
		// read from it.
		bindingOperation(params);
		setSOAPAction(binding);
		setParasAndRettype(params);
	}

	/**
	 * Sets the parameter descriptions and the return type from the operation.
	 * @param params the parameter values
	 */
	private void setParasAndRettype(Object[] params) {
		javax.wsdl.Message inputMsg = operation.getInput().getMessage();
		// Parameters come from the operation's parameterOrder only when the input message has
		// parts. Each entry is appended after any parameters already described.
		if (! inputMsg.getParts().isEmpty()
			&& null != operation.getParameterOrdering()
			&& ! operation.getParameterOrdering().isEmpty()) {
			int size = operation.getParameterOrdering().size();
			for (int i = 0; i < size; i++) {
				setParamFromWSDL(i, inputMsg, params);
			}
		}

		// A return type given fully by the caller is only checked for a deserializer. Otherwise
		// the type of the first output part becomes the return type.
		if (null != returnType
			&& null != returnType.getXmlType()
			&& null != returnType.getJavaType()) {
			QName retXMLType = returnType.getXmlType();
			Class retJavaType = returnType.getJavaType();
			// check that the given return type can be deserialized
			if (null == getTypeMapping()) {
				throw new JAXRPCException(
					Message.getMessage("ERR_Call_noCorrespondTM"));
			}
			if (null == getTypeMapping().getDeserializer(retJavaType, retXMLType)) {
				throw new JAXRPCException(
					Message.getMessage("ERR_Call_typeDismatch"));
			}
		} else {
			javax.wsdl.Message outputMsg = operation.getOutput().getMessage();
			if (! outputMsg.getParts().isEmpty()) {
				QName xmlType =
					((Part) outputMsg.getParts().values().iterator().next()).getTypeName();
				returnType.setXmlType(xmlType);
				if (returnType.getJavaType() == null) {
					Class javaType =
						((TypeMappingImpl) getTypeMapping()).getJavaType(xmlType);
					returnType.setJavaType(javaType);
				}
				returnType.setReturned(true);
			}
		}
		// Once the WSDL has supplied the description, the caller may no longer add parameters or
		// set the return type.
		paramAndRettypeNeed = false;
	}

	/**
	 * Set the SOAPAction in properties from WSDL
	 * @param binding
	 */
	private void setSOAPAction(Binding binding) {
		BindingOperation bindingOperation =
			binding.getBindingOperation(
				operationName.getLocalPart(),
				operation.getInput().getName(),
				operation.getOutput().getName());
		if (null == bindingOperation) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Call_noBindingOpeErr"));
		}
		List elementList = bindingOperation.getExtensibilityElements();
		if (null == elementList) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_noExEleErr"));
		}

		// SOAPAction is taken from the WSDL only when no URI was set. A WSDL operation without an
		// action URI turns the header off.
		if (null
			== properties.get(javax.xml.rpc.Call.SOAPACTION_URI_PROPERTY)) {
			int size = elementList.size();
			for (int i = 0; i < size; i++) {
				Object tmpElement = elementList.get(i);
				if (tmpElement instanceof SOAPOperation) {
					//not specified yet
					SOAPOperation soapOperation =
						(SOAPOperation) tmpElement;
					String actionURI = soapOperation.getSoapActionURI();
					if (null == actionURI) {
						// These puts bypass setProperty, which would reject a null value.
						properties.put(
							javax.xml.rpc.Call.SOAPACTION_URI_PROPERTY,
							null);
						properties.put(
							javax.xml.rpc.Call.SOAPACTION_USE_PROPERTY,
							new Boolean(false));
						break;
					}
					properties.put(
						javax.xml.rpc.Call.SOAPACTION_URI_PROPERTY,
						actionURI);
					properties.put(
						javax.xml.rpc.Call.SOAPACTION_USE_PROPERTY,
						new Boolean(true));
					break;
				}
			}
		}
		// set the encoding style and namespace from the binding input
		setEncodingProperties(bindingOperation);
	}

	/**
	 * Serializes the parameters into the wrapper element of the request body.
	 * @param soapBodyEle the wrapper element
	 * @param params the parameter values
	 */
	private void writeParameters(SOAPBodyElement soapBodyEle, Object[] params) {
		SerializationContextImpl serContext =
			new SerializationContextImpl(
				null,
				service.getTypeMappingRegistry());
		if (null != parameters && null != params) {
			// The argument count must equal the number of described parameters. A null argument
			// array skips parameter writing entirely.
			if (parameters.size() != params.length) {
				throw new JAXRPCException(
					Message.getMessage("ERR_Call_paramsDismatch"));
			}
			int i = 0;
			QName xmlType;
			Class javaType;
			try {
				for (i = 0; i < params.length; i++) {
					// Arguments are matched to descriptions by position in parameterOrder, not by
					// name.
					String paramName = (String) parameterOrder.get(i);
					ParamDescription paramDesc =
						(ParamDescription) parameters.get(paramName);
					xmlType = paramDesc.getXmlType();
					javaType = paramDesc.getJavaType();
					if (null != javaType) { // set by user
						// A declared primitive type also accepts its wrapper, for example int with
						// an Integer argument.
						if (null != params[i]
							&& ! javaType.equals(params[i].getClass())
							&& ! JavaUtils.getWrapperClass(javaType).equals(
								params[i].getClass())) {
							throw new JAXRPCException(
								Message.getMessage(
									"ERR_Call_paramsDismatch"));
						}
					} else {
						// For a null argument the Java type is resolved from the XML type through
						// the type mapping.
						if (null != params[i]) {
							javaType = params[i].getClass();
						} else { // when null was inputed
							javaType =
								((TypeMappingImpl) getTypeMapping())
									.getJavaType(xmlType);
						}
					}
					if (null
						== getTypeMapping().getSerializer(
							javaType,
							xmlType)) {
						throw new JAXRPCException(
							Message.getMessage("ERR_Call_typeDismatch"));
					}
					// An inferred Java type is stored in the description, so later calls check
					// against the type of the first argument seen.
					if (null == paramDesc.getJavaType()) {
						paramDesc.setJavaType(javaType);
					}
					// begin soap element
					SerializerImpl serial =
						(SerializerImpl) getTypeMapping()
							.getSerializer(javaType, xmlType)
							.getSerializerAs(
							"ACT SAAJ");
					SOAPElement paramEle =
						serial.serialize(
							params[i],
							new QName("", paramDesc.getParamName()),
							paramDesc.getJavaType(),
							paramDesc.getXmlType(),
							serContext);
					// begin adding param to soap body
					soapBodyEle.addChildElement(paramEle);
				}
			} catch (Exception e) {
				throw new JAXRPCException(e);
			}
		}
	}

	/**
	 * Sets the encoding style and the operation namespace from the soap body of
	 * the binding input.
	 * @param bindingOperation the binding operation
	 */
	private void setEncodingProperties(BindingOperation bindingOperation) {
		BindingInput bindingInput = bindingOperation.getBindingInput();
		if (null == bindingInput) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Call_noBindingInpErr"));
		}
		List inputList = bindingInput.getExtensibilityElements();
		if (null == inputList) {
			throw new JAXRPCException(
				Message.getMessage("ERR_Call_noInpExtEleErr"));
		}
		int size = inputList.size();
		for (int i = 0; i < size; i++) {
			Object tmpInputEle = inputList.get(i);
			if (!(tmpInputEle instanceof javax.wsdl.extensions.soap.SOAPBody))
				continue;
			javax.wsdl.extensions.soap.SOAPBody soapBody =
				(javax.wsdl.extensions.soap.SOAPBody) tmpInputEle;
			if (null
				== properties.get(
					javax.xml.rpc.Call.ENCODINGSTYLE_URI_PROPERTY)) {
				List encodingStyles = soapBody.getEncodingStyles();
				// Only the first encoding style listed in the WSDL is applied, and only when none
				// is set.
				if (null != encodingStyles && 0 < encodingStyles.size()) {
					setProperty(
						javax.xml.rpc.Call.ENCODINGSTYLE_URI_PROPERTY,
						(String) encodingStyles.get(0));
				}
			}
			// The operation takes the binding's namespace only when its own namespace is empty and
			// the binding gives a non-empty one.
			if ("".equals(operationName.getNamespaceURI())) {
				String namespaceURI = soapBody.getNamespaceURI();
				if (null != namespaceURI && ! "".equals(namespaceURI)) {
					setOperationName(
						new QName(namespaceURI, operationName.getLocalPart()));
				}
			}
			// Only the first soap:body extension of the input is considered.
			break;
		}
	}

	/**
	 * Adds the description of one input parameter taken from the WSDL.
	 * @param index the position of the parameter in the parameter order
	 * @param inputMsg the input message of the operation
	 * @param params the parameter values
	 */
	private void setParamFromWSDL(
		int index,
		javax.wsdl.Message inputMsg,
		Object[] params) {
		ParamDescription paramDesc = new ParamDescription();
		String paraName =
			(String) operation.getParameterOrdering().get(index).toString();
		paramDesc.setParamName(inputMsg.getPart(paraName).getName());
		paramDesc.setParameterMode(ParameterMode.IN);
		paramDesc.setReturned(false);
		// resolve array. if there are array encoding in the method.
		if (params[index] != null && params[index].getClass().isArray()) {
			paramDesc.setXmlType(TMConstants.SOAP_ARRAY);
		} else {
			Part part = inputMsg.getPart(paraName);
			QName xmlType = null;
			if (part == null) {
				throw new JAXRPCException(
					Message.getMessage("ERR_Call_noPartErr"));
			} else {
				xmlType = part.getTypeName();
				// Part types whose local name starts with "ArrayOf" are also treated as SOAP
				// arrays.
				if (null != xmlType && xmlType.getLocalPart().startsWith("ArrayOf")) {
					paramDesc.setXmlType(TMConstants.SOAP_ARRAY);
				} else {
					paramDesc.setXmlType(xmlType);
				}
			}
		}
		addParameter(paramDesc);
	}

	/**
	 * Checks whether the operation matches the operation name and the given
	 * parameters. The parameters match if their count equals the count of the
	 * operation's parameter order and each non-null value can be serialized as
	 * the type of the corresponding part.
	 * @param tmpOperation the operation to test
	 * @param params the parameter values
	 * @return true if the operation matches the request; false otherwise.
	 */
	private boolean validateParams(Operation tmpOperation, Object[] params) {
		// Operations are matched by local name only; the namespace is ignored.
		if (! tmpOperation.getName().equals(operationName.getLocalPart())) {
			return false;
		}
		QName xmlType = null;
		Class javaType = null;
		String paraName = null;
		// When the operation declares no parameters and no arguments are given, it matches without
		// type checks.
		if ((null != tmpOperation.getParameterOrdering()
			&& ! tmpOperation.getParameterOrdering().isEmpty())
			|| (null != params && 0 != params.length)) {
			if (null == tmpOperation.getParameterOrdering()
				|| tmpOperation.getParameterOrdering().isEmpty()
				|| params.length != tmpOperation.getParameterOrdering().size()) {
				return false;
			} else { // for all the parameter, match the param order.
				int size1 = tmpOperation.getParameterOrdering().size();
				TypeMapping _typeMap = getTypeMapping();
				if (null == _typeMap) {
					throw new JAXRPCException(
						Message.getMessage("ERR_Call_noCorrespondTM"));
				}
				for (int j = 0; j < size1; j++) {
					paraName =
						(String) tmpOperation
							.getParameterOrdering()
							.get(j)
							.toString();
					xmlType = tmpOperation.getInput().getMessage().getPart(paraName).getTypeName();
					// A null argument matches any part type. Non-null arguments need a serializer
					// for their runtime class and the part's XML type.
					if (null != params[j]) {
						javaType = params[j].getClass();
						if (null
							== _typeMap.getSerializer(
								javaType,
								xmlType)) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

}
