package org.beltavex.soap.server.rbac;

import org.beltavex.rbac.IRole;

/**
 * Wrapper Class of Role Interface to employ RBAC runtime to the soap engine.
 * @see org.beltavex.rbac.IRole
 */
public class RBACRole implements IRole {
    /** The role id of this role */
    private String mRoleID;

    /**
     * Constructor of the RBACRole.
     * 
     * @param sRoleID
     *            [in] The string of the role.
     * @exception RBACHandlerException
     *                If the role id is null.
     */
    public RBACRole(String sRoleID) throws RBACHandlerException {

        if (sRoleID == null) {
            throw new RBACHandlerException("RoleID can not be null.");
        } else {
            mRoleID = sRoleID;
        }
    }

    /**
     * Get role id of the role.
     * 
     * @return The role id of this role.
     */
    public String getRoleID() {
        return mRoleID;
    }

    /**
     * Overrides toString method to return internal info string.
     * 
     * @return internal info string.
     */
    public String toString() {

        return "RoleID = " + mRoleID;

    }

    /**
     * Compares two objects for equality. Returns a boolean that indicates
     * whether this object is equivalent to the specified object. This method is
     * used when an object is stored in a hashtable.
     * 
     * @param obj
     *            The specific object to be compared.
     * @return true if the two RBACRole object are equal, false otherwise, also
     *         when the given object is null or not a RBACRole.
     */
    public boolean equals(Object obj) {

        // If the given object is not a RBACRole, they are not equal
        if (!(obj instanceof RBACRole)) {
            return false;
        }
        // Check the two mRoleID equaled or not, will return the result
        return mRoleID.equals(((RBACRole) obj).getRoleID());
    }

    /**
     * Returns a hash code value for the object. This method is supported for
     * the benefit of hashtables such as those provided by java.util.Hashtable.
     * 
     * @return A hash code value for this object.
     */
    public int hashCode() {
        return mRoleID.hashCode();

    }

    /**
     * Compares this object with the specified object for order. Returns a
     * negative integer, zero, or a positive integer as this object is
     * lexicographically less than, equal to, or greater than the specified
     * object.
     * 
     * @param o
     *            The reference object with which to compare.
     * @return A negative integer, zero, or a positive integer as this object is
     *         less than, equal to, or greater than the specified object.
     */
    public int compareTo(Object o) throws RBACHandlerException {

        // If the given object is not a RBACRole, throws an exception
        if (!(o instanceof RBACRole)) {
            throw new RBACHandlerException(
                    "The argument is not a reference Role type variable!");
        }
        // Check the two mRoleID compared or not, will return the result
        return mRoleID.compareTo(((RBACRole) o).getRoleID());
    }
}
