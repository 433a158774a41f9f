package org.beltavex.soap.client.handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Keeps one HandlerChain per port; a null port names the chain of calls made without a port.
 */
public class HandlerRegistry implements javax.xml.rpc.handler.HandlerRegistry {

	/**
	 * Port QName to its HandlerChain.
	 */
	private HashMap chains = new HashMap();

	/**
	 * Returns the live chain of the port, creating an empty one on first use.
	 * @param portName the port, may be null
	 * @return the chain, never null
	 */
	public List getHandlerChain(QName portName) {
		// HashMap accepts a null key, so calls made without a port get a chain of their own.
		HandlerChain chain = (HandlerChain) chains.get(portName);
		if (null == chain) {
			chain = new HandlerChain();
			// The chain is stored before it is returned, so changes made to the returned list
			// persist.
			chains.put(portName, chain);
		}
		return chain;
	}

	/**
	 * Replaces the chain of the port with a new one holding the given HandlerInfo objects.
	 * @param portName the port, may be null
	 * @param chain list of HandlerInfo
	 */
	public void setHandlerChain(QName portName, List chain) {
		// The chain is rebuilt from the caller's list, so later changes to that list do not reach
		// the registry.
		HandlerChain newChain = new HandlerChain();
		for (Iterator ite = chain.iterator(); ite.hasNext();) {
			newChain.add(ite.next());
		}
		chains.put(portName, newChain);
	}
}
