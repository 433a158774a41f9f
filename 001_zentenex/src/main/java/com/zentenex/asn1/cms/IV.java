package com.zentenex.asn1.cms;

import com.zentenex.asn1.OctetString;

/**
 * The IV of the DES algorithms, an OCTET STRING
 */
public class IV extends OctetString {

    public IV(String name) {
        // A class of its own so the parameters can be told apart by type.
        super(name);
    }
}
