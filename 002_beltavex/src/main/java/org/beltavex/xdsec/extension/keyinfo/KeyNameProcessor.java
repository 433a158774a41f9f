package org.beltavex.xdsec.extension.keyinfo;

/**
 * Processor of the ds:KeyName element of a KeyInfo.
 */
public interface KeyNameProcessor extends KeyProcessor {
}
