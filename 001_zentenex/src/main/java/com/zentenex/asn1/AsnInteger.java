/*
 * Holds an INTEGER as a BigInteger and converts it to and from a BouncyCastle ASN1Integer. With no
 * value set, toAsn1() returns null, which encode() rejects and AsnSequence skips or rejects.
 */
package com.zentenex.asn1;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;

/**
 * An INTEGER; its value is a BigInteger.
 */
public class AsnInteger extends AbstractAsnObject {

    private BigInteger mValue;

    public AsnInteger(String name) {
        super(name);
    }

    /**
     * @return The value to give setValue() for the given int.
     */
    public static BigInteger makeValue(int value) {
        return BigInteger.valueOf(value);
    }

    public int getIntValue() {
        // Keeps only the low 32 bits of larger values, and throws NullPointerException before any
        // value is set.
        return mValue.intValue();
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(BigInteger value) {
        mValue = value;
    }

    public ASN1Encodable toAsn1() {
        return mValue == null ? null : new ASN1Integer(mValue);
    }

    public void fromAsn1(ASN1Encodable asn1) {
        mValue = ASN1Integer.getInstance(asn1).getValue();
    }
}
