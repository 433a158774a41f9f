package org.beltavex.soap.client.handler;

/**
 * 处理器工厂.
 * 
 */
public class HandlerFactory {

	/**
	 * 构造方法.
	 */
	protected HandlerFactory() {

	}

	/**
	 * new一个实例.
	 * @return 实例
	 */
	public static HandlerFactory newInstance() {
		return new HandlerFactory();
	}

	/**
	 * 创建一个处理器.
	 * @param strType 处理器类名
	 * @return 处理器, 失败时为null
	 */
	public Handler createHandler(String strType) {
		Handler ret = null;
		
		if(null == strType) {
			return null;
		}
		
		try {
		    // Loads through the current thread's context class loader, so the handler class must
		    // be visible to that loader.
		    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		    // Load the handler class
		    Class clazz = classLoader.loadClass(strType);
		    // Create instance of class
		    ret = (Handler)clazz.newInstance();
		} catch (Exception ex) {
			// Any failure, such as a missing class, no public no-arg constructor or a class that
			// is not a Handler, yields null instead of an exception.
			return null;
		}
		
		return ret;
	}

}
