package com.zentenex.asn1.x509;

import com.zentenex.asn1.AbstractAsnObject;

/**
 * An X.509 SubjectPublicKeyInfo, kept as decoded.
 */
public class SubjectPublicKeyInfo extends AbstractAsnObject {

    public SubjectPublicKeyInfo(String name) {
        super(name);
    }
}
