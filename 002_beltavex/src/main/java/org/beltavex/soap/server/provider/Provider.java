/*
 * Base for service providers. process reads the WSDL binding operation from the MessageContext,
 * works out whether it uses rpc or document style, and calls the matching subclass hook. The style
 * comes from the operation's soap:operation element if it sets one, else from the binding's
 * soap:binding element, else document. Subclasses supply init for WSDD configuration and both
 * processing hooks.
 */
package org.beltavex.soap.server.provider;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPOperation;

import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.server.SOAPEngineException;
import org.beltavex.soap.util.i18n.Message;

public abstract class Provider {
    // 获取SOAP绑定类型
    protected static String getSOAPBindingStyle(Definition definition) throws SOAPEngineException {
        // Reads only the first binding the map yields; its first extensibility element is cast to
        // SOAPBinding.
        Binding binding = (Binding) definition.getBindings().values().iterator().next();
        // 获取binding的值
        if (1 > binding.getExtensibilityElements().size()) {
            throw new SOAPEngineException(Message.getMessage("wsdlFileException"));
        }
        SOAPBinding soapBinding = (SOAPBinding) binding.getExtensibilityElements().get(0);
        return soapBinding.getStyle();
    }

    protected static String getOperationStyle(String soapBindingStyle, BindingOperation bindingOperation) {
        // Casts the first extensibility element to SOAPOperation; process has already checked that
        // the list is not empty.
        SOAPOperation soapOperation = (SOAPOperation) bindingOperation.getExtensibilityElements().get(0);
        // Example: when neither element sets a style, the result is document.
        String style = "document";
        if (null != soapOperation.getStyle()) // 优先使用SOAPOperation中的style
            style = soapOperation.getStyle();
        else if (null != soapBindingStyle) // 使用SOAPBinding中配置的style
            style = soapBindingStyle;
        return style;
    }

    /**
     * 使用WSDD中的provider配置初始化本实例.
     */
    public abstract void init(org.beltavex.soap.wsdd.Provider provider) throws ProviderException;

    public void process(MessageContext msgContext) throws ProviderException,
            ServiceImplementationException {
        BindingOperation bindingOperation = msgContext.getBindingOperation();
        if (null == bindingOperation)
            throw new ProviderException(Message.getMessage("noWSDLOperation"));
        if (1 > bindingOperation.getExtensibilityElements().size())
            throw new ProviderException(Message.getMessage("wsdlFileException"));
        // 设置SOAP Binding样式
        String soapBindingStyle = null;
        try {
            soapBindingStyle = getSOAPBindingStyle(msgContext.getWSDLDefinition());
        } catch (SOAPEngineException ex) {
            throw new ProviderException(Message.getMessage("javaSOAPException", ex.getMessage()), ex);
        }
        // 确定操作的处理样式
        String processStyle = getOperationStyle(soapBindingStyle, bindingOperation);
        // Matching is case sensitive, so any other value, such as RPC, is rejected.
        if (processStyle.equals("rpc"))
            doRPCProcess(msgContext);
        else if (processStyle.equals("document"))
            doDocumentProcess(msgContext);
        else
            throw new ProviderException(Message.getMessage("unsupportedProcessType", processStyle));
    }

    protected abstract void doRPCProcess(MessageContext msgContext) throws ProviderException, ServiceImplementationException;

    protected abstract void doDocumentProcess(MessageContext msgContext) throws ProviderException,
            ServiceImplementationException;

}
