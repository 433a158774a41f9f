/*
 * Shared ObjectIdentifier constants of CMS and its algorithms. AbstractAsnObject.equals compares
 * encodings, so a decoded OID of any subclass, such as a ContentType, matches one of these by
 * value. They are ordinary ObjectIdentifier objects, so calling setValue() or copy() on one
 * changes it for every user.
 */
package com.zentenex.asn1.cms;

import com.zentenex.asn1.ObjectIdentifier;

/**
 * Object identifiers of CMS (RFC 5652, 3370, 3274).
 */
public class Identifiers {

    public static final ObjectIdentifier id_data =
        new ObjectIdentifier("id-data", "1.2.840.113549.1.7.1");
    public static final ObjectIdentifier id_signedData =
        new ObjectIdentifier("id-signedData", "1.2.840.113549.1.7.2");
    public static final ObjectIdentifier id_envelopedData =
        new ObjectIdentifier("id-envelopedData", "1.2.840.113549.1.7.3");
    public static final ObjectIdentifier id_ct_compressedData =
        new ObjectIdentifier("id-ct-compressedData", "1.2.840.113549.1.9.16.1.9");
    public static final ObjectIdentifier id_alg_zlibCompress =
        new ObjectIdentifier("id-alg-zlibCompress", "1.2.840.113549.1.9.16.3.8");
    /**
     * The attribute types are the PKCS #9 objects themselves, not copies, so both classes hand out
     * the same instances.
     */
    public static final ObjectIdentifier id_contentType =
        com.zentenex.asn1.pkcs9.Identifiers.contentType;
    public static final ObjectIdentifier id_messageDigest =
        com.zentenex.asn1.pkcs9.Identifiers.messageDigest;
    public static final ObjectIdentifier id_signingTime =
        com.zentenex.asn1.pkcs9.Identifiers.signingTime;
    public static final ObjectIdentifier sha_1 =
        new ObjectIdentifier("sha-1", "1.3.14.3.2.26");
    public static final ObjectIdentifier md5 =
        new ObjectIdentifier("md5", "1.2.840.113549.2.5");
    public static final ObjectIdentifier rsaEncryption =
        new ObjectIdentifier("rsaEncryption", "1.2.840.113549.1.1.1");
    public static final ObjectIdentifier des_ede3_cbc =
        new ObjectIdentifier("des-ede3-cbc", "1.2.840.113549.3.7");
    public static final ObjectIdentifier rc2_cbc =
        new ObjectIdentifier("rc2-cbc", "1.2.840.113549.3.2");
}
