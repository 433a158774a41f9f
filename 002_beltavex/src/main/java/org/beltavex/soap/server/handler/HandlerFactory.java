/*
 * Maps handler type names to class names and builds a new Handler per createHandler call by
 * loading the class with the thread's context class loader. It returns null for a null or
 * unregistered type and for any load, instantiation or cast failure, so callers cannot tell those
 * cases apart.
 */
package org.beltavex.soap.server.handler;

import java.util.HashMap;

import org.beltavex.soap.util.i18n.Message;

public class HandlerFactory {

	private HashMap handlerMap;

	protected HandlerFactory() {
		handlerMap = new HashMap();
	}

	public static HandlerFactory newInstance() {
		return new HandlerFactory();
	}

	public Handler createHandler(String type) {
		if (null == type) {
			return null;
		}

		try {

			// lookup handler registry
			String className = (String)handlerMap.get(type);

			if (null == className) {
				return null;
			}

			ClassLoader  classLoader = Thread.currentThread().getContextClassLoader();
			Class clazz = classLoader.loadClass(className);

			return (Handler) clazz.newInstance();

		} catch (Exception ex) {
		}

		return null; // unknown problem
	}

	public void registerHandler(String type, String className)
			throws IllegalArgumentException {

		if (null == type || null == className) {

			throw new IllegalArgumentException(Message
					.getMessage("ERR_null_Handler_type_or_className"));
		}

		// Registering a type again overwrites its class name.
		handlerMap.put(type, className);

	}

	public String removeHandler(String type) {
		return (String) handlerMap.remove(type);
	}

	/**
	 * Returns the live map, so changes made through it affect later lookups.
	 */
	public HashMap getHandlerRegistryMap() {
		return handlerMap;
	}

}
