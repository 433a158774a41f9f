package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnList;

/**
 * RecipientInfos ::= SET OF RecipientInfo
 */
public class RecipientInfos extends AsnList {

    public RecipientInfos(String name) {
        super(name, RecipientInfo.class, true);
    }
}
