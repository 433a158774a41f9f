package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnChoice;
import com.zentenex.asn1.AsnSequence;

import org.bouncycastle.asn1.BERTags;

/**
 * OriginatorInfo ::= SEQUENCE { certs [0] IMPLICIT CertificateSet OPTIONAL,
 * crls [1] IMPLICIT RevocationInfoChoices OPTIONAL }; the CRLs are kept as
 * decoded.
 */
public class OriginatorInfo extends AsnSequence {

    private final CertificateSet mCerts = tagged(0, BERTags.SET, new CertificateSet("certs"));

    public OriginatorInfo(String name) {
        super(name);
        tagged(1, BERTags.SET, new AsnChoice("crls"));
    }

    public CertificateSet getCerts() {
        return mCerts;
    }
}
