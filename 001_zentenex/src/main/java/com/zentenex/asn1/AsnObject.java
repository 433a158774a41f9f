package com.zentenex.asn1;

/**
 * An ASN.1 value of the S/MIME library.
 */
public interface AsnObject {

    /**
     * @return The Java form of the value (byte[], BigInteger, Date, the
     * dotted OID string...), or null if the object has none.
     */
    public Object getValue();
}
