package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnList;
import com.zentenex.asn1.EncodeException;
import com.zentenex.asn1.ObjectIdentifier;

/**
 * SignedAttributes ::= SET OF Attribute, used as [0] IMPLICIT in SignerInfo.
 */
public class SignedAttributes extends AsnList {

    public SignedAttributes(String name) {
        super(name, Attribute.class, true);
    }

    /**
     * @return The first attribute of the given type, or null.
     */
    public Attribute findAttribute(ObjectIdentifier type) {
        for (int i = 0; i < getComponentCount(); i++) {
            Attribute attribute = (Attribute) getComponent(i);
            if (attribute.getType().equals(type))
                return attribute;
        }
        return null;
    }

    /**
     * @return The DER encoding with the [0] IMPLICIT tag it has in SignerInfo.
     */
    public byte[] encode() throws EncodeException {
        byte[] encoded = super.encode();
        encoded[0] = (byte) 0xA0;
        return encoded;
    }
}
