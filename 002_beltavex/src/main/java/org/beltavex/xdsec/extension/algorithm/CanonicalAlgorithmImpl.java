package org.beltavex.xdsec.extension.algorithm;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Node;

/**
 * Canonical XML 1.0, with or without comments as the URI tells.
 */
public class CanonicalAlgorithmImpl extends CanonicalizationAlgorithm {
    public byte[] canonicalizeNode(Node node) {
        // Comments are kept only for the with-comments URI; any other URI strips them.
        return XMLUtils.canonicalizeNode(node, Constant.ALG_CANONICALIZATIONWC_URI.equals(getURI()));
    }
}
