package org.beltavex.xdsec.extension.keyinfo;

/**
 * Processor of the ds:KeyValue element of a KeyInfo.
 */
public interface KeyValueProcessor extends KeyProcessor {
}
