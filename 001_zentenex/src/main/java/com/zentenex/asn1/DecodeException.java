package com.zentenex.asn1;

/**
 * Thrown when bytes can't be decoded into an ASN.1 object.
 */
public class DecodeException extends Exception {

    /**
     * Carries no cause; decode() uses the other constructor to keep one.
     */
    public DecodeException(String message) {
        super(message);
    }

    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
