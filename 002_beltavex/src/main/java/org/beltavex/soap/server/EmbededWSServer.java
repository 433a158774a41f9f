package org.beltavex.soap.server;

import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.deploy.DeployManager;
import org.beltavex.soap.server.management.EngineManager;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

/**
 * This class is an implementation of <code>{@link WSServer}</code> class which 
 * provide the SOAP engine for embeding server such as Tomcat or JBoss.
 */
public class EmbededWSServer implements WSServer
{
	private static Log log = LogFactory.getLog(EmbededWSServer.class.getName());

	private EngineManager engineManager = null;
	
	public EmbededWSServer()
	{
		
	}


	public void init()
	{
		try{
			// load the configuration file and initialize the configuration manager
			ConfigManager configManager = ConfigManager.getInstance();
			configManager.load();
        
			// create SOAP Engine
			SOAPEngine soapEngine = SOAPEngine.getInstance();

			// create the deploy manager
			DeployManager deployManager = DeployManager.getInstance();
			// add deployed event listener
			deployManager.addDeployEventListener(soapEngine);
			
			// create engine service management MBean
			engineManager = new EngineManager();
			
			// get the MBeanServer in the embeding server 
			MBeanServer mbeanServer = null;
			// Reuses an MBean server already present in the host container, so the engine manager
			// shows up with the container's own beans; a fresh server is created only when none
			// exists.
			ArrayList mbeanServers = MBeanServerFactory.findMBeanServer(null);
			if( (null != mbeanServers) && (0 < mbeanServers.size()) ){
				mbeanServer = (MBeanServer) mbeanServers.get(0);
			}else{
				mbeanServer = MBeanServerFactory.createMBeanServer();
			}
			
			// regist the engine manager
			mbeanServer.registerMBean(engineManager, new ObjectName("ACT:service=ACTSOAPEngine"));
	        
			
			// start SOAP Engine
			soapEngine.start();
			// initializing the DeployManager and loading all deploy units
			deployManager.init();
		}catch(Exception ex){
			// Every failure is only logged; init() still returns normally and later steps are
			// skipped, leaving engineManager possibly set but unregistered.
			log.error(ex);
		}
	}

	public EngineManager getEngineManager()
	{
		// Null until init() has reached the EngineManager construction step.
		return engineManager;
	}

	public final String getVersion() 
	{
		return "2.0";
	}
}
