/*
 * Checked exception with a no-argument constructor and one that passes a detail message to
 * Exception.
 */
package org.beltavex.xdsec.core.exception;

public class KeyResolverException extends Exception {
    public KeyResolverException() {}
    public KeyResolverException(String msg) { super(msg); }
}
