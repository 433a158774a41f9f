/*
 * Checked exception with a no-argument constructor and one that hands its detail message to
 * Exception.
 */
package org.beltavex.xdsec.core.exception;

public class DecryptException extends Exception {
    public DecryptException() {}
    public DecryptException(String msg) { super(msg); }
}
