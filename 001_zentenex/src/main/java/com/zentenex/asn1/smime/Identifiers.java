package com.zentenex.asn1.smime;

import com.zentenex.asn1.ObjectIdentifier;

/**
 * Object identifiers of S/MIME (RFC 2633).
 */
public class Identifiers {

    public static final ObjectIdentifier smimeCapabilities =
        new ObjectIdentifier("smimeCapabilities", "1.2.840.113549.1.9.15");
    public static final ObjectIdentifier dES_EDE3_CBC =
        com.zentenex.asn1.cms.Identifiers.des_ede3_cbc;
    public static final ObjectIdentifier rC2_CBC =
        com.zentenex.asn1.cms.Identifiers.rc2_cbc;
}
