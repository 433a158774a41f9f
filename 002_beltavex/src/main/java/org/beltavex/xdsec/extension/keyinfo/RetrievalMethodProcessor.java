package org.beltavex.xdsec.extension.keyinfo;

/**
 * Processor of the ds:RetrievalMethod element of a KeyInfo; it resolves the retrieved
 * KeyInfo content through the given resolver.
 */
public interface RetrievalMethodProcessor extends KeyProcessor {

	/**
	 * Gives the resolver that getKey uses for retrieved KeyInfo content.
	 */
	public void setKeyInfoResolver(KeyInfoResolver resolver);
}
