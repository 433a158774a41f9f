package org.beltavex.xdsec.extension.keyinfo;

/**
 * Processor of the ds:SPKIData element of a KeyInfo.
 */
public interface SPKIDataProcessor extends KeyProcessor {
}
