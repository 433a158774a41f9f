/*
 * Starts a standalone SOAP server in a fixed sequence: load the configuration, make SOAPEngine a
 * listener of DeployManager, register an EngineManager MBean, start the engine, initialise the
 * deployer, then create the HTTP server on bindingAddress and bindingPort (localhost:8084 unless
 * the two-argument constructor is used). stop shuts down the engine, the auto deployer and the web
 * server, and relies on init having set all three fields. main runs init with the default address.
 */
package org.beltavex.soap.server;

import java.io.File;
import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.deploy.AutoDeployer;
import org.beltavex.soap.server.deploy.DeployManager;
import org.beltavex.soap.server.management.EngineManager;
import org.beltavex.soap.server.transport.http.StandAloneWebServer;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

/**
 * 一个独立部署的WebService服务器。
 *
 */
public class StandaloneWSServer implements WSServer
{
    /** 日志类 */
    private static Log             log = LogFactory.getLog(StandaloneWSServer.class.getName());

    /**
     * 一个EngineManager的MBean对象。
     */
    private EngineManager     engineManager = null;

    /** HTTP服务器监听的IP地址 */
    private String            bindingAddress = "localhost";

    /** HTTP服务器监听的Port */
    private int               bindingPort = 8084;

    /** SOAP Engine */
    protected SOAPEngine      soapEngine = null;

    /** Deploy Manager */
    protected DeployManager   deployManager = null;

    /** HTTP Web Server */
    protected StandAloneWebServer   webServer = null;

    /**
     * 创建一个WebService Server，并监听本机地址。
     */
    public StandaloneWSServer()
    {
    }

    /**
     * 创建一个WebService Server，并监听指定的地址。
     * @param addr IP地址
     * @param p Port
     */
    public StandaloneWSServer(String addr, int p)
    {
        // The values are stored as given, with no check, and are only used when init creates the
        // web server.
        this.bindingAddress = addr;
        this.bindingPort = p;
    }

    /**
     * 使用默认地址启动服务器。
     */
    public static void main(String[] args)
    {
        StandaloneWSServer myWSServer = new StandaloneWSServer();
        try
        {
            myWSServer.init();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * 获取AutoDeployer对象。
     * @return AutoDeployer
     */
    public AutoDeployer getAutoDeployer()
    {
        // engineManager stays null until init reaches its creation, so calling this earlier throws
        // NullPointerException.
        return this.engineManager.getAutoDeployer();
    }

    /**
     * 获取WSServer的版本号。
     * @return WSServer版本号
     */
    public final String getVersion()
    {
        return WSSERVER_VERSION;
    }

    /**
     * 根据默认的配置文件，初始化WSServer服务器。
     */
    public void init()
    {
        try
        {
            //初始化配置文件，并在ConfigManager中保持一个相应的对象
            ConfigManager configManager = ConfigManager.getInstance();
            // The engine root, unless given, is the parent of the config file's folder, as
            // ACTSoapServlet sets it; the key stores resolve against it.
            if (null == System.getProperty("org.beltavex.soap.server.engine.rootpath"))
                System.setProperty("org.beltavex.soap.server.engine.rootpath", new File(configManager
                        .getConfigFileName()).getAbsoluteFile().getParentFile().getParent());
            // By this point the root is fixed: a config file at /opt/ws/conf/server.xml gives
            // /opt/ws, while a root already set as a system property is left as it is.
            configManager.load();

            //获取SOAPEngine和DeployManager
            this.soapEngine = SOAPEngine.getInstance();
            // The listener is registered before deployManager.init runs, so the engine is already
            // listening when the deployer starts up.
            this.deployManager = DeployManager.getInstance();
            //把SOAPEngine注册到DeployManager中，用来获取Deploy/Undeploy通知
            this.deployManager.addDeployEventListener(this.soapEngine);

            //创建一个EngineManager，并注册到MBean服务器中
            this.engineManager = new EngineManager();
            MBeanServer mbeanServer = null;
            // The first MBean server already in the JVM is reused; a new one is created only when
            // none is found.
            ArrayList mbeanServers = MBeanServerFactory.findMBeanServer(null);
            if (null != mbeanServers && 0 < mbeanServers.size())
                mbeanServer = (MBeanServer) mbeanServers.get(0);
            else
            {
                mbeanServer = MBeanServerFactory.createMBeanServer();
            }
            // Registering the same ObjectName twice in one MBean server throws
            // InstanceAlreadyExistsException, which lands in the catch below and skips every later
            // step.
            mbeanServer.registerMBean(engineManager, new ObjectName("ACT:service=ACTSOAPEngine"));

            //开始SOAPEngine
            this.soapEngine.start();

            //初始化Deployer
            this.deployManager.init();

            //启动Web Server，以进行监听。
            this.webServer = new StandAloneWebServer(bindingAddress, bindingPort);

            
        
        }
        catch (Exception ex)
        {
            // Failures are only logged, so the caller cannot tell that init stopped early, and the
            // fields after the failing step keep their null value.
            log.error(ex);
        }
    }


    /**
     * 停止StandaloneSOAPEngine
     */
    public void stop()
    {
        // If init did not finish, one of these fields is null; the NullPointerException is caught
        // and printed, and the remaining stop steps are skipped.
        try
        {
            //停止SOAPEngine
            this.soapEngine.stop();

            //禁止AutoDeployer，停止自动部署线程
            this.deployManager.stopAutoDeploy();

            //停止Web Server
            this.webServer.stop();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
