/*
 * Picks the object that the parameters of a content-encryption algorithm are decoded into, judged
 * by the shape of the parameters and then by the algorithm.
 */
package com.zentenex.asn1.cms;

import com.zentenex.asn1.AbstractAsnObject;
import com.zentenex.asn1.x509.AlgorithmIdentifier;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;

/**
 * ContentEncryptionAlgorithmIdentifier ::= AlgorithmIdentifier; the
 * parameters are decoded as an IV (DES, DESede) or an RC2CBCParameter.
 */
public class ContentEncryptionAlgorithmIdentifier extends AlgorithmIdentifier {

    public ContentEncryptionAlgorithmIdentifier(String name) {
        super(name);
    }

    protected AbstractAsnObject newParameters(ASN1Encodable asn1) {
        // An OCTET STRING is taken as an IV before the algorithm is looked at, so the rc2-cbc test
        // sees only other shapes.
        if (asn1 instanceof ASN1OctetString)
            return new IV("iv");
        if (getAlgorithm().equals(Identifiers.rc2_cbc))
            return new RC2CBCParameter("rc2CBCParameter");
        return super.newParameters(asn1);
    }
}
