package org.beltavex.soap.server.rbac;

import java.util.HashMap;
import java.util.Map;

import org.beltavex.soap.util.i18n.Message;

/**
 * RBACFactory is a factory to create RBAC instances. After the factory instance
 * is created, the user can invoke the createRBAC method to create the special
 * RBAC instance. In the following example, the user will know how to create a
 * RBAC instance by a factory: <blockquote>
 * 
 * <pre>
 * RBACFactory newFactory = RBACFactory.newInstance();
 * RBAC rbacInstance = newFactory.createRBAC(&quot;rbac&quot;);
 * </pre>
 * 
 * </blockquote>
 *<br>
 * @see org.beltavex.soap.server.rbac.RBAC
 */
public class RBACFactory {

    private HashMap mRBACRegistryMap;

    private RBACFactory() {

        mRBACRegistryMap = new HashMap(1);
        mRBACRegistryMap.put("rbac",
                (rbacClass == null ? (rbacClass = classForName("org.beltavex.soap.server.rbac.RBAC"))
                        : rbacClass).getName());
    }

    /**
     * Get a new RBACFactory.
     * 
     * @return a new RBACFactory.
     */
    public static RBACFactory newInstance() {
        return new RBACFactory();

    }

    /**
     * Create a RBAC according to the specified name.
     * 
     * @param rbacType
     *            The specified RBAC name.
     * @exception RBACHandlerException
     *                If the given RBAC is cannot be created.
     */
    public RBAC createRBAC(String rbacType) throws RBACHandlerException {
        String rbacName = (String) mRBACRegistryMap.get(rbacType);
        if (null == rbacName) {
            throw new RBACHandlerException(Message.getMessage(
                    "unknownRBACType", rbacType));
        }
        RBAC rbac = null;
        try {
            ClassLoader classLoader = Thread.currentThread()
                    .getContextClassLoader();
            Class rbacImpl = classLoader.loadClass(rbacName);
            rbac = (RBAC) rbacImpl.newInstance();
            return rbac;
        } catch (Exception e) {
            throw new RBACHandlerException(Message.getMessage(
                    "newInstanceException", e.getMessage()));
        }
    }

    /**
     * Register a RBAC type in the RBAC registry.
     * 
     * @param rbacType
     *            The specified RBAC type name.
     * @param rbacClassName
     *            The specified RBAC qualified class name.
     * @exception RBACHandlerException
     *                If an argument is null or the specified RBAC class is not
     *                found in the current class loader.
     */
    public void registerRBAC(String rbacType, String rbacClassName)
            throws RBACHandlerException {
        if ((null == rbacType) || (null == rbacClassName)) {
            throw new RBACHandlerException(Message
                    .getMessage("ERR_TP_NullArgument"));
        }
        try {
            ClassLoader classLoader = Thread.currentThread()
                    .getContextClassLoader();
            classLoader.loadClass(rbacClassName);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new RBACHandlerException(Message.getMessage("ClassNotFound",
                    ex.getMessage()));
        }
        mRBACRegistryMap.put(rbacType, rbacClassName);
    }

    /**
     * get the HashMap recording the map from RBAC type to RBAC class name.
     * 
     * Both keys and values are Strings.
     * 
     * @return the reference of the HashMap.
     */
    public Map getRBACRegistryMap() {
        return mRBACRegistryMap;
    }

    /**
     * Remove a RBAC type in the RBAC registry.
     * 
     * @param rbacType
     *            The specified RBAC type name.
     * @exception RBACHandlerException
     *                If the given type is not registered.
     */
    public void removeRBAC(String rbacType) throws RBACHandlerException {
        // the class name for the given rbac type
        String rbacName = (String) mRBACRegistryMap.get(rbacType);
        if (null == rbacName) {
            throw new RBACHandlerException(Message.getMessage(
                    "unknownRBACType", rbacType));
        }
        mRBACRegistryMap.remove(rbacType);
    }

    static Class rbacClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
