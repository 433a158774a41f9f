package org.beltavex.soap.server.rbac;

import org.beltavex.rbac.IPermission;

/**
 * Wrapper Class of Permission Interface to employ RBAC runtime to the soap
 * engine.
 * @see org.beltavex.rbac.IPermission
 */
public class RBACPermission implements IPermission {

    private String mPermissionID;

    /**
     * Constructor of the RBACPermission.
     * 
     * @param sPermissionID
     *            [in] The string of the permision.
     * @exception RBACHandlerException
     *                If the permission id is null.
     */
    public RBACPermission(String sPermissionID) throws RBACHandlerException {

        if (sPermissionID == null) {
            throw new RBACHandlerException("PermissionID can not be null.");
        } else {
            mPermissionID = sPermissionID;
        }
    }

    /**
     * Constructor of the RBACPermission.
     * 
     * @param sWebServiceName
     *            [in] The string of the Web Service.
     * @param sWebMethodName
     *            [in] The string of the Web Method.
     * @exception RBACHandlerException
     *                If either argument is null.
     */
    public RBACPermission(String sWebServiceName, String sWebMethodName)
            throws RBACHandlerException {

        if ((sWebServiceName != null) && (sWebMethodName != null)) {
            mPermissionID = sWebServiceName + "." + sWebMethodName;
        } else {
            throw new RBACHandlerException(
                    "WebServiceName and WebServiceName can not be null.");
        }
    }

    /**
     * Get permission id of the permission.
     * 
     * @return The permission id of this permission.
     */
    public String getPermissionID() {
        return mPermissionID;

    }

    /**
     * Overrides toString method to return internal info string.
     * 
     * @return internal info string.
     */
    public String toString() {
        return "PermissionID = " + mPermissionID;

    }

    /**
     * Compares two objects for equality. Returns a boolean that indicates
     * whether this object is equivalent to the specified object. This method is
     * used when an object is stored in a hashtable.
     * 
     * @param obj
     *            The specific object to be compared.
     * @return true if the two RBACPermission object are equal, false otherwise, also
     *         when the given object is null or not a RBACPermission.
     */
    public boolean equals(Object obj) {

        // If the given object is not a RBACPermission, they are not equal
        if (!(obj instanceof RBACPermission)) {
            return false;
        }
        // Check the two mPermissionID equaled or not, will return the result
        return mPermissionID.equals(((RBACPermission) obj).getPermissionID());
    }

    /**
     * Returns a hash code value for the object. This method is supported for
     * the benefit of hashtables such as those provided by java.util.Hashtable.
     * 
     * @return A hash code value for this object.
     */
    public int hashCode() {
        return mPermissionID.hashCode();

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

        // If the given object is not a RBACPermission, throws an exception
        if (!(o instanceof RBACPermission)) {
            throw new RBACHandlerException(
                    "The argument is not a reference Permission typemission type variable!");
        }
        // Check the two mPermissionID compared or not, will return the result
        return mPermissionID.compareTo(((RBACPermission) o).getPermissionID());
    }
}
