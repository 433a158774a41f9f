/*
 * Acts as the invocation handler behind a dynamic client stub proxy. It splits calls by method
 * name: _setProperty, _getProperty and _getPropertyNames are answered locally from a properties
 * map, and any other method becomes a remote call. For a remote call, the one shared Call is
 * recycled, every stored property is copied onto it, and the operation QName and return Java type
 * are set from the invoked Method before call.invoke runs. The properties map persists across
 * invocations, so a property set once applies to every later remote call through the same proxy.
 */
package org.beltavex.soap.client;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

import org.beltavex.soap.util.i18n.Message;

public class ClientProxy implements InvocationHandler
{

    /**
     * Set only by the public constructor, and reused for every remote invocation made through this
     * handler.
     */
    private Call call = null;
    /** 存放客户端Stub代理所有属性的HashMap。
     */
    private HashMap properties = new HashMap(4);
    
    protected ClientProxy()
    {
    }
    
    public ClientProxy(Call _call)
    {
        call = _call;
    }
    
    public final Object invoke(Object proxy, Method method, Object[] params) throws java.lang.Throwable
    {
        /** 调用ClientProxy的对应方法
         */       
        Object ret = null;
        
        // Matching is by method name alone, so any proxied method with one of these three names is
        // handled here whatever its declared signature; the checks below enforce the argument
        // shape instead. For example, _setProperty called with a single argument throws.
        if("_setProperty".equals(method.getName()))
        {
            /** 检查参数的正确性
             */
            if(null == params || 2 != params.length || !(params[0] instanceof String))
            {
                throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidProp"));
            }
            setProperty((String)params[0], params[1]);
            return(null);
        }
        else
        if("_getProperty".equals(method.getName()))
        {
            /** 检查参数的正确性
             */
            if(null == params || 1 != params.length || !(params[0] instanceof String))
            {
                throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidProp"));
            }
            ret = getProperty((String)params[0]);
            return(ret);
        }
        else
        if("_getPropertyNames".equals(method.getName()))
        {
            /** 检查参数的正确性
             */
            if(null != params && 0 != params.length)
            {
                throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidProp"));
            }
            ret =  getPropertyNames();
            return(ret);
        }
        // Recycling comes before the property loop, so every stored property is applied after the
        // recycle step for this invocation.
        call.recycle();
        // set the call using various information from stub object
        
        Iterator iter = properties.keySet().iterator();
        String propertyName = null;
        int size = properties.size();
        // The loop runs size times over the key iterator. The endpoint address key goes to
        // setTargetEndpointAddress, and every other key is passed through unchanged as a Call
        // property.
        for (int i = 0; i < size; i++) {
            propertyName = (String) iter.next();
            if (propertyName.equals("javax.xml.rpc.service.endpoint.address")) {
                call.setTargetEndpointAddress((String)properties.get(propertyName));
            } else {
                call.setProperty(propertyName, properties.get(propertyName));
            }
        }
        // The operation's namespace is the service definition's target namespace and its local
        // part is the Java method name; for a method getQuote the QName is
        // {targetNamespace}getQuote.
        call.setOperationName(new QName(call.getService().getDefinition().getTargetNamespace(),method.getName()));
        Class returnType = method.getReturnType();
        // The declared return type of the proxied interface method becomes the Java type of the
        // Call's return descriptor.
        call.returnType.setJavaType(returnType);
        
        return(call.invoke(params));
        
    }
    
    /**
     * Lazily filled and used only to name the expected type in error messages.
     */
    private static Class stringClass;
    private static Class booleanClass;
    
    /** 设置客户端代理的属性。
     * 
     * <p>该方法由客户端Stub Proxy的_setProperties方法调用。</p>
     * 
     * @param name 属性名字，非<code>null</code>，如果该属性名字为空，或者属性值的类型
     *        不支持，那么抛出<code>JaxRPCException</code>异常。
     * @param value 属性值，非<code>null</code>
     */
    private final void setProperty(String name, Object value)
    {
        if(null == name)
        {
            throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropName"));
        }
        if(null == value)
        {
            throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropValue"));
        }
        // Exactly four names are accepted. The username, password and endpoint address must be
        // Strings, session.maintain must be a Boolean, and any other name throws.
        if(name.equals("javax.xml.rpc.security.auth.username"))
        {
            if(!(value instanceof String))
            {
                // The message receives the expected type name, then the actual one; passing an
                // Integer as the username reports java.lang.String and java.lang.Integer.
                throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropValueType", (stringClass == null ? (stringClass = ClientProxy.classForName("java.lang.String")) : stringClass).getName(), value.getClass().getName()));
            }
            properties.put("javax.xml.rpc.security.auth.username", value);
        }
        else
        if(name.equals("javax.xml.rpc.security.auth.password"))
        {
            if(!(value instanceof String))
            {
                throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropValueType", (stringClass == null ? (stringClass = ClientProxy.classForName("java.lang.String")) : stringClass).getName(), value.getClass().getName()));
            }
            properties.put("javax.xml.rpc.security.auth.password", value);
        }
        else
        if(name.equals("javax.xml.rpc.service.endpoint.address"))
        {
            if(!(value instanceof String))
            {
                throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropValueType", (stringClass == null ? (stringClass = ClientProxy.classForName("java.lang.String")) : stringClass).getName(), value.getClass().getName()));
            }
            properties.put("javax.xml.rpc.service.endpoint.address", value);
        }
        else
        if(name.equals("javax.xml.rpc.session.maintain"))
        {
            if(!(value instanceof Boolean))
            {
                throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropValueType", (booleanClass == null ? (booleanClass = ClientProxy.classForName("java.lang.Boolean")) : booleanClass).getName(), value.getClass().getName()));
            }
            properties.put("javax.xml.rpc.session.maintain", value);
        }
        else
        {
            /** 抛出JaxRPCException异常
             */
            throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_unsupportedProp"));
        }
    }
    
    /** 获得客户端代理的属性。
     * 
     * <p>该方法由客户端Stub Proxy的_getProperties方法调用。</p>
     * 
     * @param name 属性名字，非<code>null</code>，如果在Stub的原有属性没有这样的属性，
     *        那么抛出<code>JaxRPCException</code>异常。
     * 
     * @return 属性的值，非空的Object对象。
     */
    private final Object getProperty(String name)
    {
        if(null == name)
        {
            throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropName"));
        }
        /** 判断具有这样的属性
         */
        if(!properties.containsKey(name))
        {
            throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_unsupportedProperty",name));
        }
        Object ret = properties.get(name);
        
        return(ret);
    }
    
    /** 获得客户端代理的所有属性名字
     * 
     * <p>该方法由客户端Stub Proxy的_getPropertyNames方法调用。</p>
     * 
     * @return 所有属性名字的迭代器。
     */
    private final Iterator getPropertyNames()
    {
        // This is an iterator over the live key set, so adding a new name while it is in use makes
        // the HashMap iterator throw ConcurrentModificationException.
        return(properties.keySet().iterator());
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the ternaries in
     * setProperty need no throws clause.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
