package com.zentenex.asn1.x509;

import com.zentenex.asn1.AbstractAsnObject;
import com.zentenex.asn1.AsnChoice;
import com.zentenex.asn1.AsnSequence;
import com.zentenex.asn1.Null;
import com.zentenex.asn1.ObjectIdentifier;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Null;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER,
 * parameters ANY DEFINED BY algorithm OPTIONAL }
 */
public class AlgorithmIdentifier extends AsnSequence {

    private final ObjectIdentifier mAlgorithm = add(new ObjectIdentifier("algorithm"));
    private final AsnChoice mParameters = optional(new AsnChoice("parameters") {
        protected AbstractAsnObject choose(ASN1Encodable asn1) {
            return newParameters(asn1);
        }
    });

    public AlgorithmIdentifier(String name) {
        super(name);
    }

    public ObjectIdentifier getAlgorithm() {
        return mAlgorithm;
    }

    public AsnChoice getParameters() {
        return mParameters;
    }

    /**
     * Sets the parameters to NULL, as for the digest and RSA algorithms.
     */
    public void chooseParameters() {
        mParameters.setActual(new Null("parameters"));
    }

    /**
     * @return The object to decode the parameters into, or null to keep
     * them as decoded.
     */
    protected AbstractAsnObject newParameters(ASN1Encodable asn1) {
        return asn1 instanceof ASN1Null ? new Null("parameters") : null;
    }
}
