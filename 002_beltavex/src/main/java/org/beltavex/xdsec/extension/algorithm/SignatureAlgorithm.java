package org.beltavex.xdsec.extension.algorithm;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SignatureException;

/**
 * Base of the signature algorithms (ds:SignatureMethod), served by a JCE Signature or Mac.
 */
public abstract class SignatureAlgorithm extends JCEAlgorithm {
    public SignatureAlgorithm() {super("Signature");}

    public abstract byte[] sign(byte[] input, Key key) throws InvalidKeyException, SignatureException;
    /**
     * The signature value comes first, then the signed data. Swapping them still compiles, but
     * verification then fails.
     */
    public abstract boolean verify(byte[] sigvalue, byte[] input, Key key) throws InvalidKeyException, SignatureException;
}
