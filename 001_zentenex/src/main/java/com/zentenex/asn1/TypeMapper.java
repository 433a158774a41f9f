package com.zentenex.asn1;

/**
 * Tells the decoder which class holds the value of an ANY whose type is
 * given by an object identifier, such as an attribute value.
 */
public interface TypeMapper {

    /**
     * @return The class (with a public no-arg constructor) to decode values
     * of the given type into, or null if the type is not known.
     */
    public Class getActualClass(ObjectIdentifier oid);
}
