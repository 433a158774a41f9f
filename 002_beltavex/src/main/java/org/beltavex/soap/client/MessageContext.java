/*
 * Carries the per-call state that a handler chain sees: the request and response SOAP messages, a
 * property table, a type mapping and an endpoint URL. The mResponsing flag decides whether
 * getMessage and setMessage act on the request or the response, so it must be switched on before
 * response processing. clear resets every field so the object can be reused.
 */
package org.beltavex.soap.client;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.util.i18n.Message;

public class MessageContext implements SOAPMessageContext
{

    private SOAPMessage mRequestMessage = null;
    private SOAPMessage mResponseMessage = null;
    private URL mServiceEndpointAdd = null;
    /**
     * Created on the first setProperty, so it stays null until then, and getPropertyNames returns
     * null rather than an empty iterator.
     */
    private HashMap mPropertyTable = null;
    /** 消息所有权类型映射。
     */
    private TypeMapping mTypeMap = null;
    /** 标示处理链上的哪个方向当前正在执行
     */
    private boolean mResponsing = false;
    
    protected MessageContext()
    {
    }
    
    public final Object getProperty(String name)
    {
        if(null == name || null == mPropertyTable)
        {
            return(null);
        }
        Object obj = mPropertyTable.get(name);
        return(obj);
    }
    
    public final void setProperty(String name, Object value)
    {
        // Null values are rejected, so a null from getProperty always means the name is absent;
        // containsProperty and removeProperty depend on this.
        if(null == name || null == value)
        {
            throw new IllegalArgumentException(Message.getMessage("ERR_ClientProxy_invalidProp"));
        }
        if(null == mPropertyTable)
        {
            mPropertyTable = new HashMap(10);
        }
        mPropertyTable.put(name,value);
    }
    
    public final void removeProperty(String propName)
    {
        // A non-null result from getProperty implies the table exists, so remove never runs on a
        // null table.
        if(null != getProperty(propName))
        {
            mPropertyTable.remove(propName);
        }
    }
    
    public final boolean containsProperty(String propName)
    {
        return(null != getProperty(propName));
    }
    
    public final Iterator getPropertyNames()
    {
        return((null == mPropertyTable) ? null : mPropertyTable.keySet().iterator());
    }
    
    public final SOAPMessage getMessage()
    {
        // With mResponsing false this returns the request message; after setResponsing(true) it
        // returns the response message.
        return((mResponsing) ? mResponseMessage : mRequestMessage);
    }
    
    public final void setMessage(SOAPMessage message)
    {
        if(mResponsing)
        {
            mResponseMessage = message;
        }
        else
        {
            mRequestMessage = message;
        }
    }
    
    public final String[] getRoles()
    {
        // Always throws, because roles are not supported by this context.
        throw new UnsupportedOperationException(Message.getMessage("ERR_SF_MethodNotSupported"));
    }
    
    public void clear()
    {
        mRequestMessage = null;
        mResponseMessage = null;
        // The table is dropped, not emptied, so getPropertyNames returns null again after clear.
        mPropertyTable = null;
        mResponsing = false;
        mTypeMap = null;
        mServiceEndpointAdd = null;
    }
    
    public final void setResponsing(boolean value)
    {
        mResponsing = value;
    }
    
    public final boolean isResponsing()
    {
        return(mResponsing);
    }
    
    public final SOAPMessage getRequestMessage()
    {
        return(mRequestMessage);
    }
    
    public final void setRequestMessage(SOAPMessage reqMsg)
    {
        mRequestMessage = reqMsg;
    }
    
    public final SOAPMessage getResponseMessage()
    {
        return(mResponseMessage);
    }
    
    public final void setResponseMessage(SOAPMessage respMsg)
    {
        mResponseMessage = respMsg;
    }
    
    public final void setServiceAdd(URL value)
    {
        mServiceEndpointAdd = value;
    }
    
    public final URL getServiceAdd()
    {
        return(mServiceEndpointAdd);
    }
    
    public final void setTypeMapping(TypeMapping value)
    {
        mTypeMap = value;
    }
    
    public final TypeMapping getTypeMapping()
    {
        return(mTypeMap);
    }
}
