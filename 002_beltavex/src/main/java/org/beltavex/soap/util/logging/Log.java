/*
 * Wraps one commons-logging logger and exposes only trace, debug, info, the two error forms and
 * fatal, with each call passed straight through at the same level.
 */
package org.beltavex.soap.util.logging;

/**
 * The engine's logger; each call is handed on to commons-logging.
 */
public class Log
{
	private org.apache.commons.logging.Log log;

	/**
	 * Package-private, so only code in this package can create one; the delegate given here is the
	 * only one the instance ever uses.
	 */
	Log(org.apache.commons.logging.Log log)
	{
		this.log = log;
	}

	public void trace(Object message)
	{
		log.trace(message);
	}

	public void debug(Object message)
	{
		log.debug(message);
	}

	public void info(Object message)
	{
		log.info(message);
	}

	public void error(Object message)
	{
		log.error(message);
	}

	public void error(Object message, Throwable t)
	{
		log.error(message, t);
	}

	public void fatal(Object message)
	{
		log.fatal(message);
	}
}
