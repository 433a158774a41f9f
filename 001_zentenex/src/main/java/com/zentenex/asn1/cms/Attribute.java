package com.zentenex.asn1.cms;

import com.zentenex.asn1.AbstractAsnObject;
import com.zentenex.asn1.AsnList;
import com.zentenex.asn1.AsnSequence;
import com.zentenex.asn1.ObjectIdentifier;
import com.zentenex.asn1.TypeMapper;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Attribute ::= SEQUENCE { attrType OBJECT IDENTIFIER, attrValues SET OF AttributeValue }
 */
public class Attribute extends AsnSequence {

    /**
     * Type first, then values, as in the SEQUENCE; both are required to encode.
     */
    private final ObjectIdentifier mType = add(new ObjectIdentifier("attrType"));
    private final AsnList mValues = add(new AsnList("attrValues", AttributeValue.class, true));

    public Attribute(String name) {
        super(name);
    }

    /**
     * @return The selected value of the AttributeValue at index, or null.
     */
    public AbstractAsnObject getAttributeValue(int index) {
        return ((AttributeValue) mValues.getComponent(index)).getActual();
    }

    public ObjectIdentifier getType() {
        return mType;
    }

    public AsnList getValues() {
        return mValues;
    }

    /**
     * Decodes each value into the class that the TypeMapper of the
     * ContentInfo being decoded gives for the type, if any.
     */
    public void fromAsn1(ASN1Encodable asn1) {
        // Runs first so mType holds the decoded type before the mapper is asked.
        super.fromAsn1(asn1);
        // The mapper is only set while ContentInfo.decode() runs on this thread; an Attribute
        // decoded on its own keeps its values raw.
        TypeMapper mapper = sTypeMapper.get();
        Class c = mapper == null ? null : mapper.getActualClass(mType);
        for (int i = 0; c != null && i < mValues.getComponentCount(); i++) {
            AttributeValue value = (AttributeValue) mValues.getComponent(i);
            // The mapped class needs a public no-arg constructor; each AttributeValue keeps its
            // raw value and gets the new object as its selected one.
            AbstractAsnObject actual = create(c, null);
            actual.fromAsn1(value.toAsn1());
            value.setActual(actual);
        }
    }
}
