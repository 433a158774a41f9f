package com.zentenex.asn1.cms;

import com.zentenex.asn1.OctetString;

/**
 * MessageDigest ::= OCTET STRING
 */
public class MessageDigest extends OctetString {

    public MessageDigest(String name) {
        super(name);
    }
}
