package com.zentenex.asn1.x509;

import com.zentenex.asn1.AbstractAsnObject;

/**
 * An X.509 Extension, kept as decoded.
 */
public class Extension extends AbstractAsnObject {

    public Extension(String name) {
        super(name);
    }
}
