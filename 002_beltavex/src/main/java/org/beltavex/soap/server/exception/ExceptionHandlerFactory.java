/*
 * Chooses the ExceptionHandler for an exception by its exact class name. Registered names map to
 * handler class names, which are loaded and instantiated with the thread's context class loader on
 * each lookup; otherwise the shared default handler answers. Registration stores a name only after
 * its handler class has loaded.
 */
package org.beltavex.soap.server.exception;

import java.util.HashMap;

import org.beltavex.soap.util.i18n.Message;

public class ExceptionHandlerFactory {

	private HashMap handlerMap;

	ExceptionHandler defaultHandler;

	public ExceptionHandlerFactory() {
		defaultHandler = new DefaultExceptionHandler();
	}

	public ExceptionHandler getExceptionHandler(Exception exception) {
		try {
			if (exception == null)
				return null;
			// The match is on getClass().getName() only, so a subclass of a registered exception
			// gets the default; any load or instantiation failure also yields the default.
			if (handlerMap == null
					|| handlerMap.get(exception.getClass().getName()) == null) {
				return defaultHandler;
			} else {
				ClassLoader classLoader = Thread.currentThread()
						.getContextClassLoader();
				return (ExceptionHandler) classLoader.loadClass(
						(String) handlerMap.get(exception.getClass().getName()))
						.newInstance();
			}
		} catch (Exception ex) {
			return defaultHandler;
		}
	}

	public void registerExceptionHandler(String exceptionClassName,
			String handlerClassName) throws ExceptionHandlerException {
		try {
			ClassLoader classLoader = Thread.currentThread()
					.getContextClassLoader();
			classLoader.loadClass(handlerClassName);
		} catch (java.lang.ClassNotFoundException ex) {
			throw new ExceptionHandlerException(Message.getMessage(
					"javaClassNotFound", ex.getMessage()));
		}
		// The map is created on first registration; registering the same exception name again
		// replaces its handler.
		if (handlerMap == null)
			handlerMap = new HashMap();
		handlerMap.put(exceptionClassName, handlerClassName);
	}

	public void registerDefaultExceptionHandler(ExceptionHandler handler) {
		// A null handler is ignored and the current default stays.
		if (handler != null) {
			defaultHandler = handler;
		}
	}

	public void removeExceptionHandler(String exceptionClassName) {
		if (handlerMap != null && exceptionClassName != null)
			handlerMap.remove(exceptionClassName);
	}

}
