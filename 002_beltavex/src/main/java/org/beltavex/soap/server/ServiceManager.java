/*
 * Keeps one WebServiceObject per service name in wsoMap and builds it the first time that name is
 * asked for. getWebServiceObject looks in the map under its lock and, on a miss, calls
 * createWebServiceObject. That method fills the object in order: working path and class loader
 * from DeployManager, the WSDD deployment, the parsed WSDL, the provider, the type mapping
 * registry, an optional RBAC object and the handler list. While it builds, the service's class
 * loader is the thread context loader, so setWSOTypeMappingRegistry loads the service's own
 * classes; the caller's loader is put back in finally. Failures reach the caller as
 * InvalidWSOException with code "Server", and removeWebServiceObject drops an entry and cleans up
 * its handlers.
 */
package org.beltavex.soap.server;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMappingRegistry;

import org.beltavex.soap.encoding.TypeMappingRegistryImpl;
import org.beltavex.soap.server.deploy.DeployException;
import org.beltavex.soap.server.deploy.DeployManager;
import org.beltavex.soap.server.handler.HandlerFactory;
import org.beltavex.soap.server.provider.Provider;
import org.beltavex.soap.server.provider.ProviderException;
import org.beltavex.soap.server.rbac.RBACFactory;
import org.beltavex.soap.util.ClassLoaderUtils;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.wsdd.Deployment;
import org.beltavex.soap.wsdd.Handler;
import org.beltavex.soap.wsdd.Handlers;
import org.beltavex.soap.wsdd.RBAC;
import org.beltavex.soap.wsdd.TypeMapping;
import org.beltavex.soap.wsdd.WSDDException;

/**
 *
 * WebService管理器，主要负责WebService对象的创建、管理
 *
 */

public class ServiceManager
{

    /**
     * 保存所有WebService管理对象的Map。
     * ServiceName(String) -> WSO(WebServiceObject)
     */
    protected HashMap          wsoMap = new HashMap();


    /**
     * 删除指定的WebService管理对象。
     * @param serviceName 服务名称
     */
    public void removeWebServiceObject(String serviceName)
    {

        // wsoMap is a plain HashMap shared by all callers, so every read, put and remove in this
        // class takes its monitor.
        synchronized (wsoMap)
        {
            WebServiceObject wso = (WebServiceObject) wsoMap.remove(serviceName);
            // remove returns null when the name was never cached or was already removed, and then
            // there are no handlers to clean up.
            if (null != wso)
                wso.clearHandlersList();
        }
    }


    /**
     * 根据WebService的服务名称，获取一个WebService对象。
     * @param serviceName 服务名称
     * @return WebService管理对象
     */
    public WebServiceObject getWebServiceObject(String serviceName)
                throws InvalidWSOException
    {

        //判断是不是无效的服务
        if (null == serviceName)
        {
            // A null name is rejected before the map is touched; being outside the try below, this
            // exception reaches the caller without the ERR_GET_WSO wrapping.
            InvalidWSOException ex = new InvalidWSOException("invalidWSO");
            ex.setCode("Server");
            throw ex;
        }

        //从已经创建好的WebServiceObject里面看看有没有相应的WebService
        //如果有，就返回它
        WebServiceObject wso;
        synchronized (wsoMap)
        {
            wso = (WebServiceObject) wsoMap.get(serviceName);
        }
        // This read and the put below take the lock separately, so two threads missing at the same
        // time may both build an object; the later put replaces the earlier one, and the first
        // caller keeps a copy that is no longer in the map.
        System.err.println(1);
        // On a hit the cached object is returned as is, with nothing reloaded from the deployment.
        if (null != wso)
            return wso;

        //否则，就创建一个WebService对象，并把它放入已经创建好的WebServiceObject Map里面
        try
        {
            // The build runs outside the lock, so lookups of other services are not held up while
            // the WSDL and classes load; if it throws, nothing is put in the map and the next call
            // for this name tries again.
            wso = createWebServiceObject(serviceName);

            WebServiceObject _object_;
            synchronized (wsoMap)
            {
                System.err.println(3);
                wsoMap.put(serviceName, wso);
                System.err.println(4);
                _object_=  wso;
            }
            return _object_;
        }
        catch (InvalidWSOException ex)
        {
            // Wraps the build failure once more with the ERR_GET_WSO message, keeping the original
            // exception as the cause.
            throw new InvalidWSOException(Message.getMessage("ERR_GET_WSO", ex
                    .getMessage()), ex, "Server");
        }
    }


    /**
     * 创建指定服务名称的WebService对象。
     * @param serviceName 服务名称
     * @return WebService管理对象
     * @exception InvalidWSOException 表示该名称的Web服务无效
     */
    private WebServiceObject createWebServiceObject(String serviceName)
            throws InvalidWSOException
    {
        //获取当前Thread的ContextClassLoader
        ClassLoader originClassLoader = null;

        // Taken before anything else so the finally block can restore it even when the very first
        // step throws.
        originClassLoader = Thread.currentThread().getContextClassLoader();

        try
        {
            WebServiceObject wso = new WebServiceObject();

            wso.setServiceName(serviceName);

            //根据服务名称，获取它的工作目录。如果不存在这个服务，就会抛出一个DeloyException
            String workingPath = DeployManager.getInstance().getServiceWorkingPath(serviceName);

            wso.setWorkingPath(workingPath);

            //设置该服务相应的ClassLoader，并把该ClassLoader作为当前Thread的ClassLoader
            ClassLoader classLoader = ClassLoaderUtils.getWebServiceClassLoader(workingPath, originClassLoader);

            wso.setClassLoader(classLoader);
            // This must happen before setWSOTypeMappingRegistry, which loads classes through
            // Thread.getContextClassLoader(); the finally block restores the original loader on
            // every exit.
            Thread.currentThread().setContextClassLoader(classLoader);

            //获取该服务的WSDD Deployment，并把该Deployment结构设置给WebService对象
            Deployment deployment = DeployManager.getInstance().getWSDDDeployment(serviceName);

            wso.setWSDDDeployment(deployment);


            //相对路径的WSDL文件位于工作目录的META-INF下
            String wsdlLocation = deployment.getWSDLLocation();
            File wsdlFile = new File(wsdlLocation);
            // A relative location is resolved under META-INF of the working path: "svc.wsdl" with
            // working path "/deploy/echo" becomes "/deploy/echo/META-INF/svc.wsdl" on a system
            // whose separator is "/"; an absolute location is used unchanged.
            if (!wsdlFile.isAbsolute())
                wsdlFile = new File(workingPath + File.separator + "META-INF" + File.separator + wsdlLocation);

            //读取WSDL定义文件
            WSDLFactory factory = WSDLFactory.newInstance();
            WSDLReader wsdlReader = factory.newWSDLReader();
            // Turning off the WSDL4J verbose feature keeps the reader from printing progress
            // messages while it parses.
            wsdlReader.setFeature("javax.wsdl.verbose", false);
            // A WSDLException thrown here is caught below and reported with the ERR_CREAT_WSO_WSDL
            // message.
            Definition definition = wsdlReader.readWSDL(wsdlFile.toString());
            wso.setWSDLDefinition(definition);

            //创建该Web服务的Provider
            Provider provider = SOAPEngine.getInstance()
                    .getProviderFactory().createProvider(deployment.getProvider()
                                                         .getType());
            // The provider loads the service class named in the WSDD through the service loader.
            provider.init(deployment.getProvider());
            // The provider is stored only after init returns, so a ProviderException leaves no
            // half-set provider on an object that is then dropped.
            wso.setProvider(provider);

            // The type mappings of the WSDD are loaded through the service loader as well.
            setWSOTypeMappingRegistry(wso, deployment);


            // 获得Service的RBAC配置，并创建一个相应的RBAC对象，设置到WebServiceObject结构中。
            RBAC wsddRbac = deployment.getRBAC();
            // RBAC is optional: with no RBAC element in the deployment, the object's RBAC stays
            // null.
            if (null != wsddRbac)
            {
                RBACFactory rbacFactory = SOAPEngine.getInstance().getRBACFactory();
                 // The WSDD RBAC element is given its deployment before the runtime RBAC object of
                 // the named type is created and initialised from it.
                 wsddRbac.setDeployment(deployment);
                String strType = wsddRbac.getType();
                org.beltavex.soap.server.rbac.RBAC rbac = rbacFactory.createRBAC(strType);
                rbac.init(wsddRbac);
                wso.setRBAC(rbac);
            }

            //从WSDD中获取对应的Handlers，并创建对应的Handler对象，设置到WebService对象中
            setWSOHandlerList(wso, deployment);

            // The finally block still runs after this return, so the caller's context loader is
            // back in place before the object reaches getWebServiceObject.
            return wso;
        }
        catch (WSDDException ex_wsdd)
        {
            //从WSDD文件中读取数据时发生异常
            throw new InvalidWSOException(Message.getMessage("ERR_CREAT_WSO_WRONG_WSDD", ex_wsdd
                    .getMessage()), ex_wsdd, "Server");
        }
        catch (DeployException ex_deploy)
        {
            //如果根据指定的服务名称，没有部署相应的Web服务，就抛出异常
            throw new InvalidWSOException(Message.getMessage("ERR_CREAT_WSO_DEPLOY", ex_deploy
                    .getMessage()), ex_deploy, "Server");
        }
        catch (ProviderException ex_provider)
        {
            //创建Provider的过程发生异常
            throw new InvalidWSOException(Message.getMessage("ERR_CREAT_WSO_PROVIDER", ex_provider
                    .getMessage()), ex_provider, "Server");
        }
        catch (WSDLException ex_wsdl)
        {
            //读取WSDL文档时发生异常
            throw new InvalidWSOException(Message.getMessage("ERR_CREAT_WSO_WSDL", ex_wsdl.getMessage()
                    ), ex_wsdl, "Server");
        }
        catch (Exception e)
        {
            // Anything not matched by the catches above, such as a failure while creating or
            // initialising a handler, ends here under the ERR_CREAT_WSO message.
            throw new InvalidWSOException(Message.getMessage("ERR_CREAT_WSO", e.getMessage()), e,
                                          "Server");
        }
        finally
        {
            //设置上下文件类加载器
            Thread.currentThread().setContextClassLoader(originClassLoader);
        }
    }


    /**
     * 根据当前结构中的Deloyment结构，设置该WebService对象的类型注册表中的类型映射列表。
     * @param deployment WSDD Deployment结构
     * @param wso 要设置类型映射列表的Web服务对象
     * @throws InvalidWSOException
     */
    private void setWSOTypeMappingRegistry(WebServiceObject wso, Deployment deployment)
                throws InvalidWSOException
    {
        // Each service gets its own new registry, so mappings declared by one service never appear
        // in another's.
        TypeMappingRegistry tmr = new TypeMappingRegistryImpl();

        //获取所有的TypeMapping列表。如果找不到，就设置成默认的
        List typeMappingList = null;

        // Either the TypeMappings element or its list may be absent; in both cases the loop is
        // skipped and the service gets the registry as TypeMappingRegistryImpl constructs it.
        if (null != deployment.getTypeMappings() && null != deployment
                .getTypeMappings().getAllTypeMappings())
        {
            typeMappingList = deployment.getTypeMappings().getAllTypeMappings();
        }

        //如果TypeMapping列表存在的话，加载所有的类型映射
        if (null != typeMappingList)
        {
            //加载Class文件，需要使用ClassLoader。
            try
            {
                // This is the service's loader installed by createWebServiceObject, so the classes
                // named in the WSDD are found in the service's working path.
                ClassLoader classLoader = Thread.currentThread().
                                                 getContextClassLoader();

                for (int i = 0; i < typeMappingList.size(); i++)
                {
                    TypeMapping wsddTypeMapping = (TypeMapping)
                            typeMappingList.get(i);

                    //加载类型映射的QName namepace
                    QName qName = wsddTypeMapping.getQName();

                    //加载类型映射的Java类型名称，加载该Class
                    String javaTypeName = wsddTypeMapping.
                                          getLanguageSpecificType();
                    // The Java type is loaded first because it is passed to both factory
                    // constructors below.
                    Class javaType = classLoader.
                                     loadClass(javaTypeName);

                    //加载序列化器
                    String serializerName = wsddTypeMapping.getSerializer();
                    Class serializerClass = classLoader.
                            loadClass(serializerName);
                    //创建序列化器的实例，使用该pattern把Class转成SerializerFactory
                    SerializerFactory serializer = (SerializerFactory)
                            serializerClass.getConstructor(new Class[]
                            {Class.class, QName.class}).
                            newInstance(new Object[]
                                        {javaType, qName});

                    //加载反序列化器
                    String deserializerName = wsddTypeMapping.getDeserializer();
                    Class deserializerClass = classLoader.
                            loadClass(deserializerName);
                    //创建反序列化器的实例，并转成DeserializerFactory
                    DeserializerFactory deserializer = (DeserializerFactory)
                            deserializerClass.getConstructor(new Class[]
                            {Class.class, QName.class}).
                            newInstance(new Object[]
                                        {javaType, qName});

                    //将该type mapping注册到TypeMappingRegistry里面的默认的TypeMapping中
                    javax.xml.rpc.encoding.TypeMapping typeMapping = tmr.
                            getDefaultTypeMapping();
                    // Every mapping goes into the registry's default TypeMapping, whatever
                    // encoding style the message uses.
                    typeMapping.register(javaType, qName, serializer, deserializer);

                }
            }
            catch (Exception e)
            {
                // The first mapping that fails aborts the whole registry, and
                // setTypeMappingRegistry is never reached for this object.
                throw new InvalidWSOException(Message.getMessage("invalidWSO", e
                        .getMessage()), e, "Server");
            }
        }

        //设置该服务的类型注册表
        wso.setTypeMappingRegistry(tmr);
    }


    /**
     * 根据当前结构中的Deloyment结构，设置该WebService对象的Handler列表。
     * @param deployment WSDD Deployment结构
     * @param wso 要设置Handler列表的Web服务对象
     * @throws Exception
     */
    private void setWSOHandlerList(WebServiceObject wso, Deployment deployment)
            throws Exception
    {

        //获取该Deployment对应的Handler列表
        Handlers handlers = deployment.getHandlers();

        //如果有指定处理器的话，就把这些处理器设置到该服务对应的WSO里面
        if (null != handlers && null != handlers.getAllHandler())
        {
            //根据该服务所指定处理器，创建相应的处理器对象，并放入到WSO的列表中。

            List handlersList = handlers.getAllHandler();

            // The factory is fetched once and reused for every handler in the list.
            HandlerFactory handlerFactory = SOAPEngine.getInstance().
                                            getHandlerFactory();

            for (int i = 0; i < handlersList.size(); i++)
            {
                Handler wsddHandler = (Handler) handlersList.get(i);

                // Handlers are created in WSDD order and appended in that order, which is the
                // order the list keeps.
                org.beltavex.soap.server.handler.Handler handler =
                        handlerFactory.createHandler(wsddHandler.getType());

                // init runs before addHandler, so the list only holds initialised handlers; an
                // exception from one handler stops the loop and propagates to
                // createWebServiceObject.
                handler.init(wsddHandler);

                wso.addHandler(handler);
            }
        }
        else
            //否则的话，将该WSO上面的任何处理器都删除
            wso.clearHandlersList();
    }
}
