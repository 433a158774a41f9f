package org.beltavex.xdsec.extension.algorithm;

/**
 * Base of the block ciphers (xenc block encryption).
 */
public abstract class BlockEncryptionAlgorithm extends EncryptionAlgorithm {
}
