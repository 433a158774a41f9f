package com.zentenex.asn1.x509;

import com.zentenex.asn1.AsnSequence;

/**
 * Validity ::= SEQUENCE { notBefore Time, notAfter Time }
 */
public class Validity extends AsnSequence {

    private final Time mNotBefore = add(new Time("notBefore"));
    private final Time mNotAfter = add(new Time("notAfter"));

    public Validity(String name) {
        super(name);
    }

    public Time getNotAfter() {
        return mNotAfter;
    }

    public Time getNotBefore() {
        return mNotBefore;
    }
}
