package org.beltavex.xdsec.extension.algorithm;

/**
 * Base of the stream ciphers.
 */
public abstract class StreamEncryptionAlgorithm extends EncryptionAlgorithm {
}
