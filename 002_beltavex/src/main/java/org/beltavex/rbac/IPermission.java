package org.beltavex.rbac;

/**
 * A permission of the RBAC model; the runtime tells permissions apart by equals and hashCode.
 */
public interface IPermission {
}
