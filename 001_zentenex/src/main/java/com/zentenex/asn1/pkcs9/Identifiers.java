package com.zentenex.asn1.pkcs9;

import com.zentenex.asn1.ObjectIdentifier;

/**
 * Object identifiers of the PKCS #9 attributes.
 */
public class Identifiers {

    public static final ObjectIdentifier contentType =
        new ObjectIdentifier("contentType", "1.2.840.113549.1.9.3");
    public static final ObjectIdentifier messageDigest =
        new ObjectIdentifier("messageDigest", "1.2.840.113549.1.9.4");
    public static final ObjectIdentifier signingTime =
        new ObjectIdentifier("signingTime", "1.2.840.113549.1.9.5");
}
