/*
 * Checked exception with a no-argument constructor and one that takes a message string.
 */
package org.beltavex.xdsec.core.exception;

public class ResourceResolverException extends Exception {
    public ResourceResolverException() {}
    public ResourceResolverException(String msg) {}
}
