/*
 * Keeps a BIT STRING as the BouncyCastle ASN1BitString itself, so a decoded value encodes again
 * unchanged; getValue() hands out its bytes.
 */
package com.zentenex.asn1;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERBitString;

/**
 * A BIT STRING; its value is a byte[] of whole bytes.
 */
public class BitString extends AbstractAsnObject {

    private ASN1BitString mBits;

    public BitString(String name) {
        super(name);
    }

    public Object getValue() {
        return mBits == null ? null : mBits.getBytes();
    }

    public void setValue(byte[] value) {
        // The DERBitString made from a byte[] has no unused bits, so its length is always whole
        // bytes.
        mBits = new DERBitString(value);
    }

    public ASN1Encodable toAsn1() {
        return mBits;
    }

    public void fromAsn1(ASN1Encodable asn1) {
        mBits = ASN1BitString.getInstance(asn1);
    }
}
