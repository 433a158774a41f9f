package org.beltavex.rbac;

/**
 * A role of the RBAC model; the runtime tells roles apart by equals and hashCode.
 */
public interface IRole {
}
