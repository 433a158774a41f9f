/*
 * Checked exception built from a string, with or without one extra object argument.
 */
package org.beltavex.xdsec.core.exception;

public class InvalidCanonicalizerException extends Exception {
    public InvalidCanonicalizerException(String s) {}
    public InvalidCanonicalizerException(String s, Object o) {}
}
