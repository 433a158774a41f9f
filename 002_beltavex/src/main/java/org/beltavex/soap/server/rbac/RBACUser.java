package org.beltavex.soap.server.rbac;

import org.beltavex.rbac.IUser;

/**
 * Wrapper Class of User Interface to employ RBAC runtime to the soap engine.
 * @see org.beltavex.rbac.IUser
 */
public class RBACUser implements IUser {
    private String mUserID;

    /**
     * Constructor of the RBACUser.
     * 
     * @param sUserID
     *            [in] The string of the user.
     * @exception RBACHandlerException
     *                If the user id is null.
     */
    public RBACUser(String sUserID) throws RBACHandlerException {

        if (sUserID == null) {
            throw new RBACHandlerException("UserID can not be null.");
        } else {
            mUserID = sUserID;
        }
    }

    /**
     * Get user id of the user.
     * 
     * @return The user id of this user.
     */
    public String getUserID() {
        return mUserID;
    }

    /**
     * Overrides toString method to return internal info string.
     * 
     * @return internal info string.
     */
    public String toString() {

        return "UserID = " + mUserID;

    }

    /**
     * Compares two objects for equality. Returns a boolean that indicates
     * whether this object is equivalent to the specified object. This method is
     * used when an object is stored in a hashtable.
     * 
     * @param obj
     *            The specific object to be compared.
     * @return true if the two RBACUser object are equal, false otherwise, also
     *         when the given object is null or not a RBACUser.
     */
    public boolean equals(Object obj) {

        // If the given object is not a RBACUser, they are not equal
        if (!(obj instanceof RBACUser)) {
            return false;
        }
        // Check the two mUserID equaled or not, will return the result
        return mUserID.equals(((RBACUser) obj).getUserID());
    }

    /**
     * Returns a hash code value for the object. This method is supported for
     * the benefit of hashtables such as those provided by java.util.Hashtable.
     * 
     * @return A hash code value for this object.
     */
    public int hashCode() {
        return mUserID.hashCode();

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

        // If the given object is not a RBACUser, throws an exception
        if (!(o instanceof RBACUser)) {
            throw new RBACHandlerException(
                    "The argument is not a reference User type variable!");
        }
        // Check the two mUserID compared or not, will return the result
        return mUserID.compareTo(((RBACUser) o).getUserID());
    }
}
