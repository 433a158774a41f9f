/*
 * Runs a plain Java class as a SOAP service. init loads the class named by the ClassName parameter
 * through the thread's context class loader, makes one instance and calls its public no-argument
 * init if there is one. Provider.process then routes each request to doRPCProcess or
 * doDocumentProcess. The RPC path leaves deserialization, method lookup and response building to
 * TypeMappingHandler and calls the method on the instance made in init. The document path looks up
 * a method by operation name and signature, calls it on a fresh instance, and copies the returned
 * elements and any attachment handlers into the response. init must run first, because both paths
 * read mServiceClass.
 */
package org.beltavex.soap.server.provider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.util.SOAPUtils;
import org.beltavex.soap.util.i18n.Message;

public class JavaProvider extends Provider {
    private Class mServiceClass = null;                 // Java服务类
    /**
     * Every RPC request uses this one instance; the document path makes its own instance for each
     * request instead.
     */
    private Object mServiceObject = null;               // Java服务类实例
    private MessageFactory mMessageFactory = null;      // SOAP消息构建器

    public JavaProvider() {
        // Uses the shared factory held by SOAPUtils rather than creating a new one.
        mMessageFactory = SOAPUtils.MESSAGEFACTORY_INSTANCE;
    }

    /**
     * 可调用JavaProvider服务类的init()方法,用于初始化服务类.
     * 
     * @param wsddProvider  
     *            JavaProvider的配置信息.
     * @throws ProviderException
     *            服务调用过程中发生的错误.
     */
    public void init(org.beltavex.soap.wsdd.Provider wsddProvider) throws ProviderException {
        // Declared outside the try so the ClassNotFoundException branch can name the class that
        // failed; it is still empty if reading the parameter itself throws.
        String serviceClassName = "";
        try {
            // 获取服务类的名称
            serviceClassName = wsddProvider.getParameter("ClassName").getValue();
            // 加载服务类
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            // Loads through the current thread's context class loader, not the loader that loaded
            // this class.
            mServiceClass = classLoader.loadClass(serviceClassName);
            // newInstance needs a public no-argument constructor; a failure here falls to the
            // generic Exception branch below.
            mServiceObject = mServiceClass.newInstance();
            // 调用服务类的init()方法
            Method initMethod = null;
            try {
                // getMethod throws NoSuchMethodException when no public init() exists, and the
                // inner catch swallows that and any error thrown by init, so such a service still
                // deploys.
                initMethod = mServiceClass.getMethod("init");
                if (null != initMethod)
                    initMethod.invoke(mServiceObject);
            } catch (Exception ex) { // 没有init方法或调用失败时忽略
            }
        } catch (ClassNotFoundException ex) {
            // A missing class gets its own message naming the class, and no cause is attached.
            throw new ProviderException(Message.getMessage("serviceClassNotFound", serviceClassName));
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any other failure, such as instantiation or access errors, is printed and then
            // wrapped with the original as cause.
            throw new ProviderException(Message.getMessage("serviceClassInvokeException", ex.getMessage()), ex);
        }
    }

    /**
     * 以RPC方式处理请求消息.
     * 
     * @param msgContext
     *            SOAP消息上下文.
     */
    public void doRPCProcess(MessageContext msgContext) throws ProviderException,
            ServiceImplementationException {
        // Only SOAPException escapes this try as ProviderException; failures while invoking the
        // service method become ServiceImplementationException, which keeps service errors apart
        // from framework errors.
        try {
            // 类型映射处理器
            TypeMappingHandler typeMappingHandler = new TypeMappingHandler(msgContext, mServiceClass);
            // 对请求消息进行反序列化.
            Object[] parameters = typeMappingHandler.deserialize();
            // 调用请求方法
            Object returnObject = null;
            Class returnType = null;
            try {
                Method method = typeMappingHandler.getMethod();
                // Shares the single instance created in init, so state kept in the service object
                // carries over between RPC requests.
                returnObject = method.invoke(mServiceObject, parameters);
                returnType = method.getReturnType(); // 方法的返回类型
            } catch (InvocationTargetException ex) {
                // Unwraps the exception thrown inside the service method, so the fault carries its
                // message rather than the reflection wrapper's.
                Throwable innerEx = ex.getTargetException();
                throw new ServiceImplementationException(Message.getMessage("serviceClassInvokeException",
                        innerEx.getMessage()), innerEx);
            } catch (Exception ex) {
                // Other reflection failures, such as an argument mismatch or access error, are
                // wrapped as they are.
                throw new ServiceImplementationException(Message.getMessage("serviceClassInvokeException",
                        ex.getMessage()), ex);
            }
            // 创建响应消息
            SOAPMessage responseMessage = mMessageFactory.createMessage();
            // 设置soapMessage属性
            responseMessage.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "UTF-8");
            // Makes the writer emit an XML declaration; together with the previous property it
            // declares UTF-8.
            responseMessage.setProperty(SOAPMessage.WRITE_XML_DECLARATION, "true");
            SOAPPart soapPart = responseMessage.getSOAPPart();
            SOAPEnvelope envelope = soapPart.getEnvelope();
            // Declares the schema-instance, schema and SOAP encoding prefixes on the envelope
            // before TypeMappingHandler adds any body content.
            envelope.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            envelope.addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");
            envelope.addNamespaceDeclaration("soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
            // 对SOAP响应消息进行序列化
            // 生成soap响应消息
            typeMappingHandler.serialize(returnObject, returnType, parameters, responseMessage);
            msgContext.setResponseMessage(responseMessage);
            System.err.println( msgContext.getResponseMessage().getSOAPBody().toString() );
        } catch (SOAPException ex) {
            throw new ProviderException(Message.getMessage("javaSOAPException", ex.getMessage()), ex);
        }
    }

    /**
     * The WSDL binding operation's name selects the Java method; getDocumentMethod throws
     * ProviderException when no method has an accepted signature.
     */
    public void doDocumentProcess(MessageContext msgContext) throws ProviderException,
            ServiceImplementationException {
        try {
            // 获取文档风格的服务方法
            String methodName = msgContext.getBindingOperation().getName();
            Method method = getDocumentMethod(mServiceClass, methodName);
            // 获取请求消息中的SOAP元素
            SOAPMessage requestMessage = msgContext.getRequestMessage();
            SOAPBody requestBody = requestMessage.getSOAPBody();
            // Collects the body's child elements in document order; this list becomes the
            // SOAPElement[] argument.
            List requestElements = new ArrayList(1);
            for (java.util.Iterator iterator = requestBody.getChildElements(); iterator.hasNext();) {
                Object subElement = iterator.next();
                if (subElement instanceof SOAPElement) // SOAPBody允许有相应的字符串值
                    requestElements.add((SOAPElement) subElement);
            }
            // 准备调用参数
            Class[] javaTypes = method.getParameterTypes();
            Object[] parameters = null;
            // When the first of two parameters is DataHandler[], the method gets the request
            // attachments and the elements; otherwise it gets only the element array. The
            // DataHandler[] class is resolved once and cached in a static field.
            if (javaTypes.length == 2 && javaTypes[0] == (dataHandlerArrayClass == null ? (dataHandlerArrayClass = loadClassForName("[Ljavax.activation.DataHandler;"))
                    : dataHandlerArrayClass)) {
                parameters = new Object[2];
                List attachmentHandlers = new ArrayList();
                // 取得所有的附件
                Iterator attachmentsIterator = requestMessage.getAttachments();
                while (attachmentsIterator.hasNext()) {
                    AttachmentPart attachment = (AttachmentPart) attachmentsIterator
                            .next();
                    try {
                        attachmentHandlers.add(attachment
                                .getDataHandler());
                    } catch (SOAPException ex) {
                        // If any attachment's data handler cannot be read, the whole request
                        // fails.
                        throw new ProviderException(Message.getMessage("javaSOAPException", ex.getMessage()), ex);
                    }
                }
                // The array has at least 10 slots, and slots past the request attachments stay
                // null. The service method can fill those slots, because the response copies
                // handlers up to the first null. Example: 3 request attachments give length 10,
                // with slots 3 to 9 null.
                DataHandler[] dataHandlers = new DataHandler[Math.max(10, attachmentHandlers.size())];
                Arrays.fill(dataHandlers, null);
                for (int i = 0; i < attachmentHandlers.size(); i++)
                    dataHandlers[i] = (DataHandler) attachmentHandlers.get(i);
                parameters[0] = dataHandlers;
                parameters[1] = (SOAPElement[]) requestElements.toArray(new SOAPElement[requestElements.size()]);
            } else 
                parameters = new Object[] { (SOAPElement[]) requestElements.toArray(new SOAPElement[requestElements.size()]) };
            // 调用请求方法
            SOAPElement[] returnElements = null;
            try {
                // Unlike the RPC path, each document request runs on a new instance, and the
                // service's init method is not called on it.
                Object serviceObject = mServiceClass.newInstance();
                returnElements = (SOAPElement[]) method.invoke(serviceObject,
                        parameters);
            } catch (Exception ex) {
                // The reflection exception itself is wrapped here, including
                // InvocationTargetException, whose cause holds the service method's own error.
                throw new ServiceImplementationException(Message.getMessage("serviceClassInvokeException", ex.getMessage()), ex);
            }
            // 创建响应消息
            SOAPMessage responseMessage = mMessageFactory.createMessage();
            // 设置soapMessage属性
            responseMessage.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "UTF-8");
            responseMessage.setProperty(SOAPMessage.WRITE_XML_DECLARATION, "true");
            SOAPBody body = responseMessage.getSOAPBody();
            // Returned elements are appended to the new body in array order.
            for (int i = 0; i < returnElements.length; i++)
                body.addChildElement(returnElements[i]);
            // 处理返回的附件
            if (parameters[0].getClass() == (dataHandlerArrayClass == null ? (dataHandlerArrayClass = loadClassForName("[Ljavax.activation.DataHandler;"))
                    : dataHandlerArrayClass)) {
                DataHandler[] dataHandlers = (DataHandler[]) parameters[0];
                // Stops at the first null slot, so a handler placed after a gap is not returned.
                // With 3 request attachments and none added, those 3 are sent back.
                for (int i = 0, handlerCount = dataHandlers.length; i < handlerCount; i++) {
                    if (null != dataHandlers[i]) {
                        AttachmentPart attachment = responseMessage.createAttachmentPart(dataHandlers[i]);
                        responseMessage.addAttachmentPart(attachment);
                    } else break;
                }
            }
            // Updates the message's MIME headers for the added content before the response is
            // handed on.
            responseMessage.saveChanges();
            // 设置响应消息
            msgContext.setResponseMessage(responseMessage);
        } catch (SOAPException ex) {
            throw new ProviderException(Message.getMessage("javaSOAPException", ex.getMessage()), ex);
        }
    }

    /**
     * Returns the first public method, inherited ones included, that has this name, a parameter
     * list of either SOAPElement[] or DataHandler[] then SOAPElement[], and a return type of
     * SOAPElement[]. Overloads with other signatures are skipped. Which of several matches wins
     * depends on getMethods order.
     */
    public static Method getDocumentMethod(Class serviceClass, String methodName) throws ProviderException {
        Method[] methods = serviceClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methodName.equals(methods[i].getName())) {
                Class[] parameterTypes = methods[i].getParameterTypes();
                if ((1 == parameterTypes.length ? parameterTypes[0] == (soapElementArrayClass == null ? (soapElementArrayClass = loadClassForName("[Ljavax.xml.soap.SOAPElement;"))
                        : soapElementArrayClass)
                        : 2 == parameterTypes.length
                                && parameterTypes[0] == (dataHandlerArrayClass == null ? (dataHandlerArrayClass = loadClassForName("[Ljavax.activation.DataHandler;"))
                                        : dataHandlerArrayClass) && parameterTypes[1] == (soapElementArrayClass == null ? (soapElementArrayClass = loadClassForName("[Ljavax.xml.soap.SOAPElement;"))
                                : soapElementArrayClass))
                        && methods[i].getReturnType() == (soapElementArrayClass == null ? (soapElementArrayClass = loadClassForName("[Ljavax.xml.soap.SOAPElement;"))
                                : soapElementArrayClass))
                    return methods[i];
            }
        }
        // Reached when no method has this name, or none of them has an accepted signature.
        throw new ProviderException(Message.getMessage("noServiceMethod", methodName));
    }
    
    public String getServiceClassName() {
        // Throws NullPointerException if called before init has loaded the class.
        return mServiceClass.getName();
    }

    /**
     * Class objects for DataHandler[] and SOAPElement[], set the first time they are needed and
     * reused after that.
     */
    static Class dataHandlerArrayClass, soapElementArrayClass;

    static Class loadClassForName(String className) {
        try {
            // A missing class becomes an Error, so callers need not declare a checked exception.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
