/*
 * Declares eContentType, followed by eContent wrapped in an EXPLICIT [0] tag.
 */
package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnSequence;
import com.zentenex.asn1.OctetString;

/**
 * EncapsulatedContentInfo ::= SEQUENCE { eContentType ContentType,
 * eContent [0] EXPLICIT OCTET STRING OPTIONAL }
 */
public class EncapsulatedContentInfo extends AsnSequence {

    private final ContentType mEContentType = add(new ContentType("eContentType"));
    /**
     * With no value, eContent is left out on encoding. On decoding, a missing or differently
     * tagged element leaves it as it was.
     */
    private final OctetString mEContent = tagged(0, EXPLICIT, new OctetString("eContent"));

    public EncapsulatedContentInfo(String name) {
        super(name);
    }

    public OctetString getEContent() {
        return mEContent;
    }

    public ContentType getEContentType() {
        return mEContentType;
    }
}
