package com.zentenex.asn1.x509;

import com.zentenex.asn1.AbstractAsnObject;

import java.io.IOException;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * An X.500 Name, kept as decoded.
 */
public class Name extends AbstractAsnObject {

    public Name(String name) {
        super(name);
    }

    /**
     * Appends a relative distinguished name with one attribute.
     *
     * @param oid The attribute type, such as "2.5.4.3" for the common name.
     * @param value The attribute value.
     */
    public void addRDN(String oid, String value) {
        ASN1EncodableVector v = new ASN1EncodableVector();
        if (mRaw != null)
            v.addAll(ASN1Sequence.getInstance(mRaw).toArray());
        ASN1ObjectIdentifier type = new ASN1ObjectIdentifier(oid);
        v.add(new RDN(type, BCStyle.INSTANCE.stringToValue(type, value)));
        mRaw = new DERSequence(v);
    }

    /**
     * @return The name as an RFC 2253 string, such as "CN=Duke,O=Example".
     */
    public String toString() {
        try {
            return mRaw == null ? ""
                : new X500Principal(mRaw.toASN1Primitive().getEncoded(ASN1Encoding.DER)).getName();
        } catch (IOException e) {
            throw new IllegalStateException("Unable to encode " + mName, e);
        }
    }
}
