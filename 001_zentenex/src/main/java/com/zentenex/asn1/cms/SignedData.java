package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnChoice;
import com.zentenex.asn1.AsnInteger;
import com.zentenex.asn1.AsnList;
import com.zentenex.asn1.AsnSequence;
import com.zentenex.asn1.x509.AlgorithmIdentifier;

import org.bouncycastle.asn1.BERTags;

/**
 * SignedData ::= SEQUENCE { version, digestAlgorithms SET OF
 * AlgorithmIdentifier, encapContentInfo, certificates [0] IMPLICIT
 * CertificateSet OPTIONAL, crls [1] IMPLICIT OPTIONAL, signerInfos }. The
 * CRLs are kept as decoded.
 */
public class SignedData extends AsnSequence {

    private final AsnInteger mVersion = add(new AsnInteger("version"));
    private final AsnList mDigestAlgorithms =
        add(new AsnList("digestAlgorithms", AlgorithmIdentifier.class, true));
    private final EncapsulatedContentInfo mEncapContentInfo =
        add(new EncapsulatedContentInfo("encapContentInfo"));
    private final CertificateSet mCertificates = tagged(0, BERTags.SET, new CertificateSet("certificates"));
    private final AsnChoice mCrls = tagged(1, BERTags.SET, new AsnChoice("crls"));
    private final SignerInfos mSignerInfos = add(new SignerInfos("signerInfos"));

    public SignedData(String name) {
        super(name);
    }

    public CertificateSet getCertificates() {
        return mCertificates;
    }

    public AsnList getDigestAlgorithms() {
        return mDigestAlgorithms;
    }

    public EncapsulatedContentInfo getEncapContentInfo() {
        return mEncapContentInfo;
    }

    public int getSignerCount() {
        return mSignerInfos.getComponentCount();
    }

    public SignerInfo getSignerInfo(int index) {
        return (SignerInfo) mSignerInfos.getComponent(index);
    }

    public SignerInfos getSignerInfos() {
        return mSignerInfos;
    }

    public AsnInteger getVersion() {
        return mVersion;
    }
}
