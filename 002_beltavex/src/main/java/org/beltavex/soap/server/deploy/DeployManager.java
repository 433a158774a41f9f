package org.beltavex.soap.server.deploy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.beltavex.soap.server.config.ConfigException;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.util.FileUtil;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.beltavex.soap.wsdd.Deployment;
import org.beltavex.soap.wsdd.WSDDException;
import org.w3c.dom.Element;

/**
 * <code>DeployManager</code> is the class which manages the service deployment and undeployment.
 * By default, after the new web service is uploaded to deploy directory, it is deployed automatically. Also,
 * it has been provided a public API to handle the hot deployment issues, e.g. the method deploy and undeploy. 
 * 
 */
public class DeployManager implements DeployEventManager
{
    // Switch the DeployManager a single instance class with singleton mode.
    private static DeployManager mDeployManager = null;
    private static Log log =
            LogFactory.getLog(DeployManager.class.getName());

    /**
     * Filter which accepts directories whose name ends with "<CODE>.wsar</CODE>".
     */
    private final FilenameFilter filter = new FilenameFilter()
    {
        public boolean accept(File dir, String filename)
        {
            // Only directories are accepted, because at start-up each unpacked workspace named
            // "<service>.wsar" is reloaded as a deployed service.
            if (!(new File(dir, filename).isDirectory()))
            {
                return false;
            }

            if (filename != null)
            {
                int len = filename.length();
                // The name must be longer than ".wsar" itself, so a directory named exactly
                // ".wsar" is skipped because it would give an empty service name.
                if (5 < len)
                {
                    String ext = filename.substring(len - 5, len);

                    return (ext.equalsIgnoreCase(".wsar"));
                }
            }

            return false;
        }
    };

    // Container of deployed services.
    private HashMap deployedServices = new HashMap();

    // This object is responsible for automation of WebService deployment.
    private AutoDeployer autoDeployer = null;
    
    private List listenerList = null;

    /**
     * Lazy creation with no synchronization: two threads calling this at the same time for the
     * first time could each create their own instance.
     */
    public static DeployManager getInstance()
    {
        if (DeployManager.mDeployManager == null)
        {
            DeployManager.mDeployManager = new DeployManager();
        }
        return DeployManager.mDeployManager;
    }

    /**
     * Set the check interval of the deployment.
     * 
     * @param interval the check interval
     * 
     * @throws DeployException if the configuration cannot be updated
     */
    public static void setCheckInterval(long interval) throws DeployException
    {
        try
        {
            ConfigManager.getInstance().setDeployerUpdateInterval(interval);
        }
        catch(ConfigException ex)
        {
            throw new DeployException(ex);
        }
    }

    /**
     * Get the check interval of the deployment operation.
     * 
     * @return the check interval of the deployment operation 
     */
    public static long getCheckInterval()
    {
        return ConfigManager.getInstance().getDeployerUpdateInterval();
    }
    
    /**
     * Set the deployment directory.
     * 
     * @param dir the deployment directory of the services' packages.
     * 
     * @throws DeployException if having any error or exception 
     */
    public static void setDeployDir(String dir) throws DeployException
    {
        // The path is normalised to an absolute form ending with a separator, so callers can
        // append file names directly. For example, "deploy" becomes "/cur/dir/deploy/".
        if (dir == null)
        {
            throw new DeployException(Message.getMessage("ERR_SD_NullArgument"));
        }
        
        try
        {
            URL url = null;
            String deployPath = null;
            deployPath = new File(dir).getAbsolutePath();

            if (!deployPath.endsWith(File.separator))
            {
                deployPath = new StringBuffer(deployPath).append(File.separator).toString();
            }

            // The URL is built only so that a path which cannot form a URL fails here with
            // MalformedURLException, before the configuration is changed.
            url = (new File(deployPath)).toURL();
            ConfigManager.getInstance().setDeployPath(deployPath);
        }
        catch (MalformedURLException ex)
        {
            throw new DeployException(Message.getMessage("ERR_SD_invalidDir", dir), ex);
        }
        catch(ConfigException cex)
        {
            throw new DeployException(Message.getMessage("ERR_SD_invalidDir", dir), cex);
        }
    }

    /**
     * Get the deployment directory.
     * 
     * @return the deployment directory.
     */
    public static String getDeployDir()
    {
        return ConfigManager.getInstance().getDeployPath();
    }

    /**
     * Get the working directory.
     * 
     * @return the working directory
     */
    public static String getWorkingDir()
    {
        return ConfigManager.getInstance().getWorkingPath();
    }

    /**
     * Set the working directory.
     * 
     * @param workingDir the working directory
     * 
     * @throws DeployException if having any error or exception 
     */
    public static void setWorkingDir(String workingDir) throws DeployException
    {
        if (workingDir == null)
        {
            throw new DeployException(Message.getMessage("ERR_SD_NullArgument"));
        }
        
        try
        {
            String workingPath = null;
            URL url = null;
            workingPath = (new File(workingDir)).getAbsolutePath();

            if (!workingPath.endsWith(File.separator))
            {
                workingPath = new StringBuffer(workingPath).append(File.separator).toString();
            }

            // As in setDeployDir, the URL conversion only checks the path before the configuration
            // is updated.
            url = (new File(workingPath)).toURL();
            ConfigManager.getInstance().setWorkingPath(workingPath);
        }
        catch (MalformedURLException ex)
        {
            throw new DeployException(Message.getMessage("ERR_SD_invalidDir", workingDir), ex);
        }
        catch(ConfigException cex)
        {
            throw new DeployException(Message.getMessage("ERR_SD_invalidDir", workingDir), cex);
        }
    }
    
    /**
     * Get the service deployment name by its WSAR file name.<br>
     * The WSAR file name has an extension ".wsar" which must be removed.
     * 
     * @param wsarName the name of the WSAR file
     * 
     * @return WSAR file's name without extension name ".wsar"
     */
    private static String getServiceNameByWsarName(String wsarName)
    {
        // Get the position of ".wsar" extension.
        return (wsarName.substring(0, wsarName.toLowerCase().lastIndexOf(".wsar")) );
    }

    /**
     * Clear environment for this deployment operation.
     *  
     * @param wsarWorkSpaceURL the working space of the failed deployment
     * @param serviceName the name of the service being deployed
     */
    private static void processDeployException(URL wsarWorkSpaceURL, String serviceName)
            throws DeployException
    {
        // This removes the unpacked workspace of a failed deploy so that a retry under the same
        // name starts clean.
        if ((serviceName == null) || (wsarWorkSpaceURL == null))
        {
            throw new DeployException(Message.getMessage("ERR_SD_NullArgument"));
        }

        try
        {
            // Delete working path
            File fWorking = new File(wsarWorkSpaceURL.getPath());

            // Delete old URL files if exists.
            if (fWorking.exists())
            {
                FileUtil.deleteRecursive(fWorking);
            }
        }
        catch (IOException ioEx)
        {
            throw new DeployException(Message.getMessage("ERR_SD_deploy11", serviceName), ioEx);
        }
    }

    /**
     * Constructor of <code>DeployManager</code>.
     */
    private DeployManager()
    {
        deployedServices = new HashMap();
    }

    /**
     * Initialize the DeployManager.
     */
    public void init()
    {
        // Must use this statement to init the working directory.
        initDeployWorking();
        // Start auto deployer
        startAutoDeploy();
    }

    /**
     * Deploy the service deployment package with its name.
     * 
     * @param wsarFile the service deployment file, it is also the output of packaging tool.
     * 
     * @return deployment information of the service deployed
     * 
     * @throws DeployException when some error happened.
     */
    public DeployInfo deploy(File wsarFile) throws DeployException
    {
        FileInputStream in = null;

        // Null argument
        if (wsarFile == null)
        {
            throw new DeployException(Message.getMessage("ERR_SD_NullArgument"));
        }

        try
        {
            // Create input stream.
            in = new FileInputStream(wsarFile);
    
            // The stream is opened here and closed in the finally block, so the two-argument
            // deploy does not need to close it.
            return deploy(wsarFile.toURL(), in);
        }
        catch (MalformedURLException ex)
        {
            throw new DeployException(Message.getMessage("ERR_SD_deploy10", wsarFile.toString()), ex);
        }
        catch (IOException ex)
        {
            throw new DeployException(Message.getMessage("ERR_SD_deploy10", wsarFile.toString()), ex);
        }
        finally
        {
            try
            {
                // Close file stream.
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException ex)
            {
                // An exception from close replaces any result or exception from the try block.
                throw new DeployException(ex);
            }
        }
    }

    /**
     * Deploy the service deployment package with its URL location and input stream. The source url
     * is the complete pathname of the service deployment package being deployed, and the input
     * stream is the <code>InputStream</code> that contents of the source package. But the source
     * url not need reference a real file.
     * 
     * @param source the source URL.
     * @param wsarContent the content of the source.
     * 
     * @return deployment information of the service deployed
     * 
     * @throws DeployException when some error happened.
     */
    public DeployInfo deploy(URL source, InputStream wsarContent) throws DeployException
    {
        URL wsarWorkSpaceURL = null;
        String serviceName = null;

        // NULL argument
        if ((source == null) || (wsarContent == null))
        {
            throw new DeployException(Message.getMessage("ERR_SD_NullArgument"));
        }

        try
        {
            Deployment wsddDeployment = null;
            File serviceConfFile = null;
            Element element = null;
            DeployInfo deployInfo = null;

            // Get the pure file name (without path) from the source URL.
            String wsarFileName = (new File(source.getPath())).getName();

            // A name with no ".wsar", or one that starts with it such as ".wsar", would leave an
            // empty or undefined service name, so both are rejected before any file is written.
            // Only the last occurrence counts, so "a.wsar.zip" is accepted and yields the service
            // name "a".
            if ((-1 == wsarFileName.toLowerCase().lastIndexOf(".wsar"))
                    || (wsarFileName.toLowerCase().lastIndexOf(".wsar") == 0))
            {
                throw new DeployException(Message.getMessage("ERR_SD_badServiceName01", source
                        .toString()));
            }

            // Get the service name
            serviceName = getServiceNameByWsarName(wsarFileName);

            // Create the work space URL.
            wsarWorkSpaceURL = (new File(new File(DeployManager.getWorkingDir()), wsarFileName))
                    .toURL();

            // Check whether the service has been deployed.
            if (deployedServices.get(serviceName) != null)
            {
                throw new DeployException(Message.getMessage("ERR_SD_deploy12", serviceName));
            }

            // Unpack the service deployment package to destination directory.
            FileUtil.inflate(wsarContent, wsarWorkSpaceURL.getPath());

            // Get the Deployment document
            serviceConfFile = new File(wsarWorkSpaceURL.getPath(), new StringBuffer("META-INF")
                    .append(File.separator).append("service.xml").toString());
            // The archive is expected to unpack with its descriptor at META-INF/service.xml; if it
            // is missing or unreadable, the resulting exception is caught below and the unpacked
            // workspace is deleted.
            element = XMLUtils.getElementFromFile(serviceConfFile.toString());
            // Create Deployment object from XML element.
            wsddDeployment = new Deployment(element);
            // Set the WSAR file name
            wsddDeployment.setName(wsarFileName);

            // Check the service name between WSDD file and WSAR file package name
            if (!wsddDeployment.getServiceName().equals(serviceName))
            {
                // Before throwing the exception, must clean current environment.
                processDeployException(wsarWorkSpaceURL, serviceName);

                throw new DeployException(Message.getMessage("ERR_SD_badServiceName", serviceName,
                        wsddDeployment.getServiceName()));
            }

            // Create DeployInfo object.
            deployInfo = new DeployInfo();
            deployInfo.setServiceName(serviceName);
            deployInfo.setSource(source);
            deployInfo.setDestination(wsarWorkSpaceURL);
            deployInfo.setWSDDDeployment(wsddDeployment);

            // Notify all deployment listeners about the deploying
            try
            {
                this.notifyDeploy(deployInfo);
            }
            catch (DeployException ex)
            {
                processDeployException(wsarWorkSpaceURL, serviceName);
                throw ex;
            }
            
            // Put the DeployInfo object into container.
            deployedServices.put(serviceName, deployInfo);
            // The service is recorded only after every listener has accepted it. If notifyDeploy
            // throws, the map stays unchanged and the unpacked workspace is deleted.
            log.info(Message.getMessage("Info_SD_deploy1", serviceName));

            return deployInfo;
        }
        catch (MalformedURLException ex)
        {
            // A malformed URL can only happen before unpacking starts, so there is no workspace to
            // clean up here.
            throw new DeployException(Message.getMessage("ERR_SD_deploy10", source.toString()), ex);
        }
        catch (IOException ex)
        {
            // An IOException from unpacking or parsing leaves a partial workspace behind, so it is
            // deleted before the error is rethrown, which keeps the next deploy of the same name
            // from finding stale files.
            processDeployException(wsarWorkSpaceURL, serviceName);
            throw new DeployException(Message.getMessage("ERR_SD_deploy10", serviceName), ex);
        }
        catch (WSDDException ex)
        {
            processDeployException(wsarWorkSpaceURL, serviceName);
            throw new DeployException(Message.getMessage("ERR_SD_deploy10", serviceName), ex);
        }
    }

    /**
     * Check whether the service has been deployed.
     * 
     * @param serviceName the service name.
     * 
     * @return true if the service is deployed
     */
    public boolean isServiceDeployed(String serviceName)
    {
        return ((serviceName == null) ? false : deployedServices.containsKey(serviceName));
    }

    /**
     * UnDeploy the service by its name.
     * 
     * @param serviceName the service name.
     * 
     * @throws DeployException when some error happened.
     */
    public void undeploy(String serviceName) throws DeployException
    {
        // Null argument.
        if (serviceName == null)
        {
            throw new DeployException(Message.getMessage("ERR_SD_NullArgument"));
        }

        // The service has not been deployed.
        if (!deployedServices.containsKey(serviceName))
        {
            // Undeploying a name that is not deployed is a silent no-op, so repeated calls are
            // harmless.
            return;
        }

        log.info(Message.getMessage("Info_SD_undeploy0", serviceName));

        try
        {
            // Get the DeployInfo object.
            DeployInfo deployInfo = (DeployInfo) deployedServices.get(serviceName);

            // Remove working path
            File file = new File(deployInfo.getDestination().getPath());

            // The workspace is deleted before the map entry is removed. If deletion fails, the
            // service stays registered and listeners are not told about the undeploy.
            if (file.exists())
            {
                FileUtil.deleteRecursive(file);
            }

            // Remove from the deployment repository.
            deployedServices.remove(serviceName);
            // undeploy the service by notifying the listeners.
            notifyUndeploy(deployInfo);
            log.info(Message.getMessage("Info_SD_undeploy1", serviceName));
        }
        catch (IOException ex)
        {
            throw new DeployException(Message.getMessage("ERR_SD_undeploy00", serviceName), ex);
        }
    }

    /**
     * Get the deployment information by its name.
     * 
     * @param serviceName the service name.
     * 
     * @return deployment information
     */
    public DeployInfo getDeployInfo(String serviceName)
    {
        return (serviceName == null) ? null : (DeployInfo) deployedServices.get(serviceName);
    }

    /**
     * Get a copy of the map of <code>DeployInfo</code>.
     */
    public HashMap getDeployedWSARs()
    {
        // This is a shallow copy: the map can be changed freely, but the DeployInfo objects in it
        // are shared.
        return (HashMap) deployedServices.clone();
    }

    /**
     * Get Deployment object by its name.
     * 
     * @param serviceName the service name.
     * 
     * @return information of WSDD file 
     */
    public Deployment getWSDDDeployment(String serviceName)
    {
        DeployInfo deployInfo = null;

        if (serviceName == null)
        {
            return null;
        }

        deployInfo = (DeployInfo) deployedServices.get(serviceName);
        return (deployInfo == null) ? null : deployInfo.getWSDDDeployment();
    }

    /**
     * Get working path for a deployment.
     * 
     * @param serviceName Deployment name.
     * 
     * @return working directory for a deployment.
     * 
     * @throws DeployException if having any error.
     */
    public String getServiceWorkingPath(String serviceName) throws DeployException
    {
        DeployInfo deployInfo = null;

        // Null argument value.
        if (serviceName == null)
        {
            throw new DeployException(Message.getMessage("ERR_SD_NullArgument"));
        }

        deployInfo = getDeployInfo(serviceName);

        if (deployInfo == null)
        {
            throw new DeployException(Message.getMessage("ERR_SD_nullDeployInfo"));
        }

        // Return the working path of the deployment.
        return deployInfo.getDestination().getPath();
    }

    public void startAutoDeploy()
    {
        // The same AutoDeployer is reused across stop and start calls, and it is only created on
        // the first start.
        if (autoDeployer == null)
        {
            autoDeployer = new AutoDeployer(this);
        }
        autoDeployer.start();
    }
    
    public void stopAutoDeploy()
    {
        if(autoDeployer != null)
        {
            autoDeployer.stop();
        }
    }
    
    public boolean isAutoDeployStart()
    {
        return (autoDeployer == null) ? false : autoDeployer.isRunning();
    }
    
    public void addDeployEventListener(DeployEventListener listener)
    {
        if(listener == null)
        {
            return;
        }
        if(listenerList == null)
        {
            // Vector is used so that single add, remove and get calls are synchronized. The notify
            // loops still read the size on each pass, so they see changes made while they run.
            listenerList = new Vector();
        }
        listenerList.add(listener);
    }
    
    public void removeDeployEventListener(DeployEventListener listener)
    {
        if(listener == null)
        {
            return;
        }
        if(listenerList != null)
        {
            listenerList.remove(listener);
        }
    }
    
    public void notifyDeploy(DeployInfo deployInfo) throws DeployException
    {
        if(deployInfo == null)
        {
            throw new DeployException(Message.getMessage("ERR_SD_NullArgument"));
        }
        if(listenerList != null)
        {
            DeployEventListener listener = null;
            int notifiedNumber = 0;
            for(int i = 0; i < listenerList.size(); i++)
            {
                listener = (DeployEventListener) listenerList.get(i);
                // If one listener refuses, the listeners already notified are called with
                // onUndeploy in index order, so no listener is left believing a half-done deploy
                // succeeded. The failing listener itself is not rolled back.
                try
                {
                    listener.onDeploy(deployInfo);
                    notifiedNumber++;
                }
                catch (DeployException ex)
                {
                    // Roll back the listeners already notified.
                    for(int j = 0; j < notifiedNumber; j++)
                    {
                        ((DeployEventListener) listenerList.get(j)).onUndeploy(deployInfo);
                    }
                    throw new DeployException(Message.getMessage("ERR_SD_notifyListener"), ex);
                }
            }
        }
    }
    
    public void notifyUndeploy(DeployInfo deployInfo) throws DeployException
    {
        if(deployInfo == null)
        {
            throw new DeployException(Message.getMessage("ERR_SD_NullArgument"));
        }
        if(listenerList != null)
        {
            DeployEventListener listener = null;
            
            for(int i = 0; i < listenerList.size(); i++)
            {
                listener = (DeployEventListener) listenerList.get(i);
                // No rollback happens here: an exception from one listener stops the loop, and the
                // listeners after it are not notified.
                listener.onUndeploy(deployInfo);
            }
        }
    }
    
    /**
     * Initialize the deployment Working directory and load existing services.
     */
    private void initDeployWorking()
    {
        File fWorkingDir = new File(DeployManager.getWorkingDir());
        File[] wsarDirs = null;
        String serviceName = "";

        // The working directory is NULL.
        if (fWorkingDir == null)
        {
            return;
        }

        // Get all WSAR directories.
        wsarDirs = fWorkingDir.listFiles(filter);

        if (wsarDirs == null)
        {
            return;
        }

        // Deploy all services in the deployment working directory.
        for (int i = 0; i < wsarDirs.length; i++)
        {
            try
            {
                Deployment wsddDeployment = null;
                File serviceConfFile = null;
                Element element = null;
                DeployInfo deployInfo = null;

                // Get URL for current WSAR directory.
                URL wsarDeploySpaceUrl = wsarDirs[i].toURL();

                // Get WSAR file name.
                String strWsarFile = wsarDirs[i].toString().substring(
                        wsarDirs[i].toString().lastIndexOf(File.separator) + 1);
                // Get service name from file name.
                serviceName = getServiceNameByWsarName(strWsarFile);
                log.info(Message.getMessage("Info_SD_deploy0", serviceName));

                // Get the Deployment document.
                serviceConfFile = new File(wsarDeploySpaceUrl.getPath(), new StringBuffer("META-INF")
                        .append(File.separator).append("service.xml").toString());
                element = XMLUtils.getElementFromFile(serviceConfFile.toString());

                // Create Deployment object from XML element.
                wsddDeployment = new Deployment(element);
                wsddDeployment.setName(strWsarFile);

                // Check service name between WSDD file and WSAR filename
                if (!wsddDeployment.getServiceName().equals(serviceName))
                {
                    // A mismatched workspace is logged and left on disk. It is not deleted, so it
                    // will be skipped again on every start.
                    log.error(Message.getMessage("ERR_SD_badServiceName", serviceName,
                            wsddDeployment.getServiceName()));
                    continue;
                }

                // Create DeployInfo object.
                deployInfo = new DeployInfo();
                deployInfo.setServiceName(serviceName);
                // For a reloaded service the original archive is not known, so the workspace URL
                // stands in for both source and destination.
                deployInfo.setSource(wsarDeploySpaceUrl);
                deployInfo.setDestination(wsarDeploySpaceUrl);
                deployInfo.setWSDDDeployment(wsddDeployment);

                // Notify all deployment listeners about the deploying.
                this.notifyDeploy(deployInfo);
                
                // Put the DeployInfo object into container.
                deployedServices.put(serviceName, deployInfo);
                log.info(Message.getMessage("Info_SD_deploy1", serviceName));
            }
            catch (MalformedURLException ex)
            {
                log.error(ex.getMessage());
                continue;
            }
            catch (WSDDException ex)
            {
                log.error(Message.getMessage("ERR_SD_badWSDD", serviceName), ex);
            }
            catch (DeployException ex)
            {
                log.error(ex.getMessage());
            }
            catch (Exception ex)
            {
                log.error(ex.getMessage());
            }
        }
    }
    
    public AutoDeployer getAutoDeployer()
    {
        return this.autoDeployer;
    }
}
