/*
 * Checked exception built from a string, with or without one extra object argument.
 */
package org.beltavex.xdsec.core.exception;

public class XMLSecurityException extends Exception {
    public XMLSecurityException(String s) {}
    public XMLSecurityException(String s, Object o) {}
}
