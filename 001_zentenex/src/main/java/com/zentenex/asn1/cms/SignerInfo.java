package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnChoice;
import com.zentenex.asn1.AsnInteger;
import com.zentenex.asn1.AsnSequence;
import com.zentenex.asn1.OctetString;
import com.zentenex.asn1.x509.AlgorithmIdentifier;

import org.bouncycastle.asn1.BERTags;

/**
 * SignerInfo ::= SEQUENCE { version, sid SignerIdentifier, digestAlgorithm,
 * signedAttrs [0] IMPLICIT SignedAttributes OPTIONAL, signatureAlgorithm,
 * signature OCTET STRING, unsignedAttrs [1] IMPLICIT OPTIONAL }. The
 * unsigned attributes are kept as decoded.
 */
public class SignerInfo extends AsnSequence {

    private final AsnInteger mVersion = add(new AsnInteger("version"));
    private final RecipientIdentifier mSid = add(new RecipientIdentifier("sid"));
    private final AlgorithmIdentifier mDigestAlgorithm = add(new AlgorithmIdentifier("digestAlgorithm"));
    private final SignedAttributes mSignedAttrs =
        tagged(0, BERTags.SET, new SignedAttributes("signedAttrs"));
    private final AlgorithmIdentifier mSignatureAlgorithm =
        add(new AlgorithmIdentifier("signatureAlgorithm"));
    private final OctetString mSignature = add(new OctetString("signature"));

    public SignerInfo(String name) {
        super(name);
        tagged(1, BERTags.SET, new AsnChoice("unsignedAttrs"));
    }

    public AlgorithmIdentifier getDigestAlgorithm() {
        return mDigestAlgorithm;
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return mSid.getIssuerAndSerialNumber();
    }

    public RecipientIdentifier getSid() {
        return mSid;
    }

    public OctetString getSignature() {
        return mSignature;
    }

    public AlgorithmIdentifier getSignatureAlgorithm() {
        return mSignatureAlgorithm;
    }

    public byte[] getSignatureValue() {
        return (byte[]) mSignature.getValue();
    }

    public SignedAttributes getSignedAttrs() {
        return mSignedAttrs;
    }

    public AsnInteger getVersion() {
        return mVersion;
    }
}
