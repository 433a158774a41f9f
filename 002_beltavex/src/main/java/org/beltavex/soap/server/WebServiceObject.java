/*
 * Holds the runtime state of one deployed service: its name, working path, WSDD deployment, WSDL
 * definition, handler list, type mapping registry, provider, RBAC object, class loader and a
 * free-form property map. ServiceManager fills it through the setters while building the service,
 * and createMessageContext hands the object itself to each new MessageContext. No method
 * synchronizes, and the getters return the stored references directly. clearup drops every
 * reference; after it, addHandler and setProperty rebuild their collections, while the two clear
 * methods need the collections to exist.
 */
package org.beltavex.soap.server;

import java.util.ArrayList;
import java.util.HashMap;

import javax.wsdl.Definition;
import javax.xml.rpc.encoding.TypeMappingRegistry;

import org.beltavex.soap.server.handler.Handler;
import org.beltavex.soap.server.provider.Provider;
import org.beltavex.soap.server.rbac.RBAC;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.wsdd.Deployment;

/**
 * WebService对象，保存WebService服务器所维护的一个WebService对象的各种管理状态及参数等。
 *
 * 该类被SOAPEngine作为一个运行时的处理Web服务的数据结构使用。
 *
 */
public class WebServiceObject
{
    /** 该Web服务的ServiceName */
    private String    mServiceName;

    /** 该Web服务所在的工作目录 */
    private String    mWorkingPath;

    /** 该Web服务对应的WSDD Deployment结构 */
    private Deployment       mWSDDDeployment;

    /** 该Web服务对应的WSDL Definition */
    private Definition       mWSDLDefinition;

    /** 该Web服务对应的Handler列表 */
    private ArrayList          mHandlersList = new ArrayList ();

    /** 该Web服务的类型注册表 */
    private TypeMappingRegistry    mTypeMappingRegistry;

    /** 该Web服务对应Provider对象 */
    private Provider      mProvider;

    /** 该Web服务的属性值Map */
    private HashMap          mPropertyMap = new HashMap ();

    /** 该Web服务所使用的ClassLoader */
    private ClassLoader    mClassLoader;

    /** 基于角色的访问控制 */
    private RBAC mRBAC;

    /**
     * 创建一个WebServiceObject。需要为该对象设置各种属性。
     */
    public WebServiceObject()
    {
    }

    /**
     * 清除当前WebServiceObject的各种状态信息。
     */
    public void clearup()
    {
        // The handlers are dropped without their cleanup being called; after this,
        // clearHandlersList and clearPropertyMap would throw NullPointerException until addHandler
        // or setProperty recreate the collections.
        mServiceName = null;
        mWorkingPath = null;
        mWSDDDeployment = null;
        mWSDLDefinition = null;
        mHandlersList = null;
        mTypeMappingRegistry = null;
        mProvider = null;
        mRBAC = null;
        mPropertyMap = null;
        mClassLoader = null;
    }

    /**
     * 获取当前Web服务的ServiceName。
     * @return ServiceName
     */
    public String getServiceName()
    {
        return mServiceName;
    }

    /**
     * 设置Web服务的ServiceName。
     * @param newServiceName 新的ServiceName
     */
    public void setServiceName(String newServiceName)
    {
        mServiceName = newServiceName;
    }

    /**
     * 获取当前Web服务的工作目录。
     * @return 该Web服务的工作目录
     */
    public String getWorkingPath()
    {
        return mWorkingPath;
    }

    /**
     * 设置Web服务的工作目录。
     * @param newWorkingPath 该Web服务的新的工作目录
     */
    public void setWorkingPath(String newWorkingPath)
    {
        mWorkingPath = newWorkingPath;
    }

    /**
     * 获取当前Web服务对应的WSDD Deployment结构。
     * @return Deployment
     */
    public Deployment getWSDDDeployment()
    {
        return mWSDDDeployment;
    }

    /**
     * 设置当前Web服务对应的WSDD Deployment结构。
     * @param newDeployment WSDD Deployment
     */
    public void setWSDDDeployment(Deployment newDeployment)
    {
        mWSDDDeployment = newDeployment;
    }

    /**
     * 设置当前Web服务对应的WSDL Definition结构。
     * @param newDefinition WSDL Definition
     */
    public void setWSDLDefinition(Definition newDefinition)
    {
        mWSDLDefinition = newDefinition;
    }

    /**
     * 获取当前Web服务对应的WSDL Definition结构。
     * @return WSDL Definition
     */
    public Definition getWSDLDefinition()
    {
        return mWSDLDefinition;
    }

    /**
     * 把一个Handler加入到当前Web服务所对应的Handler列表中。
     * @param newHandler Handler
     */
    public void addHandler(Handler newHandler)
    {
        // Recreates the list when clearup has set it to null, so a handler can be added to a
        // cleared object.
        if (null == mHandlersList)
            mHandlersList = new ArrayList ();

        mHandlersList.add(newHandler);
    }

    /**
     * 获取当前Web服务对应的Handler列表。
     * @return Handlers
     */
    public ArrayList getHandlersList()
    {
        // The live list is returned, not a copy, so changes made by the caller change this
        // object's handlers.
        return mHandlersList;
    }

    /**
     * 清除所有该WebService对应的Handler列表。
     */
    public void clearHandlersList()
    {
        // Each handler's cleanup runs in list order before the list is emptied; if one throws, the
        // clear below is not reached and all handlers stay in the list.
        for (int i = 0; i < mHandlersList.size(); i++)
        {
            Handler handler = (Handler) mHandlersList.get(i);
            handler.cleanup();
        }

        mHandlersList.clear();
    }

    /**
     * 设置当前Web服务的类型注册表。
     *
     * @param newRegistry 类型注册表
     */
    public void setTypeMappingRegistry(TypeMappingRegistry newRegistry)
    {
        mTypeMappingRegistry = newRegistry;
    }

    /**
     * 获取当前Web服务的类型注册表。
     * @return TypeMappignRegistry
     */
    public TypeMappingRegistry getTypeMappingRegistry()
    {
        return mTypeMappingRegistry;
    }

    /**
     * 获取当前Web服务的Provider。
     * @return Provider
     */
    public Provider getProvider()
    {
        return mProvider;
    }

    /**
     * 设置当前Web服务的Provider。
     * @param newProvider Provider
     */
    public void setProvider(Provider newProvider)
    {
        mProvider = newProvider;
    }
    
    /**
     * 获得当前Web服务的RBAC。
     * @return RBAC
     */
    public RBAC getRBAC()
    {
        return mRBAC;
    }    

    /**
     * 设置当前Web服务的RBAC。
     * @param newRBAC RBAC
     */
    public void setRBAC(RBAC newRBAC)
    {
        mRBAC = newRBAC;
    }    

    /**
     * 获取当前Web服务的ClassLoader。
     * @return ClassLoader
     */
    public ClassLoader getClassLoader()
    {
        return mClassLoader;
    }

    /**
     * 设置当前Web服务的ClassLoader。
     * @param newClassLoader 新的ClassLoader
     */
    public void setClassLoader(ClassLoader newClassLoader)
    {
        mClassLoader = newClassLoader;
    }

    /**
     * 创建当前Web服务对应的MessageContext。
     * @return MessageContext
     */
    public MessageContext createMessageContext()
    {
        // The new context is given this object, so it works with this service's provider, handlers
        // and registry.
        return new MessageContext(this);
    }

    /**
     * 获取指定名称的property值。
     * @param name property名称
     * @return property值。如果不存在，则返回null。
     */
    public Object getProperty(String name)
    {
        Object tagValue = null;
        // A null name or a map removed by clearup gives null, exactly as a missing key does.
        if (null != name && null != mPropertyMap)
            tagValue = mPropertyMap.get(name);

        return tagValue;
    }

    /**
     * 设置新的property值。
     * @param name property名称
     * @param value property值
     */
    public void setProperty(String name, Object value)
            throws IllegalArgumentException
    {
        // Null values are refused, so a null from getProperty always means the name has no value.
        if (null == name || null == value)
            throw new IllegalArgumentException(Message.getMessage("invalidPropety"));

        // As with the handler list, the map is recreated if clearup has dropped it.
        if (null == mPropertyMap)
            mPropertyMap = new HashMap ();

        mPropertyMap.put(name, value);
    }

    /**
     * 清除当前WebService对应的property Map。
     */
    public void clearPropertyMap()
    {
        // Unlike setProperty, this does not recreate the map, so it throws NullPointerException
        // after clearup.
        mPropertyMap.clear();
    }

}
