package com.zentenex.asn1.pkcs7;

import com.zentenex.asn1.ObjectIdentifier;

/**
 * Object identifiers used with PKCS #7.
 */
public class Identifiers {

    public static final ObjectIdentifier desCBC =
        new ObjectIdentifier("desCBC", "1.3.14.3.2.7");
}
