/*
 * Declares contentType, the content-encryption algorithm and the optional encrypted content, in
 * encoding order.
 */
package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnSequence;
import com.zentenex.asn1.OctetString;

import org.bouncycastle.asn1.BERTags;

/**
 * EncryptedContentInfo ::= SEQUENCE { contentType ContentType,
 * contentEncryptionAlgorithm, encryptedContent [0] IMPLICIT OCTET STRING OPTIONAL }
 */
public class EncryptedContentInfo extends AsnSequence {

    private final ContentType mContentType = add(new ContentType("contentType"));
    private final ContentEncryptionAlgorithmIdentifier mContentEncryptionAlgorithm =
        add(new ContentEncryptionAlgorithmIdentifier("contentEncryptionAlgorithm"));
    /**
     * IMPLICIT [0]: BERTags.OCTET_STRING tells AsnSequence to read the tag's contents as an OCTET
     * STRING. On encoding, the context tag replaces the OCTET STRING tag. With no value set, the
     * component is left out.
     */
    private final OctetString mEncryptedContent =
        tagged(0, BERTags.OCTET_STRING, new OctetString("encryptedContent"));

    public EncryptedContentInfo(String name) {
        super(name);
    }

    public ContentEncryptionAlgorithmIdentifier getContentEncryptionAlgorithm() {
        return mContentEncryptionAlgorithm;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public OctetString getEncryptedContent() {
        return mEncryptedContent;
    }
}
