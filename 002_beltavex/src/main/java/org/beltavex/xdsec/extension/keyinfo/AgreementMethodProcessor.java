package org.beltavex.xdsec.extension.keyinfo;

/**
 * Processor of the xenc:AgreementMethod element of a KeyInfo.
 */
public interface AgreementMethodProcessor extends KeyProcessor {
}
