package com.zentenex.asn1.x509;

import com.zentenex.asn1.AsnChoice;
import com.zentenex.asn1.AsnInteger;
import com.zentenex.asn1.AsnList;
import com.zentenex.asn1.AsnSequence;
import com.zentenex.asn1.BitString;

import org.bouncycastle.asn1.BERTags;

/**
 * An X.509 Certificate ::= SEQUENCE { tbsCertificate TBSCertificate,
 * signatureAlgorithm AlgorithmIdentifier, signature BIT STRING }. The parts
 * of the TBSCertificate that are not modelled (public key, unique ids,
 * extensions) are kept as decoded.
 */
public class Certificate extends AsnSequence {

    private final AsnSequence mToBeSigned = add(new AsnSequence("tbsCertificate"));
    private final AsnInteger mVersion = mToBeSigned.tagged(0, EXPLICIT, new AsnInteger("version"));
    private final AsnInteger mSerialNumber = mToBeSigned.add(new AsnInteger("serialNumber"));
    private final AlgorithmIdentifier mToBeSignedSignature =
        mToBeSigned.add(new AlgorithmIdentifier("signature"));
    private final Name mIssuer = mToBeSigned.add(new Name("issuer"));
    private final Validity mValidity = mToBeSigned.add(new Validity("validity"));
    private final Name mSubject = mToBeSigned.add(new Name("subject"));
    private final SubjectPublicKeyInfo mSubjectPublicKeyInfo =
        mToBeSigned.add(new SubjectPublicKeyInfo("subjectPublicKeyInfo"));
    private final AsnList mExtensions;
    private final AlgorithmIdentifier mAlgorithmIdentifier = add(new AlgorithmIdentifier("signatureAlgorithm"));
    private final BitString mSignature = add(new BitString("signature"));

    public Certificate(String name) {
        super(name);
        mToBeSigned.tagged(1, BERTags.BIT_STRING, new AsnChoice("issuerUniqueID"));
        mToBeSigned.tagged(2, BERTags.BIT_STRING, new AsnChoice("subjectUniqueID"));
        mExtensions = mToBeSigned.tagged(3, EXPLICIT, new AsnList("extensions", Extension.class, false));
    }

    public AlgorithmIdentifier getAlgorithmIdentifier() {
        return mAlgorithmIdentifier;
    }

    public AsnList getExtensions() {
        return mExtensions;
    }

    public Name getIssuer() {
        return mIssuer;
    }

    public AsnInteger getSerialNumber() {
        return mSerialNumber;
    }

    public BitString getSignature() {
        return mSignature;
    }

    public Name getSubject() {
        return mSubject;
    }

    public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
        return mSubjectPublicKeyInfo;
    }

    public AsnSequence getToBeSigned() {
        return mToBeSigned;
    }

    public AlgorithmIdentifier getToBeSignedSignature() {
        return mToBeSignedSignature;
    }

    public Validity getValidity() {
        return mValidity;
    }

    public AsnInteger getVersion() {
        return mVersion;
    }
}
