package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnChoice;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 * RecipientIdentifier ::= CHOICE { issuerAndSerialNumber IssuerAndSerialNumber,
 * subjectKeyIdentifier [0] SubjectKeyIdentifier }; SignerIdentifier is the
 * same CHOICE. A subjectKeyIdentifier is kept as decoded.
 */
public class RecipientIdentifier extends AsnChoice {

    public RecipientIdentifier(String name) {
        super(name, new IssuerAndSerialNumber("issuerAndSerialNumber"), ASN1Sequence.class);
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return (IssuerAndSerialNumber) getAlternative();
    }
}
