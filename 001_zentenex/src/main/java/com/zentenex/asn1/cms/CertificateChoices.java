package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnChoice;
import com.zentenex.asn1.x509.Certificate;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 * CertificateChoices ::= CHOICE { certificate Certificate, ... }; the other
 * (tagged) alternatives are kept as decoded.
 */
public class CertificateChoices extends AsnChoice {

    public CertificateChoices() {
        this("certificateChoices");
    }

    public CertificateChoices(String name) {
        // Only an untagged SEQUENCE selects the certificate; tagged alternatives stay raw.
        super(name, new Certificate("certificate"), ASN1Sequence.class);
    }

    /**
     * @return The selected certificate, or null if another alternative is.
     */
    public Certificate getActualCertificate() {
        return getActual() instanceof Certificate ? (Certificate) getActual() : null;
    }

    public Certificate getCertificate() {
        // Returns the owned Certificate even when another alternative was decoded, so it may hold
        // an older value or none.
        return (Certificate) getAlternative();
    }
}
