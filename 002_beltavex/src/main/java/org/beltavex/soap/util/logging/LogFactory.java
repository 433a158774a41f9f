package org.beltavex.soap.util.logging;

/**
 * Gives the engine's loggers by name.
 */
public class LogFactory
{
	public static Log getLog(String name)
	{
		// Every call returns a new wrapper around the commons-logging logger for the name.
		return new Log(org.apache.commons.logging.LogFactory.getLog(name));
	}
}
