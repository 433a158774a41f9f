/*
 * Declares issuer and serialNumber, both required, in that order. encode() fails if either has no
 * value, and decode() fails if either is missing.
 */
package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnInteger;
import com.zentenex.asn1.AsnSequence;
import com.zentenex.asn1.x509.Name;

/**
 * IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber CertificateSerialNumber }
 */
public class IssuerAndSerialNumber extends AsnSequence {

    private final Name mIssuer = add(new Name("issuer"));
    private final AsnInteger mSerialNumber = add(new AsnInteger("serialNumber"));

    public IssuerAndSerialNumber(String name) {
        super(name);
    }

    public Name getIssuer() {
        return mIssuer;
    }

    public AsnInteger getSerialNumber() {
        return mSerialNumber;
    }
}
