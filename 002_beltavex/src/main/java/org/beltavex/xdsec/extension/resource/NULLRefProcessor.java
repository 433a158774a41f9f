package org.beltavex.xdsec.extension.resource;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.ResourceResolverException;

/**
 * <p/>
 * 接口, 用于获取一个空ID引用("")的<code>DataObject</code>. <br>
 */
public interface NULLRefProcessor {

	/**
	 * 根据document中URI所指向的实际根URI处理一个空URI 引用
	 * 
	 * @param baseURI
	 *            base URI of document
	 * 
	 * @throws ResourceResolverException
	 * @return the <code>DataObject</code> of the full doc
	 */
	public DataObject getData(String baseURI) throws ResourceResolverException;

	/**
	 * 处理一个空URI 引用
	 * 
	 * 
	 * @throws ResourceResolverException
	 * @return the <code>DataObject</code> of the full doc
	 */
	public DataObject getData() throws ResourceResolverException;
}
