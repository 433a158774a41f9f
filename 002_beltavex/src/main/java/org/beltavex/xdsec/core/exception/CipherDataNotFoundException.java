/*
 * Checked exception with no message or cause; only its type says what failed.
 */
package org.beltavex.xdsec.core.exception;

public class CipherDataNotFoundException extends Exception {
    public CipherDataNotFoundException() {}
}
