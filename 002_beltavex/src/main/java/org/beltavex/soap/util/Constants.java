package org.beltavex.soap.util;

import org.beltavex.soap.server.exception.DefaultExceptionHandler;

/**
 * Constants of the engine's transports.
 */
public class Constants
{
	/** The local name of the fault code for faults caused by the sender. */
	public static final String FAULT_CODE_SENDER = DefaultExceptionHandler.CODE_11_CLIENT;
}
