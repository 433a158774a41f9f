/*
 * Holds an OBJECT IDENTIFIER as its dotted string and converts it to and from a BouncyCastle
 * ASN1ObjectIdentifier.
 */
package com.zentenex.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * An OBJECT IDENTIFIER; its value is the dotted string, such as "1.2.840.113549.1.7.1".
 */
public class ObjectIdentifier extends AbstractAsnObject {

    private String mValue;

    public ObjectIdentifier(String name) {
        super(name);
    }

    public ObjectIdentifier(String name, String value) {
        super(name);
        mValue = value;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        // Casts, so anything other than a String throws ClassCastException here.
        mValue = (String) value;
    }

    public ASN1Encodable toAsn1() {
        // The ASN1ObjectIdentifier constructor checks the dotted form, so a malformed string fails
        // at encode(), as an EncodeException, not at setValue().
        return mValue == null ? null : new ASN1ObjectIdentifier(mValue);
    }

    public void fromAsn1(ASN1Encodable asn1) {
        mValue = ASN1ObjectIdentifier.getInstance(asn1).getId();
    }
}
