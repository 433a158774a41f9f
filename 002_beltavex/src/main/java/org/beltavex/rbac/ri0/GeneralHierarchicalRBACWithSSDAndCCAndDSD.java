package org.beltavex.rbac.ri0;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.beltavex.rbac.IPermission;
import org.beltavex.rbac.IRole;
import org.beltavex.rbac.ISession;
import org.beltavex.rbac.IUser;

/**
 * In-memory RBAC runtime: general role hierarchies, static separation of duty and cardinality
 * constraints (checked when users are assigned and when a constraint is created) and dynamic
 * separation of duty (checked when a session is created). A role that inherits another holds its
 * permissions, and its users are authorized for it. Refused changes throw
 * IllegalArgumentException and leave the runtime as it was.
 */
public class GeneralHierarchicalRBACWithSSDAndCCAndDSD {
    /** role -> set of users assigned to it */
    private Map roleUsers = new HashMap();

    /** role -> set of permissions granted to it */
    private Map rolePermissions = new HashMap();

    /** role -> set of its immediate descendants */
    private Map descendants = new HashMap();

    private Set users = new HashSet();

    private Set permissions = new HashSet();

    /** name -> Object[] {Set of roles, Integer cardinality} */
    private Map ssdSets = new HashMap();

    private Map dsdSets = new HashMap();

    /** name -> Object[] {role, Integer maximum number of users} */
    private Map cardinalities = new HashMap();

    /** session -> set of its active roles */
    private Map sessionRoles = new HashMap();

    public void AddRole(IRole role) {
        if (roleUsers.containsKey(role))
            throw new IllegalArgumentException("Role exists: " + role);
        roleUsers.put(role, new HashSet());
        rolePermissions.put(role, new HashSet());
        descendants.put(role, new HashSet());
    }

    public void AddUser(IUser user) {
        if (!users.add(user))
            throw new IllegalArgumentException("User exists: " + user);
    }

    public void AddPermission(IPermission permission) {
        if (!permissions.add(permission))
            throw new IllegalArgumentException("Permission exists: " + permission);
    }

    public void AssignUser(IUser user, IRole role) {
        if (!users.contains(user))
            throw new IllegalArgumentException("Unknown user: " + user);
        Set assigned = (Set) get(roleUsers, role);
        if (assigned.add(user) && !staticConstraintsHold()) {
            assigned.remove(user);
            throw new IllegalArgumentException("Assignment of " + user + " to " + role
                    + " breaks a constraint");
        }
    }

    public void GrantPermission(IPermission permission, IRole role) {
        if (!permissions.contains(permission))
            throw new IllegalArgumentException("Unknown permission: " + permission);
        ((Set) get(rolePermissions, role)).add(permission);
    }

    /**
     * Makes the ascendant inherit the descendant: the ascendant holds the descendant's
     * permissions, and the ascendant's users are authorized for the descendant.
     */
    public void AddInheritance(IRole ascendant, IRole descendant) {
        get(roleUsers, descendant);
        if (getAllDescendants(descendant).contains(ascendant))
            throw new IllegalArgumentException("Inheritance cycle: " + ascendant + ", " + descendant);
        Set immediate = (Set) get(descendants, ascendant);
        if (immediate.add(descendant) && !staticConstraintsHold()) {
            immediate.remove(descendant);
            throw new IllegalArgumentException("Inheritance breaks a constraint");
        }
    }

    /**
     * Allows at most <code>cardinality</code> users to be assigned to the role.
     */
    public void AddCardinalityConstraint(String name, IRole role, int cardinality) {
        get(roleUsers, role);
        addConstraint(cardinalities, name, new Object[] { role, Integer.valueOf(cardinality) });
    }

    /**
     * No user may be authorized for <code>cardinality</code> or more roles of the set.
     */
    public void CreateSsdSet(String name, Set roles, int cardinality) {
        addConstraint(ssdSets, name, newRoleSet(roles, cardinality));
    }

    /**
     * No session may activate <code>cardinality</code> or more roles of the set.
     */
    public void CreateDsdSet(String name, Set roles, int cardinality) {
        addConstraint(dsdSets, name, newRoleSet(roles, cardinality));
    }

    /**
     * Returns the roles the user is assigned to, with all the roles they inherit.
     */
    public Set AuthorizedRoles(IUser user) {
        Set result = new HashSet();
        for (Iterator it = roleUsers.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (((Set) entry.getValue()).contains(user))
                result.addAll(getAllDescendants((IRole) entry.getKey()));
        }
        return result;
    }

    public void CreateSession(IUser user, Set activeRoles, ISession session) {
        if (sessionRoles.containsKey(session))
            throw new IllegalArgumentException("Session exists: " + session);
        if (!AuthorizedRoles(user).containsAll(activeRoles))
            throw new IllegalArgumentException("Roles not authorized for " + user);
        if (countViolations(dsdSets, activeRoles))
            throw new IllegalArgumentException("Dynamic separation of duty violated");
        sessionRoles.put(session, new HashSet(activeRoles));
    }

    public void DeleteSession(ISession session) {
        sessionRoles.remove(session);
    }

    /**
     * Returns true if an active role of the session, or a role it inherits, holds the permission.
     */
    public boolean CheckAccess(ISession session, IPermission permission) {
        Set active = (Set) sessionRoles.get(session);
        if (active == null)
            throw new IllegalArgumentException("Unknown session: " + session);
        for (Iterator it = active.iterator(); it.hasNext();) {
            for (Iterator d = getAllDescendants((IRole) it.next()).iterator(); d.hasNext();) {
                if (((Set) rolePermissions.get(d.next())).contains(permission))
                    return true;
            }
        }
        return false;
    }

    private static Object get(Map map, IRole role) {
        Object value = map.get(role);
        if (value == null)
            throw new IllegalArgumentException("Unknown role: " + role);
        return value;
    }

    private Object[] newRoleSet(Set roles, int cardinality) {
        for (Iterator it = roles.iterator(); it.hasNext();)
            get(roleUsers, (IRole) it.next());
        if (cardinality < 2 || cardinality > roles.size())
            throw new IllegalArgumentException("Bad cardinality: " + cardinality);
        return new Object[] { new HashSet(roles), Integer.valueOf(cardinality) };
    }

    private void addConstraint(Map constraints, String name, Object[] constraint) {
        if (constraints.containsKey(name))
            throw new IllegalArgumentException("Constraint exists: " + name);
        constraints.put(name, constraint);
        if (!staticConstraintsHold()) {
            constraints.remove(name);
            throw new IllegalArgumentException("Constraint " + name + " is already broken");
        }
    }

    /** The role and every role below it in the hierarchy. */
    private Set getAllDescendants(IRole role) {
        Set result = new HashSet();
        result.add(role);
        Set todo = new HashSet(result);
        while (!todo.isEmpty()) {
            IRole next = (IRole) todo.iterator().next();
            todo.remove(next);
            for (Iterator it = ((Set) descendants.get(next)).iterator(); it.hasNext();) {
                Object desc = it.next();
                if (result.add(desc))
                    todo.add(desc);
            }
        }
        return result;
    }

    /** True if the roles hold <code>cardinality</code> or more roles of one of the sets. */
    private static boolean countViolations(Map roleSets, Set roles) {
        for (Iterator it = roleSets.values().iterator(); it.hasNext();) {
            Object[] set = (Object[]) it.next();
            Set common = new HashSet((Set) set[0]);
            common.retainAll(roles);
            if (common.size() >= ((Integer) set[1]).intValue())
                return true;
        }
        return false;
    }

    private boolean staticConstraintsHold() {
        for (Iterator it = cardinalities.values().iterator(); it.hasNext();) {
            Object[] cc = (Object[]) it.next();
            if (((Set) roleUsers.get(cc[0])).size() > ((Integer) cc[1]).intValue())
                return false;
        }
        for (Iterator it = users.iterator(); it.hasNext();) {
            if (countViolations(ssdSets, AuthorizedRoles((IUser) it.next())))
                return false;
        }
        return true;
    }
}
