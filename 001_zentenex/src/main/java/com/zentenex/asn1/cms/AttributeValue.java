package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnChoice;

/**
 * AttributeValue ::= ANY; Attribute decodes it into the class its TypeMapper
 * gives for the attribute type.
 */
public class AttributeValue extends AsnChoice {

    public AttributeValue(String name) {
        // No alternative is given, so decoding alone always keeps the raw value.
        super(name);
    }
}
