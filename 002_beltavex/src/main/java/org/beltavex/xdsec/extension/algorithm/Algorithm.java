/*
 * Abstract base that stores an algorithm's URI and an optional DOM Element of parameters, read and
 * written through final accessors.
 */
package org.beltavex.xdsec.extension.algorithm;

import org.w3c.dom.Element;

public abstract class Algorithm {
    protected String uri;
    protected Element para;

    public final String getURI() { return uri; }
    public final void setURI(String iUri) { uri = iUri; }
    public final void setParameter(Element param) {
        para = param;
    }
    public final Element getParameter() {
        return para;
    }
}
