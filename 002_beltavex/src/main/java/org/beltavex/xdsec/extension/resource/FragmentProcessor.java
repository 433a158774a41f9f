package org.beltavex.xdsec.extension.resource;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.ResourceResolverException;

/**
 * <p/>
 * 接口, 用于处理URI中的片断引用(如"#id", "#xpointer(...)"或""). <br>
 */
public interface FragmentProcessor {

	/**
	 * Selects the fragment of the given data.
	 * 
	 * @param data
	 *            the resource the URI points to (a document, or its bytes)
	 * @param fragment
	 *            the fragment, with its leading '#', or "" for the whole document
	 * 
	 * @throws ResourceResolverException
	 * @return the <code>DataObject</code> holding the selected node-set
	 */
	public DataObject process(DataObject data, String fragment)
			throws ResourceResolverException;
}
