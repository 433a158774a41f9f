package org.beltavex.xdsec.extension.resource;

import java.io.InputStream;

import org.beltavex.xdsec.core.exception.ResourceResolverException;

/**
 * <p/>
 * Interface to fetch the resource a URI points to. <br>
 */
public interface URIProcessor {

	/**
	 * @param uri the URI without its fragment
	 * @param baseURI base URI of the document
	 * @return the resource, or null if the URI scheme is not handled
	 * @throws ResourceResolverException
	 */
	public InputStream process(String uri, String baseURI)
			throws ResourceResolverException;
}
