package org.beltavex.xdsec.extension.keyinfo;

/**
 * Processor of the ds:X509Data element of a KeyInfo.
 */
public interface X509DataProcessor extends KeyProcessor {
}
