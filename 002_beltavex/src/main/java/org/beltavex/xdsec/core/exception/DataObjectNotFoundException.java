/*
 * Checked exception with only a no-argument constructor, so its type is all it reports.
 */
package org.beltavex.xdsec.core.exception;

public class DataObjectNotFoundException extends Exception {
    public DataObjectNotFoundException() {}
}
