package org.beltavex.soap.message.transport;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;

/**
 * Factory that hands out the package's point-to-point connections.
 */
public class ConnectionFactoryImpl extends SOAPConnectionFactory {

	/**
	 * Each call returns a new ConnectionImpl; connections are never pooled or shared here.
	 */
	public SOAPConnection createConnection() throws SOAPException {
		return new ConnectionImpl();
	}
}
