package com.zentenex.asn1;

/**
 * Thrown when an ASN.1 object can't be encoded, or a value can't be
 * produced for encoding.
 */
public class EncodeException extends Exception {

    /**
     * Takes the cause's message, which may be null.
     */
    public EncodeException(Exception cause) {
        super(cause.getMessage(), cause);
    }

    public EncodeException(String message, Exception cause) {
        super(message, cause);
    }
}
