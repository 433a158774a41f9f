package org.beltavex.xdsec.extension.algorithm;

import java.io.IOException;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.w3c.dom.Element;

/**
 * Base of the transforms (ds:Transform). The Transform element is the parameter; sig is the
 * ds:Signature element being processed, or null outside a signature.
 */
public abstract class TransformAlgorithm extends Algorithm {
    /**
     * Input may be a single node or a node list, and sig may be null, so implementations must
     * handle both.
     */
    public abstract DataObject transform(DataObject input, Element sig)
            throws IOException, CanonicalizationException, TransformationException;
}
