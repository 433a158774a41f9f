/*
 * Declares the EnvelopedData components in encoding order. Field initializers run before the
 * constructor body, so unprotectedAttrs, added in the constructor, always comes last, after
 * encryptedContentInfo.
 */
package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnChoice;
import com.zentenex.asn1.AsnInteger;
import com.zentenex.asn1.AsnSequence;

import org.bouncycastle.asn1.BERTags;

/**
 * EnvelopedData ::= SEQUENCE { version, originatorInfo [0] IMPLICIT
 * OriginatorInfo OPTIONAL, recipientInfos, encryptedContentInfo,
 * unprotectedAttrs [1] IMPLICIT OPTIONAL }. The unprotected attributes are
 * kept as decoded.
 */
public class EnvelopedData extends AsnSequence {

    private final AsnInteger mVersion = add(new AsnInteger("version"));
    /**
     * IMPLICIT [0] read as a SEQUENCE; left out when it has no value or encodes as an empty
     * SEQUENCE.
     */
    private final OriginatorInfo mOriginatorInfo =
        tagged(0, BERTags.SEQUENCE, new OriginatorInfo("originatorInfo"));
    private final RecipientInfos mRecipientInfos = add(new RecipientInfos("recipientInfos"));
    private final EncryptedContentInfo mEncryptedContentInfo =
        add(new EncryptedContentInfo("encryptedContentInfo"));

    public EnvelopedData(String name) {
        super(name);
        // No field or getter keeps this child. Decoded attributes are held as the raw SET and
        // written back on encoding; a fresh object writes none.
        tagged(1, BERTags.SET, new AsnChoice("unprotectedAttrs"));
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return mEncryptedContentInfo;
    }

    public OriginatorInfo getOriginatorInfo() {
        return mOriginatorInfo;
    }

    public RecipientInfos getRecipientInfos() {
        return mRecipientInfos;
    }

    public AsnInteger getVersion() {
        return mVersion;
    }
}
