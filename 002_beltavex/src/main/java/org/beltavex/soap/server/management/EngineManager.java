package org.beltavex.soap.server.management;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.PortType;

import org.beltavex.soap.server.SOAPEngine;
import org.beltavex.soap.server.SOAPEngineException;
import org.beltavex.soap.server.config.ConfigException;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.deploy.AutoDeployer;
import org.beltavex.soap.server.deploy.DeployException;
import org.beltavex.soap.server.deploy.DeployManager;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.wsdd.Deployment;

/**
 * Provides the main interface to be exposed
 * for management capabilities (via JMX).  Manages the various aspects of the
 * ACT SOAP Server/SOAPEngine.
 * 
 */

public class EngineManager
	extends NotificationBroadcasterSupport
	implements EngineManagerMBean, MBeanRegistration {

	

	/** The postfix of the .wsar file. */
	private static final String WSAR_FILE_POSTFIX = ".wsar"; 
	

	//
	// ----------------------------------------------------- Engine Configuration Operations
	//


	/**
	 * Saves this engine's configuration to disk.
	 *
	 * @exception ConfigException if an error occurs while saving the
	 * configuration to disk.
	 */
	public void saveEngineConfig() throws ConfigException{
		// Exceptions from the shared ConfigManager reach the JMX caller unchanged.
		ConfigManager.getInstance().save();
	}
	

	/**
	 * Loads (or reloads) this engines configuration from disk.
	 *
	 * @exception ConfigException if an error occurs while loading/reloading
	 * the configuration from disk.
	 */
	public void loadEngineConfig() throws ConfigException {
		// A failed load surfaces as ConfigException; nothing in this class is changed either way.
		ConfigManager.getInstance().load();
	}
	

	/**
	 * Sets the name of the engine.
	 *
	 * @param engineName the name for the engine.
	 */
	public void setEngineName(String engineName){
		// A null name is dropped without notice, leaving the current name in place. A
		// ConfigException is also swallowed, so the caller gets no signal in either case.
		if (null != engineName){
			try{
				ConfigManager.getInstance().setEngineName(engineName);
			}
			catch (ConfigException ex){
				//Ignore error...setting will not be saved
			}
		}
	}
	

	/**
	 * Retrieves the name of the engine.
	 *
	 * @return a String containing the name of the engine
	 */
	public String getEngineName() {
		return ConfigManager.getInstance().getEngineName();
	}
	

	/**
	 * Sets the description of the engine.
	 *
	 * @param engineDescription the description of the engine.
	 */
	public void setEngineDescription(String engineDescription) {
		// Unlike setEngineName, a null description is passed straight through, and no checked
		// exception is caught here.
		ConfigManager.getInstance().setEngineDescription(engineDescription);
	}
		

	/**
	 * Retrieves the description of the engine.
	 *
	 * @return a String containing the description of the engine
	 */
	public String getEngineDescription() {
		return ConfigManager.getInstance().getEngineDescription();
	}


	/**
	 * Sets the maximum number of the request processors; this determines the
	 * number of requests that can be processed simultaneously.
	 *
	 * @param maxProcessors the new number of maximum request processors.
	 */
	public void setMaxProcessors(int maxProcessors){
		// The value is not range-checked here, so any limit on it is up to ConfigManager. A
		// ConfigException is swallowed and the caller is not told.
		try{
			ConfigManager.getInstance().setMaxProcessors(maxProcessors);
		}
		catch (ConfigException ex){
			//Ignore error...setting will not be saved
		}
	}


	/**
	 * Retrieves the maximum number of request processors.
	 *
	 * @return an int representing the maximum number of processors
	 */
	public int getMaxProcessors(){
		return ConfigManager.getInstance().getMaxProcessors();
	}





	//
	// ----------------------------------------------------- Auto-Deployer Operations
	//


	/**
	 * Returns the status of the auto-deployer.
	 *
	 * @return <code>true</code> if the auto-deployer is running;
	 *  <code>false</code> if not.
	 */
	public boolean isAutoDeployStart(){
		return DeployManager.getInstance().isAutoDeployStart();
	}


	/**
	 * Starts the auto-deployer, if it hasn't already been started.
	 *
	 * @return <code>true</code> if the auto-deployer is running;
	 *  <code>false</code> if not.
	 */
	public boolean startAutoDeploy(){
		// This returns the state read back after the call, not whether the call changed anything.
		// Starting a deployer that is already running still returns true.
		DeployManager.getInstance().startAutoDeploy();
		return DeployManager.getInstance().isAutoDeployStart();
	}


	/**
	 * Stops the auto-deployer, if it isn't already stopped.
	 *
	 * @return <code>true</code> if the auto-deployer is stopped;
	 *  <code>false</code> if not.
	 */
	public boolean stopAutoDeploy(){
		DeployManager.getInstance().stopAutoDeploy();
		// The result is negated so that true means stopped, which is the reverse of
		// startAutoDeploy.
		return (! DeployManager.getInstance().isAutoDeployStart());
	}


	/**
	 * Sets the deployment path.
	 * Sets the path that will be used by the auto-deployer.
	 *
	 * @param deployPath the path that will be used by the auto-deployer.
	 */
	public void setDeployDir(String deployPath) throws DeployException {
		try{
			ConfigManager.getInstance().setDeployPath( deployPath );
		}
		catch (ConfigException ex){
			// Unlike the other setters, a failure here is wrapped and rethrown as a
			// DeployException rather than ignored.
			throw new DeployException(ex);
		}
	}


	/**
	 * Returns the deployment path.
	 *
	 * @return a String containing the deploy path
	 */
	public String getDeployDir() {
		return ConfigManager.getInstance().getDeployPath();
	}


	/**
	 * Sets the working directory where temporary files are stored
	 *
	 * @param dir the temporary file directory
	 */
	public void setWorkingDir(String dir){
		try{
			DeployManager deployMgr = DeployManager.getInstance();
			// The interface declares DeployException, but this implementation swallows it, so JMX
			// callers never see the failure.
			deployMgr.setWorkingDir( dir ); // throws DeployException
		}
		catch (DeployException ex){
			//ignore error...setting will not persist
		}

	}
	

	/**
	 * Gets the working directory where temporary files are stored
	 *
	 * @return the working temporary file directory
	 */
	public String getWorkingDir() {
		DeployManager deployMgr = DeployManager.getInstance();
		return ( deployMgr.getWorkingDir() );
	}

	
	/**
	 * Sets the deployer update interval.  This interval is how often the
	 * deployer polls the deployment path for changes.
	 *
	 * @param interval the number of milliseconds between polls
	 */
	public void setDeployerUpdateInterval(long interval){
		try{
			// A ConfigException is swallowed, so a rejected interval leaves the previous one in
			// effect with no error.
			ConfigManager.getInstance().setDeployerUpdateInterval(interval);
		}
		catch (ConfigException ex){
			//ignore error...setting won't stick
		}
	}


	/**
	 * Returns the deployer update interval.
	 *
	 * @return the number of milliseconds between polls.
	 */
	public long getDeployerUpdateInterval(){
		return ConfigManager.getInstance().getDeployerUpdateInterval();
	}
	

	//
	// ----------------------------------------------------- Deployment Operations
	//

	/**
	 * Checks to see if a Web service has been deployed.
	 *
	 * @param serviceName the name of the Web service to look for.
	 * @return true if the Web service has been deployed; false if not.
	 */
	public boolean isWebServiceDeployed(String serviceName){
		return DeployManager.getInstance().isServiceDeployed(serviceName);
	}

	/**
	 * Deploys a Web service from the given WSAR data.
	 * @param serviceName Web Service Name
	 * @param src Web Service file
	 * @exception DeployException if an error occurs while deploying the
	 * Web service.
	 */
	public void deploy(String serviceName, final byte[] src) throws DeployException {
		try{
			// The service name becomes a file name with the .wsar suffix, resolved against the
			// current directory. For example, "Echo" gives a file URL ending in Echo.wsar. The URL
			// only names the source; the content comes from src.
			URL source = new File(serviceName + WSAR_FILE_POSTFIX).toURL();
			ByteArrayInputStream inputData = new ByteArrayInputStream(src);
			DeployManager.getInstance().deploy(source, inputData);
		}
		catch( DeployException dex ){
			// This rethrows the exception as is, so the generic catch below does not wrap it a
			// second time.
			throw dex;
		}
		catch( MalformedURLException mue ){
			// A name that cannot form a file URL is reported with a message naming that service.
			throw new DeployException( Message.getMessage( "ERR_SD_badServiceName01",
					serviceName ), mue );
		}
		catch( Exception ex ){
			// Any other failure, including a runtime one, is wrapped so that callers only ever see
			// DeployException.
			throw new DeployException( ex );
		}
	}
	
	
	/**
	 * Undeploys a previously deployed Web service.
	 * @param serviceName Web Service Name
	 * @exception DeployException if an error occurs while undeploying the
	 * Web service
	 */
	public void undeploy(String serviceName) throws DeployException {
		DeployManager.getInstance().undeploy(serviceName);
	}
	
	
	/**
	 * Retrieves a list of the deployed Web services. The returned HashMap will
	 * have the service names as the keys, and the corresponding WSAR file paths
	 * as values.
	 * @return a copy of the Hashmap denoting the deployed Web services and their
	 * corresponding WSAR file path.
	 */
	public HashMap getDeployedWebServices(){
		HashMap webServicesMap = DeployManager.getInstance().getDeployedWSARs();		
		// This is a shallow clone. Callers may add or remove entries without touching the
		// deployer's map, but the keys and values are shared.
		return (HashMap) webServicesMap.clone();
	}
	
	
	/**
	 * Retrieves the WSDD Deployment object for a particular Web service.
	 * @param serviceName Web Service Name
	 * @return Deployment object for the specified Web service, or
	 * <code>null</code> if it cannot be retrieved
	 */
	public Deployment getWSDDDeployment(String serviceName){
		try{
			// Any failure, including an unknown service, is turned into null rather than an
			// exception.
			return DeployManager.getInstance().getWSDDDeployment(serviceName);
		}
		catch (Exception ex){
			return null;
		}
	}


	/**
	 * Returns the Definition that represents the WSDL document for this
	 * Web service.
	 * @param serviceName Web Service Name
	 * @return WSDL Definition object for the specified Web service, or
	 * <code>null</code> if it cannot be retrieved
	 */
	public Definition getWSDLDefinition(String serviceName){
		try{
			// Any exception along this chain, such as no service object for the name, yields null.
			return SOAPEngine.getInstance().getServiceManager().
				getWebServiceObject(serviceName).getWSDLDefinition();
		}
		catch(Exception ex){
			return null;
		}
	}


	/**
	 * Returns the auto-deployer.
	 *
	 * @return the auto-deployer.
	 */
	public AutoDeployer getAutoDeployer() {
		return DeployManager.getInstance().getAutoDeployer();
	}


	//
	// ----------------------------------------------------- MBeanRegistration Methods
	//


	/**
	* Allows the MBean to perform any operations it needs before
	* being registered in the MBean server.
	*
	* @param mBeanServer The MBean server in which the MBean will be registered
	* @param objectName The object name of the MBean
	*
	* @return The name of the MBean registered
	*/
	public ObjectName preRegister(MBeanServer mBeanServer, 
				      ObjectName objectName){
		// The name is kept exactly as supplied by the registering code.
		return objectName;
	}

	/**
	* Allows the MBean to perform any operations after
	* having been registered in the MBean server or after
	* the registration has failed.
	*
	* @param stat
	*/
	public void postRegister(Boolean stat) {
	}

	/**
	* Allows the MBean to perform any operations it needs before
	* being unregistered by the MBean server.
	*/
	public void preDeregister() {
	}

	/**
	* Allows the MBean to perform any operations needed after having been
	* unregistered in the MBean server.
	*/
	public void postDeregister() {
	}

	
	//
	// ----------------------------------------------------- Convenience Methods
	//


	/**
	 * Start the SOAPEngine instance
	 * @throws SOAPEngineException if the engine is not properly configured
	 * or cannot be started.
	 */
	public void startEngine() throws SOAPEngineException{
		SOAPEngine.getInstance().start();
	}
	
	
	/**
	 * Stop the SOAPEngine instance
	 * @throws SOAPEngineException if the engine cannot be properly
	 * stopped.
	 */
	public void stopEngine() throws SOAPEngineException{
		SOAPEngine.getInstance().stop();
	}
	

	/**
	 * Retrieves the current state of the <code>SOAPengine</code> object.
	 * @return an integer representing the state of the
	 * <code>SOAPEngine</code> object.
	 */
	public int getEngineState(){
		return SOAPEngine.getInstance().getEngineState();
	}

	

	/**
	 * Returns a <code>List</code> of the operations for a deployed Web service.
	 * @param serviceName the name of the Web service for which to retrieve the
	 * operations.
	 * @return a List contain the operation names.
	 */
	public List getOperations(String serviceName){
		// A null result from this lookup, or a WSDL with no port types, yields an empty list.
		Definition def = this.getWSDLDefinition(serviceName);
		List ops = new ArrayList();
		if (def == null || def.getPortTypes().isEmpty()){
			return ops;
		}
		// Only the first port type returned by the map's value iterator is listed. If the WSDL has
		// several port types, which one is used depends on that map's iteration order.
		PortType porttype = (PortType) def.getPortTypes().values().iterator().next();
		Iterator operations = porttype.getOperations().iterator();
		while (operations.hasNext()){
			ops.add( ((Operation) operations.next()).getName());
		}
		return ops;
	}
	
}
