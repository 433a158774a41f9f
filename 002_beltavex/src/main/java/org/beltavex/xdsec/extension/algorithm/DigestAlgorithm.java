package org.beltavex.xdsec.extension.algorithm;

/**
 * Base of the digest algorithms (ds:DigestMethod), served by a JCE MessageDigest.
 */
public abstract class DigestAlgorithm extends JCEAlgorithm {
    /**
     * This is the JCE service type the algorithm is looked up under.
     */
    public DigestAlgorithm() {super("MessageDigest");}

    public abstract byte[] digest(byte[] input);
    public abstract int getOutputLength();
}
