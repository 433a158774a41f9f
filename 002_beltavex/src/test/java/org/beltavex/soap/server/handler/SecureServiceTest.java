/*
 * Deploys SecureCalc on the running server. Its WSDD adds a soapsec handler, an authen handler
 * with X509, password and guest login modules, and an RBAC role configuration. Tests then send
 * calls with no token, a UsernameToken or a signed X509 token and check which are answered. deploy
 * grants roles through ConfigManager's RBACManager before the archive is dropped, naming them
 * SecureCalc.SecureCalc.<role>. call builds the envelope with WSTestSupport.envelope, lets
 * SOAPSecurity add the token, and posts it to /SecureCalc.
 */
package org.beltavex.soap.server.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.beltavex.soap.server.CalcService;
import org.beltavex.soap.server.WSTestSupport;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.rbac.RBACPermission;
import org.beltavex.soap.server.rbac.RBACRole;
import org.beltavex.soap.server.rbac.RBACSession;
import org.beltavex.soap.server.rbac.RBACUser;
import org.beltavex.soap.server.secmanager.RBACManager;
import org.beltavex.soap.soapsec.SOAPSecurity;
import org.beltavex.soap.soapsec.Signature;
import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.soapsec.securitytoken.UsernameToken;
import org.beltavex.soap.soapsec.securitytoken.X509CertToken;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * On the running server: a service whose WSDD names the soapsec
 * and authen handlers (X509, password and guest login modules) and an RBAC config; the users
 * alice and bob and the guest of the shipped user store are given roles of the service.
 */
public class SecureServiceTest {
    /**
     * visitor may call reverse. member may call add and inherits reverse from visitor as an
     * immediate descendant. auditor may call mirror, and clerk may call nothing. auditor may be
     * held by one user only. auditor and clerk are statically separated, and member and auditor
     * dynamically, each with Cardinality 2; bob, holding member and auditor, is refused add below.
     */
    private static final String RBAC = "<RBAC Type='rbac'><Parameter Name='RBACConfig'><Roles>"
            + "<Role Name='visitor'><GrantedPermissions><Permission OperationName='reverse'/></GrantedPermissions></Role>"
            + "<Role Name='member'><GrantedPermissions><Permission OperationName='add'/></GrantedPermissions>"
            + "<ImmediateDescendants><RoleName>visitor</RoleName></ImmediateDescendants></Role>"
            + "<Role Name='auditor'><GrantedPermissions><Permission OperationName='mirror'/></GrantedPermissions></Role>"
            + "<Role Name='clerk'><GrantedPermissions/></Role></Roles>"
            + "<CardinalityConstraints><CardinalityConstraint Name='oneAuditor' RoleName='auditor' Cardinality='1'/>"
            + "</CardinalityConstraints><StaticSeparationOfDuties><StaticSeparationOfDuty Name='s' Cardinality='2'>"
            + "<RoleSet><RoleName>auditor</RoleName><RoleName>clerk</RoleName></RoleSet></StaticSeparationOfDuty>"
            + "</StaticSeparationOfDuties><DynamicSeparationOfDuties><DynamicSeparationOfDuty Name='d' Cardinality='2'>"
            + "<RoleSet><RoleName>member</RoleName><RoleName>auditor</RoleName></RoleSet></DynamicSeparationOfDuty>"
            + "</DynamicSeparationOfDuties></Parameter></RBAC>";

    /**
     * The soapsec handler is listed before authen, and the login modules are given in the order
     * X509, password, guest.
     */
    private static final String HANDLERS = "<Handlers><Handler Type='soapsec'/><Handler Type='authen'>"
            + "<Parameter Name='LoginModules'>"
            + "<LoginModule Name='X509' ClassName='org.beltavex.soap.authen.X509CertLoginModule'/>"
            + "<LoginModule Name='Password' ClassName='org.beltavex.soap.authen.PasswordLoginModule'/>"
            + "<LoginModule Name='Guest' ClassName='org.beltavex.soap.authen.GuestLoginModule'/>"
            + "</Parameter></Handler></Handlers>";

    private static final String ADD = "<ns:add xmlns:ns='urn:calc'><a xsi:type='xsd:int'>2</a>"
            + "<b xsi:type='xsd:int'>40</b></ns:add>";

    /**
     * reverse on a one-element string array holding "a", so a successful reply contains >a</.
     */
    private static final String REVERSE = "<ns:reverse xmlns:ns='urn:calc'><values xsi:type='soapenc:Array'"
            + " soapenc:arrayType='xsd:string[1]'><item xsi:type='xsd:string'>a</item></values></ns:reverse>";

    @BeforeClass
    public static void deploy() throws Exception {
        WSTestSupport.start();
        RBACManager roles = ConfigManager.getInstance().getRBACManager();
        // User 0 gets visitor, which the unauthenticated reverse calls rely on.
        roles.asignUserToRole(0, "SecureCalc.SecureCalc.visitor");
        roles.asignUserToRole("alice", "SecureCalc.SecureCalc.member");
        roles.asignUserToRole("bob", "SecureCalc.SecureCalc.member");
        // bob holds both roles of the dynamic separation set, so a session for him cannot activate
        // them together.
        roles.asignUserToRole("bob", "SecureCalc.SecureCalc.auditor");
        // The Handlers and RBAC elements are inserted just before the closing Deployment tag.
        WSTestSupport.drop("SecureCalc", WSTestSupport.wsar("SecureCalc",
                WSTestSupport.wsdd("SecureCalc", CalcService.class.getName(), null)
                        .replace("</Deployment>", HANDLERS + RBAC + "</Deployment>"),
                "CalcService.wsdl", CalcService.class));
    }

    /** A key store the build made in conf/. */
    public static KeyStore keyStore(String file, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        // The path is relative to the working directory, under conf/.
        try (FileInputStream in = new FileInputStream("conf/" + file)) {
            store.load(in, password.toCharArray());
        }
        return store;
    }

    /** Sends the body with a Security header holding the token, signed with it if it is an X509 one. */
    private static String[] call(String body, SecurityToken token) throws Exception {
        String envelope = WSTestSupport.envelope(body);
        // With no token the envelope goes out unsigned and without a Security header.
        if (token != null) {
            SOAPSecurity security = new SOAPSecurity();
            security.addSecurityToken(token);
            // Only an X509 token signs the message; a UsernameToken travels without a signature.
            if (token instanceof X509CertToken)
                security.addSignature(new Signature(token));
            envelope = security.getSoapSecMessage(envelope);
        }
        return WSTestSupport.http("/SecureCalc", "text/xml; charset=utf-8",
                envelope.getBytes(StandardCharsets.UTF_8));
    }

    /** An X509 token of the certificate under the alias, signing with its private key. */
    private static X509CertToken signer(String file, String password, String alias) throws Exception {
        KeyStore store = keyStore(file, password);
        X509CertToken token = new X509CertToken((X509Certificate) store.getCertificate(alias));
        // The signing key comes from the same alias as the certificate, so the signature matches
        // the token.
        token.setSignKey((PrivateKey) store.getKey(alias, password.toCharArray()));
        return token;
    }

    private static void assertAnswer(String status, String text, String[] answer) {
        // The response body is the failure message, so a wrong status shows what the server said.
        assertEquals(answer[2], status, answer[0]);
        assertTrue(answer[2], answer[2].contains(text));
    }

    @Test
    public void logsInAsGuestByPasswordAndByCertificate() throws Exception {
        // With no token the guest login applies, and visitor allows reverse.
        assertAnswer("200", ">a</", call(REVERSE, null));
        assertAnswer("200", ">42</", call(ADD, new UsernameToken("alice", "alice-pw")));
        // A wrong password fails login and comes back as a 500 naming LoginFailedException.
        assertAnswer("500", "LoginFailedException", call(ADD, new UsernameToken("alice", "bob-pw")));
        // The client certificate mykey is trusted by the server's key store and its DN is alice's.
        assertAnswer("200", ">42</", call(ADD, signer("ws.keystore", "KEYSTORE_PASSWORD", "mykey")));
    }

    @Test
    public void rbacObjectsDifferFromNullAndFromOtherTypes() {
        // All four types are built from the same string "add". Each is compared with null and with
        // the next object in turn, the last with the first (index 3 against index 0), so equality
        // must depend on the type and not only on the name.
        Object[] objects = { new RBACPermission("add"), new RBACRole("add"), new RBACSession("add"), new RBACUser("add") };
        for (int i = 0; i < objects.length; i++) {
            assertFalse(objects[i].equals(null));
            assertFalse(objects[i].equals(objects[(i + 1) % objects.length]));
        }
    }

    @Test
    public void refusesACertificateWhoseDNNamesNoUser() throws Exception {
        // A certificate from another key store, whose DN maps to no user, must fail login.
        assertAnswer("500", "LoginFailedException",
                call(ADD, signer("keystore.jks", "<keystore-password>", "aspserver1")));
    }

    @Test
    public void grantsOperationsByRoleWithInheritanceAndDynamicSeparation() throws Exception {
        // The guest holds only visitor, so add is denied.
        assertAnswer("500", "Access denied", call(ADD, null));
        // alice is a member and reaches reverse through visitor, which member inherits.
        assertAnswer("200", ">a</", call(REVERSE, new UsernameToken("alice", "alice-pw")));
        // bob holds member and auditor, which one session may not activate together.
        assertAnswer("500", "Access denied", call(ADD, new UsernameToken("bob", "bob-pw")));
    }
}
