package org.beltavex.rbac;

/**
 * A session of the RBAC model; the runtime tells sessions apart by equals and hashCode.
 */
public interface ISession {
}
