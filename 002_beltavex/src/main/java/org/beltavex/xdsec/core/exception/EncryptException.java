/*
 * Checked exception with a no-argument constructor and one that forwards a detail message to
 * Exception.
 */
package org.beltavex.xdsec.core.exception;

public class EncryptException extends Exception {
    public EncryptException() {}
    public EncryptException(String msg) { super(msg); }
}
