/*
 * Declares the three required components of CompressedData. The field initializers call add(), so
 * their declaration order is the encoding and decoding order. Each getter returns the live child
 * that callers fill in before encode() or read after decode().
 */
package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnInteger;
import com.zentenex.asn1.AsnSequence;
import com.zentenex.asn1.x509.AlgorithmIdentifier;

/**
 * CompressedData ::= SEQUENCE { version, compressionAlgorithm, encapContentInfo }
 */
public class CompressedData extends AsnSequence {

    private final AsnInteger mVersion = add(new AsnInteger("version"));
    private final AlgorithmIdentifier mCompressionAlgorithm =
        add(new AlgorithmIdentifier("compressionAlgorithm"));
    private final EncapsulatedContentInfo mEncapContentInfo =
        add(new EncapsulatedContentInfo("encapContentInfo"));

    public CompressedData(String name) {
        super(name);
    }

    public AlgorithmIdentifier getCompressionAlgorithm() {
        return mCompressionAlgorithm;
    }

    public EncapsulatedContentInfo getEncapContentInfo() {
        return mEncapContentInfo;
    }

    public AsnInteger getVersion() {
        return mVersion;
    }
}
