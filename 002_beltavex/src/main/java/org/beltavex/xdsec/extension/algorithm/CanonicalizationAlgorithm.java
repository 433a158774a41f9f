/*
 * Subclasses turn one node into its canonical bytes.
 */
package org.beltavex.xdsec.extension.algorithm;

import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.w3c.dom.Node;

/**
 * Base of the canonicalization algorithms (ds:CanonicalizationMethod).
 */
public abstract class CanonicalizationAlgorithm extends Algorithm {
    /**
     * CanonicalAlgorithmImpl chooses whether comments are kept from getURI().
     */
    public abstract byte[] canonicalizeNode(Node node) throws CanonicalizationException;
}
