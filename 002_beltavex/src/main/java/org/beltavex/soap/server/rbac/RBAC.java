package org.beltavex.soap.server.rbac;

import java.security.Principal;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import javax.security.auth.Subject;
import javax.xml.soap.SOAPMessage;

import org.beltavex.rbac.ri0.GeneralHierarchicalRBACWithSSDAndCCAndDSD;
import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.secmanager.RBACManager;
import org.beltavex.soap.server.secmanager.UserManager;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.beltavex.soap.wsdd.Parameter;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The RBAC manager to integrate the in-memory RBAC runtime with the soap
 * engine.
 * <ul>
 * <li>A single RBAC manager instance provides access to the rbac runtime
 * functionality, which includes, multi-roles, multi-users and multi-sessions,
 * to a given Web Service Deployment.
 * <li>The RBAC manager makes access control decisions based on the roles
 * assigned to the requesting user and the permissions (operations) granted
 * to those roles.
 * </ul>
 * 
 * @see org.beltavex.soap.wsdd.Parameter
 */
public class RBAC {
    /* logger */
    private static Log log = LogFactory
            .getLog((RBAC.rbacClass == null ? (RBAC.rbacClass = classForName("org.beltavex.soap.server.rbac.RBAC"))
                    : RBAC.rbacClass).getName());

    // the parameter name of this RBAC manager in the *.wsdd.
    private static final String PARAM_NAME = "RBACConfig";

    // tags used in *.wsdd.
    private static final String TAG_ROLES = "Roles";

    private static final String TAG_ROLE = "Role";

    private static final String ATTR_NAME = "Name";

    private static final String TAG_DESCRIPTION = "Description";

    private static final String TAG_GRANTED_PERMISSIONS = "GrantedPermissions";

    private static final String TAG_PERMISSION = "Permission";

    private static final String ATTR_OPERATION_NAME = "OperationName";

    private static final String TAG_IMMEDIATE_DESCENDANTS = "ImmediateDescendants";

    private static final String TAG_ROLE_NAME = "RoleName";

    private static final String TAG_CARDINALITY_CONSTRAINTS = "CardinalityConstraints";

    private static final String TAG_CARDINALITY_CONSTRAINT = "CardinalityConstraint";

    private static final String ATTR_ROLE_NAME = "RoleName";

    private static final String ATTR_CARDINALITY = "Cardinality";

    private static final String TAG_STATIC_SEPARATION_OF_DUTIES = "StaticSeparationOfDuties";

    private static final String TAG_STATIC_SEPARATION_OF_DUTY = "StaticSeparationOfDuty";

    private static final String TAG_ROLE_SET = "RoleSet";

    private static final String TAG_DYNAMIC_SEPARATION_OF_DUTIES = "DynamicSeparationOfDuties";

    private static final String TAG_DYNAMIC_SEPARATION_OF_DUTY = "DynamicSeparationOfDuty";

    // The rbac runtime implementation.
    private GeneralHierarchicalRBACWithSSDAndCCAndDSD rbacRT;

    private Random random = new Random(System.currentTimeMillis());

    protected org.beltavex.soap.wsdd.RBAC wsddRBAC;

    /**
     * Initialize the RBAC manager for the given Web Service deployment.
     * <p>
     * Firstly, get the RBAC configuration parameter that holds the rbac model
     * elements from the given wsdd RBAC element.
     * <p>
     * Secondly, initialize the rbac runtime using the rbac model elements.
     * 
     * @param wsddRBAC
     *            the RBAC element of a web service deployment.
     * @exception RBACHandlerException
     *                If the init failed.
     */
    public void init(org.beltavex.soap.wsdd.RBAC wsddRBAC) throws Exception {
        this.wsddRBAC = wsddRBAC;
        rbacRT = new GeneralHierarchicalRBACWithSSDAndCCAndDSD();
        log.info(Message.getMessage("INFO_BEGIAN_RBAC"));
        try {
            Parameter param = wsddRBAC.getParameter(PARAM_NAME);
            if (param != null) {
                Element eConfig = param.getParameterElement();
                this.initRoles(eConfig);
                this.initCC(eConfig);
                this.initSSD(eConfig);
                this.initDSD(eConfig);
            }
        } catch (Exception ex) {
            log.debug(ex);
            throw new RBACHandlerException("Init rbac runtime failed. Reason:"
                    + ex.getMessage());
        } finally {
            log.info(Message.getMessage("INFO_SUCCESS_RBAC"));
        }
    }

    private void initRoles(Element eConfig) throws Exception {
        ConfigManager configManager = ConfigManager.getInstance();
        RBACManager rbacManager = configManager.getRBACManager();
        NodeList nl = eConfig.getElementsByTagNameNS("*", TAG_ROLES);
        if (nl != null && nl.getLength() >= 0) {
            Element eRoles = (Element) nl.item(0);
            // Parse Roles
            NodeList nlRole = eRoles.getElementsByTagNameNS("*", TAG_ROLE);
            for (int i = 0; i < nlRole.getLength(); i++) {
                Element eRole = (Element) nlRole.item(i);
                // Parse RoleName
                String sRoleName = eRole.getAttribute(ATTR_NAME);
                if (sRoleName == null || sRoleName.equals("")) {
                    throw new RBACHandlerException("" + i + "");
                }
                RBACRole role = new RBACRole(sRoleName);
                rbacRT.AddRole(role);

                // Get the ids of the users in this role from the rbac manager
                String sWSARName = wsddRBAC.getDeployment().getName();
                int len = sWSARName.length();
                if (sWSARName != null && len > 5) {
                    String ext = sWSARName.substring(len - 5, len);
                    if (ext.equalsIgnoreCase(".wsar")) {
                        sWSARName = sWSARName.substring(0, len - 5);
                    }
                }
                String sWSName = wsddRBAC.getDeployment().getServiceName();
                String sRoleNameCom = sWSARName + "." + sWSName + "."
                        + sRoleName;
                int[] userID = rbacManager.getUserIDsInRole(sRoleNameCom);
                for (int j = 0; j < userID.length; j++) {
                    RBACUser user = new RBACUser(String.valueOf(userID[j]));
                    try {
                        rbacRT.AddUser(user);
                    } catch (Exception ex) { // The same user may be added by
                        // several Roles, so here ignore the exception.
                    }
                    rbacRT.AssignUser(user, role);
                }
                // Parse Granted Permissions
                Element eGrantedPermissions = (Element) eRole
                        .getElementsByTagNameNS("*", TAG_GRANTED_PERMISSIONS).item(0);
                NodeList nlPermission = eGrantedPermissions
                        .getElementsByTagNameNS("*", TAG_PERMISSION);
                for (int j = 0; j < nlPermission.getLength(); j++) {
                    Element ePermission = (Element) nlPermission.item(j);
                    // Parse Permission(Operation) name
                    String sOperationName = ePermission
                            .getAttribute(ATTR_OPERATION_NAME);
                    if ((sOperationName == null) || (sOperationName.equals(""))) {
                        continue;
                    }
                    RBACPermission permission = new RBACPermission(
                            sOperationName);
                    try {
                        rbacRT.AddPermission(permission);
                    } catch (Exception ex) { // ignore the exception.
                    }
                    rbacRT.GrantPermission(permission, role);
                }
            }

            // parse the inheritance relationships.
            for (int i = 0; i < nlRole.getLength(); i++) {
                Element eRole = (Element) nlRole.item(i);
                String sRoleName = eRole.getAttribute(ATTR_NAME);
                NodeList nlImmediateDescendants = eRole
                        .getElementsByTagNameNS("*", TAG_IMMEDIATE_DESCENDANTS);
                if ((nlImmediateDescendants != null)
                        && (nlImmediateDescendants.getLength() > 0)) {
                    Element eImmediateDescendants = (Element) nlImmediateDescendants
                            .item(0);
                    // Parse immediate descendants.
                    NodeList nlRoleName = eImmediateDescendants
                            .getElementsByTagNameNS("*", TAG_ROLE_NAME);
                    for (int j = 0; j < nlRoleName.getLength(); j++) {
                        Element eRoleName = (Element) nlRoleName.item(j);
                        String sDescRoleName = eRoleName.getFirstChild()
                                .getNodeValue();
                        rbacRT.AddInheritance(new RBACRole(sRoleName),
                                new RBACRole(sDescRoleName));
                    }
                }
            }
        } else {
            throw new RBACHandlerException(
                    "");
        }
    }

    private void initCC(Element eConfig) throws Exception {
        NodeList nl = eConfig.getElementsByTagNameNS("*", TAG_CARDINALITY_CONSTRAINTS);
        if (nl != null && nl.getLength() >= 1) {
            Element eCCs = (Element) nl.item(0);
            // Parse Constraints
            NodeList nlCC = eCCs.getElementsByTagNameNS("*", TAG_CARDINALITY_CONSTRAINT);
            for (int i = 0; i < nlCC.getLength(); i++) {
                Element eCC = (Element) nlCC.item(i);
                // Parse Constraint Name
                String sCCName = eCC.getAttribute(ATTR_NAME);
                // Parse Role Name
                String sRoleName = eCC.getAttribute(ATTR_ROLE_NAME);
                // Parse Cardinality of the Constraint
                String sCardinality = eCC.getAttribute(ATTR_CARDINALITY);
                int nCardinality = Integer.parseInt(sCardinality);
                rbacRT.AddCardinalityConstraint(sCCName, new RBACRole(
                        sRoleName), nCardinality);
            }
        }
    }

    private void initSSD(Element eConfig) throws Exception {
        NodeList nl = eConfig.getElementsByTagNameNS("*", TAG_STATIC_SEPARATION_OF_DUTIES);
        if (nl != null && nl.getLength() >= 1) {
            Element eSSDs = (Element) nl.item(0);
            // Parse SSDs
            NodeList nlSSD = eSSDs.getElementsByTagNameNS("*", TAG_STATIC_SEPARATION_OF_DUTY);
            for (int i = 0; i < nlSSD.getLength(); i++) {
                Element eSSD = (Element) nlSSD.item(i);
                // Parse SSD Name
                String sSSDName = eSSD.getAttribute(ATTR_NAME);
                // Parse Cardinality of the SSD
                String sCardinality = eSSD.getAttribute(ATTR_CARDINALITY);
                int nCardinality = Integer.parseInt(sCardinality);
                // Parse the Role set of the SSD
                Set roleSet = new HashSet();
                Element eRoleSet = (Element) eSSD.getElementsByTagNameNS("*",
                        TAG_ROLE_SET).item(0);
                NodeList nlRoleName = eRoleSet
                        .getElementsByTagNameNS("*", TAG_ROLE_NAME);
                if ((nlRoleName != null) && (nlRoleName.getLength() > 0)) {
                    for (int j = 0; j < nlRoleName.getLength(); j++) {
                        Element eRoleName = (Element) nlRoleName.item(j);
                        String sRoleName = eRoleName.getFirstChild()
                                .getNodeValue();
                        roleSet.add(new RBACRole(sRoleName));
                    }
                    rbacRT.CreateSsdSet(sSSDName, roleSet, nCardinality);
                }
            }
        }
    }

    private void initDSD(Element eConfig) throws Exception {
        NodeList nl = eConfig.getElementsByTagNameNS("*", TAG_DYNAMIC_SEPARATION_OF_DUTIES);
        if (nl != null && nl.getLength() >= 1) {
            Element eDSDs = (Element) nl.item(0);
            // Parse DSDs
            NodeList nlDSD = eDSDs.getElementsByTagNameNS("*", TAG_DYNAMIC_SEPARATION_OF_DUTY);
            for (int i = 0; i < nlDSD.getLength(); i++) {
                Element eDSD = (Element) nlDSD.item(i);
                // Parse DSD Name
                String sDSDName = eDSD.getAttribute(ATTR_NAME);
                // Parse Cardinality of the DSD
                String sCardinality = eDSD.getAttribute(ATTR_CARDINALITY);
                int nCardinality = Integer.parseInt(sCardinality);
                // Parse the Role set of the DSD
                Set roleSet = new HashSet();
                Element eRoleSet = (Element) eDSD.getElementsByTagNameNS("*",
                        TAG_ROLE_SET).item(0);
                NodeList nlRoleName = eRoleSet
                        .getElementsByTagNameNS("*", TAG_ROLE_NAME);
                if ((nlRoleName != null) && (nlRoleName.getLength() > 0)) {
                    for (int j = 0; j < nlRoleName.getLength(); j++) {
                        Element eRoleName = (Element) nlRoleName.item(j);
                        String sRoleName = eRoleName.getFirstChild()
                                .getNodeValue();
                        roleSet.add(new RBACRole(sRoleName));
                    }
                    rbacRT.CreateDsdSet(sDSDName, roleSet, nCardinality);
                }
            }
        }
    }

    /**
     * process the request of the web service invocation before the web service
     * method called.
     * 
     * @param msgContext
     *            the SOAP message context of the request
     * @exception RBACHandlerException
     *                If the user or operation can not be determined, or the
     *                access is denied.
     */
    public void process(MessageContext msgContext) throws RBACHandlerException {
        msgContext.getWebServiceName();
        String sUserID = null;
        String sUserName = null;
        String sOperationName;
        Subject subjectUser;
        Principal principalUser;

        // get user id from JAAS
        try {
            subjectUser = msgContext.getUserSubject();
            principalUser = (Principal) subjectUser.getPrincipals().iterator()
                    .next();
            sUserID = principalUser.getName();
            UserManager um = null;
            ConfigManager configManager = ConfigManager.getInstance();
            if (configManager != null)
                um = configManager.getUserManager();
            sUserName = um.getUserName(Integer.parseInt(sUserID));
        } catch (Exception ex) {
            log.debug(ex);
            throw new RBACHandlerException(
                    "Authentication failed. Can not get user id.");
        }

        try {
            SOAPMessage m = msgContext.getRequestMessage();
            m.getSOAPPart().getEnvelope().getBody();
            sOperationName = msgContext.getBindingOperation().getName();
        } catch (Exception ex) {
            System.out
                    .println(Message
                            .getMessage("*************************************************************************"));
            System.out
                    .println(Message
                            .getMessage("                   Can't get requesting operation."));
            System.out
                    .println(Message
                            .getMessage("*************************************************************************"));
            throw new RBACHandlerException("Can't get requesting operation.");
        }
        if (sOperationName == null) {
            System.out
                    .println(Message
                            .getMessage("*************************************************************************"));
            System.out
                    .println(Message
                            .getMessage("                   No Operation requested."));
            System.out
                    .println(Message
                            .getMessage("*************************************************************************"));
            return;
        }
        boolean bResult = false;
        try {
            RBACPermission requestingPermission = new RBACPermission(
                    sOperationName);

            String sSessionID = String.valueOf(random.nextInt());
            // The rbac session of the current user
            RBACSession currentSession = new RBACSession(sSessionID);
            RBACUser currentUser = new RBACUser(sUserID);
            Set stRoleSet = rbacRT.AuthorizedRoles(currentUser);
            rbacRT.CreateSession(currentUser, stRoleSet, currentSession);

            // check if the session has the permission(operation) of the
            // current invocation.
            bResult = rbacRT.CheckAccess(currentSession, requestingPermission);
            // the session lasts for this one check
            rbacRT.DeleteSession(currentSession);
        } catch (Exception ex) {
            log.debug(ex);
            bResult = false;
        }
        if (bResult) {
            System.out.println(Message
                    .getMessage("OperationCallOK", sOperationName));
        } else {
            System.out.println(Message.getMessage("OperationCallFailed", sOperationName));
            System.out.println(Message.getMessage("MsgEnd"));
            throw new RBACHandlerException("Access denied. Operation = "
                    + sOperationName);
        }
    }

    /**
     * postProcess the reply of the web service invocation
     * 
     * @param msgContext
     *            the SOAP message context of the request
     * @exception RBACHandlerException
     *                If errors occurs in the post-process step.
     */
    public void postProcess(MessageContext msgContext)
            throws RBACHandlerException {
        // nothing to do after the invocation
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
