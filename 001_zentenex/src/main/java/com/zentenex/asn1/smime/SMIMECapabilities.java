package com.zentenex.asn1.smime;

import com.zentenex.asn1.AbstractAsnObject;
import com.zentenex.asn1.ObjectIdentifier;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.smime.SMIMECapability;

/**
 * SMIMECapabilities ::= SEQUENCE OF SMIMECapability, kept as decoded, so
 * capabilities this class does not know stay in place.
 */
public class SMIMECapabilities extends AbstractAsnObject {

    public SMIMECapabilities() {
        this("smimeCapabilities");
    }

    public SMIMECapabilities(String name) {
        super(name);
        mRaw = new DERSequence();
    }

    public void addSMIMECapability(ObjectIdentifier oid) {
        add(oid, null);
    }

    /**
     * @param keySize The INTEGER parameter, the key size of RC2.
     */
    public void addSMIMECapability(ObjectIdentifier oid, int keySize) {
        add(oid, new ASN1Integer(keySize));
    }

    /**
     * @return True if the capability is listed, whatever its parameters.
     */
    public boolean hasSMIMECapability(ObjectIdentifier oid) {
        return find(oid, null);
    }

    public boolean hasSMIMECapability(ObjectIdentifier oid, int keySize) {
        return find(oid, new ASN1Integer(keySize));
    }

    private void add(ObjectIdentifier oid, ASN1Encodable parameters) {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.addAll(ASN1Sequence.getInstance(mRaw).toArray());
        v.add(new SMIMECapability(new ASN1ObjectIdentifier((String) oid.getValue()), parameters));
        mRaw = new DERSequence(v);
    }

    private boolean find(ObjectIdentifier oid, ASN1Encodable parameters) {
        ASN1Encodable[] caps = ASN1Sequence.getInstance(mRaw).toArray();
        for (int i = 0; i < caps.length; i++) {
            SMIMECapability cap = SMIMECapability.getInstance(caps[i]);
            if (cap.getCapabilityID().getId().equals(oid.getValue())
                && (parameters == null || parameters.equals(cap.getParameters())))
                return true;
        }
        return false;
    }
}
