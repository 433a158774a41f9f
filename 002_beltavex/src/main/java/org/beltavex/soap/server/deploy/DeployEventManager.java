package org.beltavex.soap.server.deploy;

/**
 * Keeps the <code>DeployEventListener</code>s and tells them about deployments and undeployments.
 */
public interface DeployEventManager
{
    public void addDeployEventListener(DeployEventListener listener);

    public void removeDeployEventListener(DeployEventListener listener);

    /**
     * A DeployException from a listener refuses the deployment, as DeployEventListener.onDeploy
     * describes.
     */
    public void notifyDeploy(DeployInfo deployInfo) throws DeployException;

    public void notifyUndeploy(DeployInfo deployInfo) throws DeployException;
}
