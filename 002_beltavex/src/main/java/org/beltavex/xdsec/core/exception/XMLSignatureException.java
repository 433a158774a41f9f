/*
 * Checked exception constructed from a string, with or without one further object argument.
 */
package org.beltavex.xdsec.core.exception;

public class XMLSignatureException extends Exception {
    public XMLSignatureException(String s) {}
    public XMLSignatureException(String s, Object e) {}
}
