package org.beltavex.soap.server.management;

import java.util.HashMap;
import java.util.List;

import javax.wsdl.Definition;

import org.beltavex.soap.server.SOAPEngineException;
import org.beltavex.soap.server.config.ConfigException;
import org.beltavex.soap.server.deploy.DeployException;
import org.beltavex.soap.wsdd.Deployment;

/**
 * The management interface to be exposed for management capabilities (via JMX).
 * Manages the various aspects of the ACT SOAP Server/SOAPEngine.
 * 
 */

public interface EngineManagerMBean {
	
	/** The fully qualified name of this MBean. */
	public static final String OBJECT_NAME = "ACT:service=ACTSOAPEngine"; 	
	

	//
	// ----------------------------------------------------- Engine Configuration Operations
	//


	/**
	 * Saves this engine's configuration to disk.
	 *
	 * @exception ConfigException if an error occurs while saving the
	 * configuration to disk.
	 */
	public void saveEngineConfig() throws ConfigException;
	

	/**
	 * Loads (or reloads) this engines configuration from disk.
	 *
	 * @exception ConfigException if an error occurs while loading/reloading
	 * the configuration from disk.
	 */
	public void loadEngineConfig() throws ConfigException;
	

	/**
	 * Sets the name of the engine.
	 *
	 * @param engineName the name for the engine.
	 */
	public void setEngineName(String engineName);
	

	/**
	 * Retrieves the name of the engine.
	 *
	 * @return a String containing the name of the engine
	 */
	public String getEngineName();
	

	/**
	 * Sets the description of the engine.
	 *
	 * @param engineDescription the description of the engine.
	 */
	public void setEngineDescription(String engineDescription);
	

	/**
	 * Retrieves the description of the engine.
	 *
	 * @return a String containing the description of the engine
	 */
	public String getEngineDescription();


	/**
	 * Sets the maximum number of the request processors; this determines the
	 * number of requests that can be processed simultaneously.
	 *
	 * @param maxProcessors the new number of maximum request processors.
	 */
	public void setMaxProcessors(int maxProcessors);


	/**
	 * Retrieves the maximum number of request processors.
	 *
	 * @return an int representing the maximum number of processors
	 */
	public int getMaxProcessors();


	
	//
	// ----------------------------------------------------- Auto-Deployer Operations
	//


	/**
	 * Returns the status of the auto-deployer.
	 *
	 * @return <code>true</code> if the auto-deployer is running;
	 *  <code>false</code> if not.
	 */
	public boolean isAutoDeployStart();


	/**
	 * Starts the auto-deployer, if it hasn't already been started.
	 *
	 * @return <code>true</code> if the auto-deployer is running;
	 *  <code>false</code> if not.
	 */
	public boolean startAutoDeploy();


	/**
	 * Stops the auto-deployer, if it isn't already stopped.
	 *
	 * @return <code>true</code> if the auto-deployer is stopped;
	 *  <code>false</code> if not.
	 */
	public boolean stopAutoDeploy();


	/**
	 * Sets the deployment path.
	 * Sets the path that will be used by the auto-deployer.
	 *
	 * @param deployPath the path that will be used by the auto-deployer.
	 */
	public void setDeployDir(String deployPath) throws DeployException;


	/**
	 * Returns the deployment path.
	 *
	 * @return a String containing the deploy path
	 */
	public String getDeployDir();


	/**
	 * Sets the working directory where temporary files are stored
	 *
	 * @param dir a String containing the temporary file directory
	 * @throws DeployException if the temporary file directory could
	 * not be set
	 */
	public void setWorkingDir(String dir) throws DeployException;
	

	/**
	 * Gets the working directory where temporary files are stored
	 *
	 * @return a String containing the temporary file directory
	 */
	public String getWorkingDir();


	/**
	 * Sets the deployer update interval.  This interval is how often the
	 * deployer polls the deployment path for changes.
	 *
	 * @param interval the number of milliseconds between polls
	 */
	public void setDeployerUpdateInterval(long interval);


	/**
	 * Returns the deployer update interval.
	 *
	 * @return the number of milliseconds between polls.
	 */
	public long getDeployerUpdateInterval();
	

	//
	// ----------------------------------------------------- Deployment Operations
	//


	/**
	 * Checks to see if a Web service has been deployed.
	 *
	 * @param serviceName the name of the Web service to look for.
	 * @return true if the Web service has been deployed; false if not.
	 */
	public boolean isWebServiceDeployed(String serviceName);



	/**
	 * Deploys a Web service from the given WSAR data.
	 * @param serviceName Web Service Name
	 * @param src Web Service file
	 * @exception DeployException if an error occurs while deploying the
	 * Web service.
	 */
	public void deploy(String serviceName, final byte[] src) throws DeployException;




	/**
	 * Undeploys a previously deployed Web service.
	 * @param serviceName Web Service Name
	 * @exception DeployException if an error occurs while undeploying the
	 * Web service
	 */
	public void undeploy(String serviceName) throws DeployException;


	/**
	 * Retrieves a list of the deployed Web services. The returned HashMap will
	 * have the service names as the keys, and the corresponding WSAR file paths
	 * as values.
	 *
	 * @return a Hashmap denoting the deployed Web services and their
	 * corresponding WSAR file path.
	 */
	public HashMap getDeployedWebServices();

	/**
	 * Retrieves the WSDD Deployment object for a particular Web service.
	 * @param serviceName Web Service Name
	 * @return Deployment object for the specified Web service
	 */
	public Deployment getWSDDDeployment(String serviceName);


	/**
	 * Returns the Definition that represents the WSDL document for this
	 * Web service.
	 * @param serviceName Web Service Name
	 * @return WSDL Definition object for the specified Web service 
	 */
	public Definition getWSDLDefinition(String serviceName);


	//
	// ----------------------------------------------------- Convenience Methods
	//


	/**
	 * Start the SOAPEngine instance
	 * @throws SOAPEngineException if the engine is not properly configured
	 * or cannot be started.
	 */
	public void startEngine() throws SOAPEngineException;
	

	/**
	 * Stop the SOAPEngine instance
	 * @throws SOAPEngineException if the engine cannot be properly
	 * stopped.
	 */
	public void stopEngine() throws SOAPEngineException;
	
	
	/**
	 * Retrieves the current state of the <code>SOAPengine</code> object.
	 * @return an integer representing the state of the
	 * <code>SOAPEngine</code> object.
	 */
	public int getEngineState();
	

	/**
	 * Returns a <code>List</code> of the operations for a deployed Web service.
	 * @param serviceName the name of the Web service for which to retrieve the
	 * operations.
	 * @return a List contain the operation names.
	 */
	public List getOperations(String serviceName);



}
