/*
 * Checked exception with four constructors: no arguments, a string, a string and an object, or
 * those plus an Exception.
 */
package org.beltavex.xdsec.core.exception;

public class TransformationException extends Exception {
    public TransformationException() {}
    public TransformationException(String s) {}
    public TransformationException(String s, Object o) {}
    public TransformationException(String s, Object s2, Exception e) {}
}
