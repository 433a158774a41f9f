/*
 * Models a NULL that always encodes as DERNull; decoding keeps nothing and only lets
 * ASN1Null.getInstance throw on any other type.
 */
package com.zentenex.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.DERNull;

/**
 * A NULL.
 */
public class Null extends AbstractAsnObject {

    public Null(String name) {
        super(name);
    }

    public ASN1Encodable toAsn1() {
        return DERNull.INSTANCE;
    }

    public void fromAsn1(ASN1Encodable asn1) {
        ASN1Null.getInstance(asn1);
    }
}
