/*
 * Holds an OCTET STRING as a byte[], wrapping it in a DEROctetString to encode and taking the
 * octets of any ASN1OctetString when decoding.
 */
package com.zentenex.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;

/**
 * An OCTET STRING; its value is a byte[].
 */
public class OctetString extends AbstractAsnObject {

    private byte[] mValue;

    public OctetString() {
        this("octetString");
    }

    public OctetString(String name) {
        super(name);
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(byte[] value) {
        // The array is kept, not copied, so changes made to it before encode() show in the output.
        mValue = value;
    }

    public ASN1Encodable toAsn1() {
        return mValue == null ? null : new DEROctetString(mValue);
    }

    public void fromAsn1(ASN1Encodable asn1) {
        mValue = ASN1OctetString.getInstance(asn1).getOctets();
    }
}
