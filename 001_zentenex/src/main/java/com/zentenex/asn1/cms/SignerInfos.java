package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnList;

/**
 * SignerInfos ::= SET OF SignerInfo
 */
public class SignerInfos extends AsnList {

    public SignerInfos(String name) {
        super(name, SignerInfo.class, true);
    }
}
