package com.zentenex.asn1.cms;

import com.zentenex.asn1.AbstractAsnObject;
import com.zentenex.asn1.AsnChoice;
import com.zentenex.asn1.AsnSequence;
import com.zentenex.asn1.DecodeException;
import com.zentenex.asn1.TypeMapper;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * ContentInfo ::= SEQUENCE { contentType ContentType,
 * content [0] EXPLICIT ANY DEFINED BY contentType }. The content is decoded
 * as SignedData, EnvelopedData or CompressedData by its type, or else kept
 * as decoded.
 */
public class ContentInfo extends AsnSequence {

    private TypeMapper mAuthenticatedTypeMapper;
    private final ContentType mContentType = add(new ContentType("contentType"));
    /**
     * choose() reads mContentType, which is already filled because contentType is declared and
     * decoded first; a new content object is made on every decode.
     */
    private final AsnChoice mContent = tagged(0, EXPLICIT, new AsnChoice("content") {
        protected AbstractAsnObject choose(ASN1Encodable asn1) {
            // equals() compares the encoded OIDs, so the decoded ContentType matches the shared
            // constants.
            if (mContentType.equals(Identifiers.id_signedData))
                return new SignedData("signedData");
            if (mContentType.equals(Identifiers.id_envelopedData))
                return new EnvelopedData("envelopedData");
            if (mContentType.equals(Identifiers.id_ct_compressedData))
                return new CompressedData("compressedData");
            // Unknown content types keep the decoded value as it is.
            return null;
        }
    });

    public ContentInfo(String name) {
        super(name);
    }

    public AsnChoice getContent() {
        return mContent;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    /**
     * Sets the TypeMapper that gives the classes of the signed attribute
     * values when decoding.
     */
    public void setAuthenticatedTypeMapper(TypeMapper mapper) {
        mAuthenticatedTypeMapper = mapper;
    }

    public void decode(byte[] data) throws DecodeException {
        // Published for Attribute.fromAsn1() deep in the tree; removed in finally so it cannot
        // reach later decodes on this thread. Without a mapper, attribute values stay raw.
        sTypeMapper.set(mAuthenticatedTypeMapper);
        try {
            super.decode(data);
        } finally {
            sTypeMapper.remove();
        }
    }
}
