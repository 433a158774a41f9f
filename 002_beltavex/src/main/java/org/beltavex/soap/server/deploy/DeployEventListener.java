package org.beltavex.soap.server.deploy;

/**
 * Listener told by a <code>DeployEventManager</code> when a service is deployed or undeployed.
 */
public interface DeployEventListener
{
    /**
     * Called when a service is deployed; throwing refuses the deployment.
     */
    public void onDeploy(DeployInfo deployInfo) throws DeployException;

    /**
     * Called when a service is undeployed.
     */
    public void onUndeploy(DeployInfo deployInfo) throws DeployException;
}
