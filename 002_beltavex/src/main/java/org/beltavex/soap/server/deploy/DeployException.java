package org.beltavex.soap.server.deploy;

/**
 * Thrown when a service cannot be deployed or undeployed.
 */
public class DeployException extends Exception
{
	/**
	 * Checked; DeployEventListener.onDeploy throws it to refuse a deployment.
	 */
	public DeployException(String message)
	{
		super(message);
	}

	public DeployException(Throwable cause)
	{
		super(cause);
	}

	public DeployException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
