package org.beltavex.rbac;

/**
 * A user of the RBAC model; the runtime tells users apart by equals and hashCode.
 */
public interface IUser {
}
