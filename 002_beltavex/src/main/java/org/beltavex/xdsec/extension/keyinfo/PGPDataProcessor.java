package org.beltavex.xdsec.extension.keyinfo;

/**
 * Processor of the ds:PGPData element of a KeyInfo.
 */
public interface PGPDataProcessor extends KeyProcessor {
}
