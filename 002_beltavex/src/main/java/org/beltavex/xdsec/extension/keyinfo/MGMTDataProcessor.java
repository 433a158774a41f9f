package org.beltavex.xdsec.extension.keyinfo;

/**
 * Processor of the ds:MgmtData element of a KeyInfo.
 */
public interface MGMTDataProcessor extends KeyProcessor {
}
