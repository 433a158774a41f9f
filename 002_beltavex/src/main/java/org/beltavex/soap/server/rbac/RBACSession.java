package org.beltavex.soap.server.rbac;

import org.beltavex.rbac.ISession;

/**
 * Wrapper Class of Session Interface to employ RBAC runtime to the soap engine.
 * @see org.beltavex.rbac.ISession
 */
public class RBACSession implements ISession {

    /** The session id of this session */
    private String mSessionID;

    /**
     * Constructor of the RBACSession.
     * 
     * @param sSessionID
     *            [in] The string of the session.
     * @exception RBACHandlerException
     *                If the session id is null.
     */
    public RBACSession(String sSessionID) throws RBACHandlerException {

        if (sSessionID == null) {
            throw new RBACHandlerException("SessionID can not be null.");
        } else {
            mSessionID = sSessionID;
        }
    }

    /**
     * Get session id of the session.
     * 
     * @return The session id of this session.
     */
    public String getSessionID() {
        return mSessionID;

    }

    /**
     * Overrides toString method to return internal info string.
     * 
     * @return internal info string.
     */
    public String toString() {
        return "SessionID = " + mSessionID;

    }

    /**
     * Compares two objects for equality. Returns a boolean that indicates
     * whether this object is equivalent to the specified object. This method is
     * used when an object is stored in a hashtable.
     * 
     * @param obj
     *            The specific object to be compared.
     * @return true if the two RBACSession object are equal, false otherwise, also
     *         when the given object is null or not a RBACSession.
     */
    public boolean equals(Object obj) {

        // If the given object is not a RBACSession, they are not equal
        if (!(obj instanceof RBACSession)) {
            return false;
        }
        // Check the two mSessionID equaled or not, will return the result
        return mSessionID.equals(((RBACSession) obj).getSessionID());
    }

    /**
     * Returns a hash code value for the object. This method is supported for
     * the benefit of hashtables such as those provided by java.util.Hashtable.
     * 
     * @return A hash code value for this object.
     */
    public int hashCode() {
        return mSessionID.hashCode();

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

        // If the given object is not a RBACSession, throws an exception
        if (!(o instanceof RBACSession)) {
            throw new RBACHandlerException(
                    "The argument is not a reference session type variable!");
        }
        // Check the two mSessionID compared or not, will return the result
        return mSessionID.compareTo(((RBACSession) o).getSessionID());
    }

    public boolean terminate() {
        // Nothing to release.
        return true;
    }
}
