package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnChoice;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 * RecipientInfo ::= CHOICE { ktri KeyTransRecipientInfo, ... }; the other
 * (tagged) alternatives are kept as decoded.
 */
public class RecipientInfo extends AsnChoice {

    public RecipientInfo(String name) {
        super(name, new KeyTransRecipientInfo("ktri"), ASN1Sequence.class);
    }

    public KeyTransRecipientInfo getKtri() {
        return (KeyTransRecipientInfo) getAlternative();
    }
}
