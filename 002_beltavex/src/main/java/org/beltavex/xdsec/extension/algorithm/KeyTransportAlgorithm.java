package org.beltavex.xdsec.extension.algorithm;

/**
 * Base of the key transport algorithms (asymmetric encryption of a key).
 */
public abstract class KeyTransportAlgorithm extends EncryptionAlgorithm {
}
