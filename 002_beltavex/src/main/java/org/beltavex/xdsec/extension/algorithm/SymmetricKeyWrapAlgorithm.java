package org.beltavex.xdsec.extension.algorithm;

/**
 * Base of the symmetric key wrap algorithms.
 */
public abstract class SymmetricKeyWrapAlgorithm extends EncryptionAlgorithm {
}
