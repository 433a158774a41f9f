/*
 * Checked exception with a no-argument constructor and one that passes a detail message to
 * Exception.
 */
package org.beltavex.xdsec.core.exception;

public class CanonicalizationException extends Exception {
    public CanonicalizationException() {}
    public CanonicalizationException(String msg) { super(msg); }
}
