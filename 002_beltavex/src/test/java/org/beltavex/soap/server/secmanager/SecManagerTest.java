/*
 * Exercises the security managers, each against two stores. The shared server's ConfigManager
 * supplies the XML user and role stores and the key store. A second ConfigManager, built through
 * its constructor from a rewritten copy of the config, supplies JDBC user and role managers on
 * in-memory H2 databases. The users and roles helpers run the same sequence of creating, changing
 * and deleting on either store and remove what they add. The key test likewise removes its
 * imported entry and puts back the one it removed.
 */
package org.beltavex.soap.server.secmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Vector;

import org.beltavex.soap.server.WSTestSupport;
import org.beltavex.soap.server.config.ConfigManager;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * On the running server: users, role assignments and keys
 * through the managers its ConfigManager built from the shipped config (XML stores, conf/keystore.jks),
 * and users and roles again from a config naming the Database stores (H2 in memory).
 */
public class SecManagerTest {
    /**
     * Password that unlocks the aspserver1 private key in the server's key store.
     */
    static final String STORE_PASSWORD = "<keystore-password>";

    /**
     * The ConfigManager backed by the Database stores; the server's own instance stays reachable
     * through ConfigManager.getInstance().
     */
    private static ConfigManager jdbc;

    @BeforeClass
    public static void start() throws Exception {
        WSTestSupport.start();
        // The tables the JDBC stores' SQL reads; the connection keeps the in-memory databases open.
        Connection users = DriverManager.getConnection("jdbc:h2:mem:ACT_XLinker_UserDB", "sa", "");
        users.createStatement().execute("create table UserInfo (UserID int, UserName varchar(64));"
                + "create table UserProperty (UserID int, PropertyName varchar(64), PropertyValue varchar(1024))");
        // The role table gets one row per assignment, with the columns the role store's SQL reads.
        Connection roles = DriverManager.getConnection("jdbc:h2:mem:ACT_XLinker_RBACDB", "sa", "");
        roles.createStatement().execute("create table tbUserRole (userid int, wsarname varchar(64),"
                + " wsname varchar(64), rolename varchar(64))");
        // A second ConfigManager, beside the server's, loaded from a copy of its config naming the
        // Database devices.
        String config = new String(Files.readAllBytes(new File(WSTestSupport.configFile).toPath()), "UTF-8")
                .replaceAll("(?s)<UserDevice .*</UserDevice>", "<UserDevice Type='Database' ClassName='"
                        + UserManager.class.getName() + "'>" + database("UserDB") + "</UserDevice>")
                .replaceAll("(?s)<RBACDevice .*</RBACDevice>", "<RBACDevice Type='Database' ClassName='"
                        + RBACManager.class.getName() + "'>" + database("RBACDB") + "</RBACDevice>");
        // The rewritten config is written as jdbc.config into the same conf folder as the server's
        // config.
        File file = new File(new File(WSTestSupport.configFile).getParentFile(), "jdbc.config");
        Files.write(file.toPath(), config.getBytes("UTF-8"));
        // The new instance is built while the property names the copy. The property is then set
        // back before load, so later reads of it give the server's config again.
        System.setProperty(WSTestSupport.CONFIG_PROPERTY, file.getPath());
        Constructor<ConfigManager> constructor = ConfigManager.class.getDeclaredConstructor();
        // The constructor is not public, so setAccessible is needed; getInstance would only hand
        // back the server's instance.
        constructor.setAccessible(true);
        jdbc = constructor.newInstance();
        System.setProperty(WSTestSupport.CONFIG_PROPERTY, WSTestSupport.configFile);
        jdbc.load();
    }

    /**
     * Connection settings for the H2 in-memory database with the given suffix, the same URL the
     * tables were created in, with user sa and an empty password.
     */
    private static String database(String name) {
        return "<Driver>org.h2.Driver</Driver><URL>jdbc:h2:mem:ACT_XLinker_" + name + "</URL>"
                + "<Username>sa</Username><Password></Password>";
    }

    @Test
    public void managesUsersInTheXmlAndDatabaseStores() throws Exception {
        // The XML store's file is GlobalUser.xml in the server's conf folder.
        users(ConfigManager.getInstance().getUserManager(),
                new File(new File(WSTestSupport.configFile).getParentFile(), "GlobalUser.xml").getPath());
        users(jdbc.getUserManager(), null);
    }

    /** Creates, changes and deletes user carol; the XML store's file, if given, is read again. */
    private static void users(UserManager users, String file) throws Exception {
        // A new user gets a positive id, and creating the same name again answers -1.
        int id = users.createUser("carol");
        assertTrue(id > 0);
        assertEquals(-1, users.createUser("carol"));
        assertTrue(users.setPassword(id, "pw1"));
        assertEquals(id, users.verifyPassword("carol", "pw1"));
        assertEquals(-1, users.verifyPassword("carol", "pw2"));
        // After the password is deleted, modifyPassword still succeeds and sets pw2.
        assertTrue(users.delPassword(id));
        assertTrue(users.modifyPassword(id, "pw2"));
        assertEquals("pw2", users.getPassword(id));
        assertTrue(users.setDN(id, "CN=carol"));
        assertEquals(id, users.getIDbyDN("CN=carol"));
        assertTrue(users.setProperty(id, "mail", "carol@localhost"));
        assertEquals("carol@localhost", users.getProperty(id, "mail"));
        // Renaming frees the old name, so carol no longer has an id.
        assertTrue(users.modifyUserName(id, "caroline"));
        assertEquals(id, users.getUserID("caroline"));
        assertEquals(-1, users.getUserID("carol"));
        if (file != null)
            assertEquals(id, new UserManager(file).getIDbyDN("CN=carol"));
        assertTrue(users.deleteLocalUser(id));
        // After deletion both the name and the DN lookup are gone.
        assertNull(users.getUserName(id));
        assertEquals(-1, users.getIDbyDN("CN=carol"));
    }

    @Test
    public void assignsUsersToRolesInTheXmlAndDatabaseStores() throws Exception {
        // The XML store is expected to hold bob with id 2. In the database, dave is created first
        // so the role store has a matching user id.
        roles(ConfigManager.getInstance().getRBACManager(), 2, "bob");
        int id = jdbc.getUserManager().createUser("dave");
        roles(jdbc.getRBACManager(), id, "dave");
    }

    /** Assigns the user to two roles of service Shop and takes them away again. */
    private static void roles(RBACManager roles, int id, String name) throws Exception {
        // Assigning is checked both by id and by name; each role name has the form Shop.Shop.role.
        roles.asignUserToRole(id, "Shop.Shop.buyer");
        roles.asignUserToRole(name, "Shop.Shop.seller");
        Vector names = roles.getUserPlayingRoleNames(name);
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Shop.Shop.buyer", "Shop.Shop.seller")));
        // The first id in the buyer role is expected to be this user's.
        assertEquals(id, roles.getUserIDsInRole("Shop.Shop.buyer")[0]);
        assertEquals(Arrays.asList(name), roles.getUserNamesInRole("Shop.Shop.seller"));
        // Removal is checked by name first and by id second, and each removal must leave the other
        // role in place.
        roles.deleteUserToRoleAsignment(name, "Shop.Shop.buyer");
        assertEquals(0, roles.getUserIDsInRole("Shop.Shop.buyer").length);
        names = roles.getUserPlayingRoleNames(id);
        assertTrue(names.toString(), names.contains("Shop.Shop.seller") && !names.contains("Shop.Shop.buyer"));
        roles.deleteUserToRoleAsignment(id, "Shop.Shop.seller");
        assertEquals(0, roles.getUserIDsInRole("Shop.Shop.seller").length);
    }

    @Test
    public void managesKeysInTheKeyStore() throws Exception {
        CredManager keys = ConfigManager.getInstance().getCredManager();
        X509Certificate server = keys.getX509Cert("aspserver1");
        X509Certificate client = keys.getX509Cert("mykey");
        // The store is expected to hold the aspserver1 key pair and a certificate under mykey.
        assertEquals("CN=aspserver1", server.getSubjectX500Principal().getName());
        assertEquals(client.getPublicKey(), keys.getPublicKey("mykey"));
        Key key = keys.getPrivateKey("aspserver1", STORE_PASSWORD);
        assertTrue(key instanceof PrivateKey);
        assertTrue(keys.validateCert(client));

        // Stores the server's key pair and certificate under copy with its own password, and the
        // private key must then read back with copy-pw.
        assertTrue(keys.importKeyPair("copy", new KeyPair(server.getPublicKey(), (PrivateKey) key), server,
                "copy-pw", "KeyStore"));
        assertEquals(key, keys.getPrivateKey("copy", "copy-pw"));
        assertTrue(keys.removeKey("mykey", "KeyStore"));
        // Once mykey is removed, its certificate no longer validates.
        assertFalse(keys.validateCert(client));
        // By DN in the store under the engine root, not in ./conf of the working directory
        assertNull(keys.getX509Cert("CN=mykey"));
        // Importing the certificate again restores validation and the lookup by DN.
        assertTrue(keys.importCertificate("mykey", client, "KeyStore"));
        assertTrue(keys.validateCert(client));
        assertEquals(client, keys.getX509Cert("CN=mykey"));
        Vector list = keys.EnumerationKey();
        // Each entry is a Vector of store name, alias, algorithm and entry kind.
        assertTrue(list.toString(), list.contains(new Vector(Arrays.asList("KeyStore", "copy", "RSA", "KeyPair"))));
        assertTrue(list.contains(new Vector(Arrays.asList("KeyStore", "mykey", "RSA", "Certificate"))));
        assertTrue(keys.removeKey("copy", "KeyStore"));
        // With copy removed, two entries remain.
        assertEquals(2, keys.EnumerationKey().size());
    }
}
