/*
 * An OBJECT IDENTIFIER naming a content type; the no-arg constructor labels it contentType.
 */
package com.zentenex.asn1.cms;

import com.zentenex.asn1.ObjectIdentifier;

/**
 * ContentType ::= OBJECT IDENTIFIER
 */
public class ContentType extends ObjectIdentifier {

    public ContentType() {
        this("contentType");
    }

    public ContentType(String name) {
        super(name);
    }
}
