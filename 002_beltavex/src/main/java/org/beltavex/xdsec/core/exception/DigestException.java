/*
 * Checked exception that can be thrown bare or with a detail message passed up to Exception.
 */
package org.beltavex.xdsec.core.exception;

public class DigestException extends Exception {
    public DigestException() {}
    public DigestException(String msg) { super(msg); }
}
