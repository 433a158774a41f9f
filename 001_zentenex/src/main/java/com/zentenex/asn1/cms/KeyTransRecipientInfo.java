package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnInteger;
import com.zentenex.asn1.AsnSequence;
import com.zentenex.asn1.OctetString;

/**
 * KeyTransRecipientInfo ::= SEQUENCE { version, rid RecipientIdentifier,
 * keyEncryptionAlgorithm, encryptedKey OCTET STRING }
 */
public class KeyTransRecipientInfo extends AsnSequence {

    private final AsnInteger mVersion = add(new AsnInteger("version"));
    private final RecipientIdentifier mRid = add(new RecipientIdentifier("rid"));
    private final KeyEncryptionAlgorithmIdentifier mKeyEncryptionAlgorithm =
        add(new KeyEncryptionAlgorithmIdentifier("keyEncryptionAlgorithm"));
    private final OctetString mEncryptedKey = add(new OctetString("encryptedKey"));

    public KeyTransRecipientInfo(String name) {
        super(name);
    }

    public OctetString getEncryptedKey() {
        return mEncryptedKey;
    }

    public KeyEncryptionAlgorithmIdentifier getKeyEncryptionAlgorithm() {
        return mKeyEncryptionAlgorithm;
    }

    public RecipientIdentifier getRid() {
        return mRid;
    }

    public AsnInteger getVersion() {
        return mVersion;
    }
}
