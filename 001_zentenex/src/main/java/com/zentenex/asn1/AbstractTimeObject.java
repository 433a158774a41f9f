package com.zentenex.asn1;

/**
 * Base of the time types; their value is a java.util.Date.
 */
public abstract class AbstractTimeObject extends AbstractAsnObject {

    /**
     * Adds no state; subclasses hold the time and return a Date.
     */
    protected AbstractTimeObject(String name) {
        super(name);
    }
}
