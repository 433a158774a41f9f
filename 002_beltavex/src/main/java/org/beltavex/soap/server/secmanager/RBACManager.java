package org.beltavex.soap.server.secmanager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.beltavex.soap.server.SOAPEngine;
import org.beltavex.soap.server.ServiceManager;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.beltavex.xdsec.util.DOMWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Design Conseption: RBAC(Role Based Access Control) Manager. <br>
 * This RBACManager(RBAC Manager) is Dao(Data access object) for all operations
 * related to the RBAC Database tables <br>
 * 
 * For RBAC, this class provides the operations: <br>
 * <ul>
 * <li>asignUserToRole(int userId, String role)</li>
 * <li>asignUserToRole(String userName, String role)</li>
 * <li>deleteUserToRoleAsignment(int userId, String role)</li>
 * <li>deleteUserToRoleAsignment(String userName, String role)</li>
 * <li>getUserPlayingRoleNames(int userId)</li>
 * <li>getUserPlayingRoleNames(String userName)</li>
 * <li>queryUserPlayingRoleNames(int userId)</li>
 * <li>queryUserPlayingRoleNames(String userName)</li>
 * <li>getUserIDsInRole(String roleName)</li>
 * <li>queryUserIDsInRole(String roleName)</li>
 * <li>getUserNamesInRole(String roleName)</li>
 * <li>queryUserNamesInRole(String roleName)</li>
 * <li>isUserInRole(int userId, String roleName)</li>
 * <li>isUserInRole(String userName, String roleName)</li>
 * </ul>
 * Noting: role names have the form WSARName.WSName.RoleName.
 * <br>
 */
public class RBACManager {
	// //////////////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////// Constants
	// //////////////////////////////////////////////////////////////////////////////////

	public final static String EVERYONE_ROLE_NAME = "everyone";

	public static final String ADMIN_ROLE_NAME = "admin";

	// JDBC properties
	private String JDBC_Driver;

	private String JDBC_URL;

	private String JDBC_Username;

	private String JDBC_Password;

	private String JDBC_Database = "tbUserRole"; // Table Name,

	// Logger
	private static Log log = LogFactory.getLog(RBACManager.class.getName());

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////// Fields
	// //////////////////////////////////////////////////////////////////////////////////

	// For Database
	public static final String ITEM_USERID = "userid";

	public static final String ITEM_WSARNAME = "wsarname";

	public static final String ITEM_WSNAME = "wsname";

	public static final String ITEM_ROLENAME = "rolename";

	// The connection with database
	Connection conn = null;

	// User Manager to query user info
	UserManager userManager = null;

	// For document
	Document userDoc = null;

	// for path of configuration file
	String mFilePath = null;

	// flag for representing the place where user and role info stored
	private boolean useDataBase = false;

	/**
	 * Constructor
	 * 
	 * @param driver
	 * @param url
	 * @param username
	 * @param password
	 * @throws Exception
	 */
	public RBACManager(String driver, String url, String username,
			String password) throws Exception {
		this.JDBC_Driver = driver;
		this.JDBC_URL = url;
		this.JDBC_Username = username;
		this.JDBC_Password = password;
		// The connection is opened here, so a wrong driver or URL makes construction fail instead
		// of failing on first use.
		this.conn = getConnection();
		useDataBase = true;

		// The user database URL is the RBAC URL with the part after the last ':' replaced
		StringBuffer sb = new StringBuffer(url);
		int index = sb.lastIndexOf(":");
		sb.delete(index + 1, sb.length());
		sb.append("ACT_XLinker_UserDB");
		String userDBURL = sb.toString();
		// The user database gets the same driver and credentials as the RBAC database.
		userManager = new UserManager(driver, userDBURL, username, password);
	}

	/**
	 * Constructor
	 * 
	 * @param filePath
	 * @throws Exception
	 */
	public RBACManager(String filePath) throws Exception {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory
				.newDocumentBuilder();
		// The whole file is read into memory once. Later changes edit this DOM and rewrite the
		// file from it, so edits made to the file by other means are lost.
		userDoc = documentBuilder.parse(new FileInputStream(filePath));
		useDataBase = false;
		// Kept so that addItem, delItem and setItemValue can write the DOM back to the same file.
		mFilePath = filePath;

		// GlobalUser.xml is looked up in the same directory as the RBAC file
		StringBuffer buffer = new StringBuffer(filePath);
		int indexWin = buffer.lastIndexOf("\\");
		int indexLin = buffer.lastIndexOf("/");
		if (0 > indexLin) {
			// With neither separator, indexWin is -1 and the buffer is emptied, so the bare name
			// "GlobalUser.xml" is used, relative to the working directory.
			buffer.delete(indexWin + 1, buffer.length());
		} else {
			buffer.delete(indexLin + 1, buffer.length());
		}
		buffer.append("GlobalUser.xml");

		String userFilePath = buffer.toString();
		userManager = new UserManager(userFilePath);
	}

	/*****************************************************************************************************************
	 * * Assigs a role to a user *
	 * 
	 * @param userID
	 *            - User ID of the user to be assigned a role *
	 * @param roleName
	 *            - Role name to assign to the user
	 * @throws Exception
	 *             - Generic Exception that includes appropriate message string
	 ****************************************************************************************************************/
	public void asignUserToRole(int userID, String roleName) throws Exception {

		// The role is parsed before the user is checked, so a name with fewer than two dots throws
		// ArrayIndexOutOfBoundsException at elementAt(1) or elementAt(2).
		Vector roleVect = parseRole(roleName);
		String vWSARName = (String) roleVect.elementAt(0);
		String vWSName = (String) roleVect.elementAt(1);
		String vRole = (String) roleVect.elementAt(2);

		// INVALID_USERID is the "unknown" value returned by getUserID; a null name means the ID has no
		// user record.
		if ((userID == UserManager.INVALID_USERID) || userManager.getUserName(userID) == null) {
			throw new Exception("No such userID ...." + userID);
		}
		// Adding an assignment that already exists is a silent no-op in the XML store.
		this.addItem(userID, vWSARName, vWSName, vRole);

		// Any cached service object built under the old role set is dropped. The next request then
		// rebuilds it with the new assignment. Without this, the change would not take effect
		// until the cache was cleared some other way.
		SOAPEngine soapengine = SOAPEngine.getInstance();
		if (soapengine != null) {
			ServiceManager sm = soapengine.getServiceManager();
			if (sm != null) {
				// Clear cached services for the service
				sm.removeWebServiceObject(vWSName);
			}
		}
	}

	/*****************************************************************************************************************
	 * * Assigs a role to a user *
	 * 
	 * @param userName
	 *            - Name of user to be assigned role *
	 * @param roleName
	 *            - Role name to assign to the user
	 * @throws Exception
	 *             - Generic Exception that includes appropriate message string
	 ****************************************************************************************************************/
	public void asignUserToRole(String userName, String roleName)
			throws Exception {
		// Name lookup failure is reported as an exception here, while
		// getUserPlayingRoleNames(String) returns null instead.
		int vUserID = userManager.getUserID(userName);
		if (vUserID == UserManager.INVALID_USERID) {
			throw new Exception("No such username ..." + userName);
		}
		this.asignUserToRole(vUserID, roleName);
	}

	/*****************************************************************************************************************
	 * * Removes the assignment given to a user on a role *
	 * 
	 * @param userID
	 *            - User ID of the user *
	 * @param roleName
	 *            - Role name to remove from the user
	 * @throws Exception
	 *             - Generic Exception that includes appropriate message string
	 ****************************************************************************************************************/
	public void deleteUserToRoleAsignment(int userID, String roleName)
			throws Exception {
		// No user existence check here, unlike asignUserToRole. Deleting an unmatched assignment
		// leaves the XML file untouched.
		Vector roleVect = parseRole(roleName);
		String vWSARName = (String) roleVect.elementAt(0);
		String vWSName = (String) roleVect.elementAt(1);
		String vRole = (String) roleVect.elementAt(2);

		this.delItem(userID, vWSARName, vWSName, vRole);

		// Same cache eviction as in asignUserToRole, so removed roles stop applying at once.
		SOAPEngine soapengine = SOAPEngine.getInstance();
		if (soapengine != null) {
			ServiceManager sm = soapengine.getServiceManager();
			if (sm != null) {
				// Clear cached services for the service
				sm.removeWebServiceObject(vWSName);
			}
		}
	}

	/*****************************************************************************************************************
	 * * Same as deleteUserToRoleAsignment(int, String) *
	 * 
	 * @param userName
	 *            - Name of the user *
	 * @param roleName
	 *            - Role name to remove from the user
	 * @throws Exception
	 *             - Generic Exception that includes appropriate message string
	 ****************************************************************************************************************/
	public void deleteUserToRoleAsignment(String userName, String roleName)
			throws Exception {
		int vUserID = userManager.getUserID(userName);
		if (vUserID == UserManager.INVALID_USERID) {
			throw new Exception("No such username ..." + userName);
		}
		this.deleteUserToRoleAsignment(vUserID, roleName);
	}

	/*****************************************************************************************************************
	 * * Gets role(s) belonging to a user *
	 * 
	 * @param userID
	 *            - User ID of the user * @return The role name(s) of roles user
	 *            is, or null if there are none
	 * @throws Exception
	 *             - Generic Exception that includes appropriate message string
	 ****************************************************************************************************************/
	public Vector getUserPlayingRoleNames(int userID) throws Exception {
		// Rows come back as <UserID,WSARName,WSName,RoleName>. Slot 0 is skipped below because the
		// result should hold role names only.
		Vector vect = this.getItemValue(ITEM_USERID, userID);
		// Callers receive null rather than an empty vector when there are no roles or on a
		// database error.
		if (vect == null || vect.size() == 0) {
			return null;
		} else {
			Vector vectRole = new Vector();
			for (int i = 0; i < vect.size(); i++) {
				Vector v = (Vector) vect.elementAt(i);
				// This joins the three parts with '.', the reverse of parseRole, e.g.
				// ("ar","ws","reader") gives "ar.ws.reader".
				vectRole.addElement((String) v.elementAt(1) + "."
						+ (String) v.elementAt(2) + "."
						+ (String) v.elementAt(3));
			}
			return vectRole;
		}
	}

	/*****************************************************************************************************************
	 * * Not implemented; always returns null *
	 * 
	 * @param userID
	 *            - User ID of the user
	 * @throws Exception
	 *             - Generic Exception that includes appropriate message string
	 ****************************************************************************************************************/
	public Vector queryUserPlayingRoleNames(int userID) throws Exception {
		return null;
	}

	/*****************************************************************************************************************
	 * * Same as getUserPlayingRoleNames(int) * *
	 * 
	 * @param userName
	 *            - Name of the user * @return The role name(s) belonging to the
	 *            user, or null if the user is unknown or has none
	 * @throws Exception
	 *             - Generic Exception that includes appropriate message string
	 ****************************************************************************************************************/
	public Vector getUserPlayingRoleNames(String userName) throws Exception {
		// An unknown name gives null, the same as a user with no roles.
		int vUserID = userManager.getUserID(userName);
		if (vUserID == UserManager.INVALID_USERID) {
			return null;
		}
		return this.getUserPlayingRoleNames(vUserID);
	}

	/*****************************************************************************************************************
	 * * Not implemented; always returns null *
	 * 
	 * @param userName
	 *            - Name of the user
	 * @throws Exception
	 *             - Generic Exception that includes appropriate error message
	 *             string
	 ****************************************************************************************************************/
	public Vector queryUserPlayingRoleNames(String userName) throws Exception {
		return null;
	}

	/*****************************************************************************************************************
	 * * Get all the users belonging to a role *
	 * 
	 * @param roleName
	 *            - Role name * @return A int array of users
	 * @throws Exception
	 *             - Generic Exception that includes appropriate error message
	 *             string
	 ****************************************************************************************************************/
	public int[] getUserIDsInRole(String roleName) throws Exception {
		Vector roleVect = parseRole(roleName);
		String vWSARName = (String) roleVect.elementAt(0);
		String vWSName = (String) roleVect.elementAt(1);
		String vRole = (String) roleVect.elementAt(2);

		// Each element is cast to Integer below; both branches of getUserIDITEM store Integer
		// values.
		Vector roleUserID = this.getUserIDITEM(vWSARName, vWSName, vRole);

		// An empty role gives a zero-length array, not null.
		int[] result = new int[roleUserID.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Integer) roleUserID.elementAt(i)).intValue();
		}
		return result;
	}

	/*****************************************************************************************************************
	 * * Not implemented; always returns null *
	 * 
	 * @param roleName
	 *            - Role name
	 * @throws Exception
	 *             - Generic Exception that includes appropriate error message
	 *             string
	 ****************************************************************************************************************/
	public int[] queryUserIDsInRole(String roleName) throws Exception {
		return null;
	}

	/*****************************************************************************************************************
	 * * Get all the users belonging to a role *
	 * 
	 * @param roleName
	 *            - Role name * @return Vector of user names
	 * @throws Exception
	 *             - Generic Exception that includes appropriate error message
	 *             string
	 ****************************************************************************************************************/
	public Vector getUserNamesInRole(String roleName) throws Exception {
		int userID[] = this.getUserIDsInRole(roleName);
		Vector userName = new Vector();
		for (int i = 0; i < userID.length; i++) {
			// IDs with no user record are dropped, so the result can be shorter than
			// getUserIDsInRole.
			String s = userManager.getUserName(userID[i]);
			if (s != null) {
				userName.addElement(s);
			}
		}
		return userName;
	}

	/*****************************************************************************************************************
	 * * Not implemented; always returns null *
	 * 
	 * @param roleName
	 *            - Role name
	 * @throws Exception
	 *             - Generic Exception that includes appropriate error message
	 *             string
	 ****************************************************************************************************************/
	public Vector queryUserNamesInRole(String roleName) throws Exception {
		return null;
	}

	/*****************************************************************************************************************
	 * * Not implemented; always returns false *
	 * 
	 * @param userID
	 *            - User ID * @param roleName - Role name
	 * @throws Exception
	 *             - Generic Exception that includes appropriate error message
	 *             string
	 ****************************************************************************************************************/
	public boolean isUserInRole(int userID, String roleName) throws Exception {
		return false;
	}

	/*****************************************************************************************************************
	 * * Not implemented; always returns false *
	 * 
	 * @param userName
	 *            - Name of the user * @param roleName - Role name
	 * @throws Exception
	 *             - Generic Exception that includes appropriate error message
	 *             string
	 ****************************************************************************************************************/
	public boolean isUserInRole(String userName, String roleName)
			throws Exception {
		return false;
	}

	/**
	 * Returns all role assignments with the user names resolved.
	 * 
	 * @return Vector of vectors:
	 *         <UserID,UserName,WSArchiveName,WebServiceName,RoleName>
	 * @throws Exception
	 */
	public Vector getAllUserAndRoles() throws Exception {
		Vector data = new Vector();
		// A database error makes getAllItemValue return null. roleData.size() then throws before
		// the try block.
		Vector roleData = this.getAllItemValue();
		String userID = null;
		String userName = null;
		String wsAR = null;
		String wsName = null;
		String roleName = null;
		try {
			for (int i = 0; i < roleData.size(); i++) {
				Vector dataVect = (Vector) roleData.elementAt(i);
				Vector newVect = new Vector();

				userID = String.valueOf(dataVect.elementAt(0));
				newVect.addElement(userID);
				// The ID passes through a String and back to an Integer, so a non-numeric value
				// throws NumberFormatException and ends the loop.
				userName = userManager.getUserName(new Integer(userID));
				// The literal "null" keeps each row at five columns when the user record is
				// missing.
				if (userName != null)
					newVect.addElement(userName);
				else
					newVect.addElement("null");

				wsAR = (String) dataVect.elementAt(1);
				newVect.addElement(wsAR);
				wsName = (String) dataVect.elementAt(2);
				newVect.addElement(wsName);
				roleName = (String) dataVect.elementAt(3);
				newVect.addElement(roleName);

				data.addElement(newVect);
			}
		} catch (Exception e) {
			log.debug(e);
		}
		return data;
	}

	// For Private Use --------------------------
	// userid,wsarname,wsname,rolename

	/**
	 * Get All Values of a Item
	 * 
	 * @return Vector of vectors:
	 *         <UserID,WSArchiveName,WebServiceName,RoleName>
	 */
	private Vector getAllItemValue() {

		Vector result = new Vector();
		// The database branch returns every column as a String, while the XML branch puts the user
		// ID in as an Integer. Callers must accept both.
		if (useDataBase) {
			try {
				if (conn == null) {
					conn = this.getConnection();
				}
				Statement stmt = conn.createStatement(
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

				String strSQL = "select * from " + JDBC_Database;
				ResultSet rs = stmt.executeQuery(strSQL);
				while (rs.next()) {
					Vector rec_vector = new Vector();
					rec_vector.addElement(rs.getString(1));
					rec_vector.addElement(rs.getString(2));
					rec_vector.addElement(rs.getString(3));
					rec_vector.addElement(rs.getString(4));
					result.addElement(rec_vector);
				}
				stmt.close();
				return result;
			} catch (Exception e) {
				log.debug(e);
				return null;
			}
		} else {

			Node textNode = null;
			Element itemEle = null;
			int userID = -1;
			String wsarName = null;
			String wsName = null;
			String roleName = null;
			// The nested checks mean a row is added only when all four elements UserID, WSARName,
			// WSName and RoleName exist. An element with no text still lets the row through, but
			// without that slot, so a row can have fewer than four entries.
			NodeList tmpList = userDoc.getElementsByTagName("Item");
			for (int i = 0; i < tmpList.getLength(); i++) {
				Vector mVector = new Vector();
				itemEle = (Element) tmpList.item(i);

				NodeList childList = itemEle.getElementsByTagName("UserID");
				if ((null != childList) && (0 != childList.getLength())) {
					Element userIDEle = (Element) childList.item(0);
					textNode = userIDEle.getFirstChild();
					if (null != textNode) {
						// A non-numeric UserID text throws NumberFormatException out of this
						// method.
						userID = Integer.parseInt(textNode.getNodeValue());
						mVector.addElement(new Integer(userID));
					}
					childList = itemEle.getElementsByTagName("WSARName");
					if ((null != childList) && (0 != childList.getLength())) {
						Element wsarNameEle = (Element) childList.item(0);
						textNode = wsarNameEle.getFirstChild();
						if (null != textNode) {
							wsarName = textNode.getNodeValue();
							mVector.addElement(wsarName);
						}
						childList = itemEle.getElementsByTagName("WSName");
						if ((null != childList) && (0 != childList.getLength())) {
							Element wsNameEle = (Element) childList.item(0);
							textNode = wsNameEle.getFirstChild();
							if (null != textNode) {
								wsName = textNode.getNodeValue();
								mVector.addElement(wsName);
							}
							childList = itemEle
									.getElementsByTagName("RoleName");
							if ((null != childList)
									&& (0 != childList.getLength())) {
								Element roleNameEle = (Element) childList
										.item(0);
								textNode = roleNameEle.getFirstChild();
								if (null != textNode) {
									roleName = textNode.getNodeValue();
									mVector.addElement(roleName);
								}
								result.add(mVector);
							}
						}
					}
				}
			}
			return result;
		}
	}

	/**
	 * Get the user IDs assigned to the given role
	 * 
	 * @param vWSARName
	 * @param vWSName
	 * @param vRoleName
	 * @return vector of user IDs, or null on a database error
	 */
	private Vector getUserIDITEM(String vWSARName, String vWSName,
			String vRoleName) {
		Vector result = new Vector();
		if (useDataBase) {
			try {
				String strSQL = "Select " + this.ITEM_USERID + " From "
						+ JDBC_Database + " WHERE " + this.ITEM_WSARNAME
						+ "=? And " + this.ITEM_WSNAME + "=? And "
						+ this.ITEM_ROLENAME + "=?";
				PreparedStatement stmt = conn.prepareStatement(strSQL,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
				stmt.setString(1, vWSARName);
				stmt.setString(2, vWSName);
				stmt.setString(3, vRoleName);
				// Values are bound as parameters, so role parts containing quotes do not change
				// the SQL.
				ResultSet rs = stmt.executeQuery();
				while (rs.next()) {
					// IDs are returned as Integers, as getUserIDsInRole expects.
					result.addElement(new Integer(rs.getInt(1)));
				}
				stmt.close();
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			Node textNode = null;
			Element itemEle = null;
			int userID = -1;
			String wsarName = null;
			String wsName = null;
			String roleName = null;
			// Matching is case-insensitive on all three parts. If an element has no text, the
			// value from the previous Item is reused in the comparison.
			NodeList tmpList = userDoc.getElementsByTagName("Item");
			for (int i = 0; i < tmpList.getLength(); i++) {
				itemEle = (Element) tmpList.item(i);

				NodeList childList = itemEle.getElementsByTagName("WSARName");
				if ((null != childList) && (0 != childList.getLength())) {
					Element wsarNameEle = (Element) childList.item(0);
					textNode = wsarNameEle.getFirstChild();
					if (null != textNode) {
						wsarName = textNode.getNodeValue();
					}
					// An Item whose first WSARName element is empty, when no earlier Item set
					// wsarName, throws NullPointerException here.
					if (wsarName.equalsIgnoreCase(vWSARName)) {
						childList = itemEle.getElementsByTagName("WSName");
						if ((null != childList) && (0 != childList.getLength())) {
							Element wsNameEle = (Element) childList.item(0);
							textNode = wsNameEle.getFirstChild();
							if (null != textNode) {
								wsName = textNode.getNodeValue();
							}
							if (wsName.equalsIgnoreCase(vWSName)) {
								childList = itemEle
										.getElementsByTagName("RoleName");
								if ((null != childList)
										&& (0 != childList.getLength())) {
									Element roleNameEle = (Element) childList
											.item(0);
									textNode = roleNameEle.getFirstChild();
									if (null != textNode) {
										roleName = textNode.getNodeValue();
									}
									if (roleName.equalsIgnoreCase(vRoleName)) {
										childList = itemEle
												.getElementsByTagName("UserID");
										if ((null != childList)
												&& (0 != childList.getLength())) {
											Element userIDEle = (Element) childList
													.item(0);
											textNode = userIDEle.getFirstChild();
											if (null != textNode) {
												userID = Integer
														.parseInt(textNode
																.getNodeValue());
											}
											// If the UserID element is empty, the ID from the
											// previous match, or -1, is added.
											result.add(new Integer(userID));
										}
									}
								}
							}
						}
					}
				}
			}
			return result;
		}
	}

	/**
	 * Get the items whose given column equals the given value
	 * 
	 * @param vIndex
	 * @param vValue
	 * @return vector of vectors: <UserID,WSArchiveName,ServiceName,RoleName>
	 */
	private Vector getItemValue(String vIndex, int vValue) {
		Vector result = new Vector();

		if (useDataBase) {
			try {

				if (conn == null) {
					conn = this.getConnection();
				}
				Statement stmt = conn.createStatement(
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

				// vValue is an int, so it can be concatenated directly. vIndex must be one of the
				// ITEM_ column names, because it is spliced into the SQL as is.
				String strSQL = "select * from " + JDBC_Database + " Where "
						+ vIndex + " =" + vValue;
				ResultSet rs = stmt.executeQuery(strSQL);
				while (rs.next()) {
					Vector rec_vector = new Vector();
					rec_vector.addElement(rs.getString(1));
					rec_vector.addElement(rs.getString(2));
					rec_vector.addElement(rs.getString(3));
					rec_vector.addElement(rs.getString(4));
					result.addElement(rec_vector);
				}
				stmt.close();
				return result;
			} catch (Exception e) {
				log.debug(e);
				return null;
			}
		} else {
			Node textNode = null;
			Element itemEle = null;
			int indexValue = -1;
			int userID = -1;
			String wsarName = null;
			String wsName = null;
			String roleName = null;

			// Column names are matched case-insensitively and mapped to the XML tag names. Any
			// other value is used as a tag name unchanged.
			if (vIndex.equalsIgnoreCase(ITEM_USERID)) {
				vIndex = "UserID";
			} else {
				if (vIndex.equalsIgnoreCase(ITEM_WSARNAME))
					vIndex = "WSARName";
				else {
					if (vIndex.equalsIgnoreCase(ITEM_WSNAME))
						vIndex = "WSName";
					else {
						if (vIndex.equalsIgnoreCase(ITEM_ROLENAME))
							vIndex = "RoleName";
					}
				}
			}

			NodeList tmpList = userDoc.getElementsByTagName("Item");
			for (int i = 0; i < tmpList.getLength(); i++) {
				itemEle = (Element) tmpList.item(i);
				Vector mVector = new Vector();

				NodeList childList = itemEle.getElementsByTagName(vIndex);
				if ((null != childList) && (0 != childList.getLength())) {
					Element indexEle = (Element) childList.item(0);
					textNode = indexEle.getFirstChild();
					if (null != textNode) {
						// The indexed element's text is parsed as an int, so only the UserID
						// column compares as intended. A text value in another column throws
						// NumberFormatException.
						indexValue = Integer.parseInt(textNode.getNodeValue());
					}
					// If the indexed element has no text, the value from the previous Item, or -1,
					// is compared.
					if (indexValue == vValue) {
						childList = itemEle.getElementsByTagName("UserID");
						if ((null != childList) && (0 != childList.getLength())) {
							Element userIDEle = (Element) childList.item(0);
							textNode = userIDEle.getFirstChild();
							if (null != textNode) {
								userID = Integer.parseInt(textNode
										.getNodeValue());
								mVector.addElement(new Integer(userID));
							}
							childList = itemEle
									.getElementsByTagName("WSARName");
							if ((null != childList)
									&& (0 != childList.getLength())) {
								Element wsarNameEle = (Element) childList
										.item(0);
								textNode = wsarNameEle.getFirstChild();
								if (null != textNode) {
									wsarName = textNode.getNodeValue();
									mVector.addElement(wsarName);
								}
								childList = itemEle
										.getElementsByTagName("WSName");
								if ((null != childList)
										&& (0 != childList.getLength())) {
									Element wsNameEle = (Element) childList
											.item(0);
									textNode = wsNameEle.getFirstChild();
									if (null != textNode) {
										wsName = textNode.getNodeValue();
										mVector.addElement(wsName);
									}
									childList = itemEle
											.getElementsByTagName("RoleName");
									if ((null != childList)
											&& (0 != childList.getLength())) {
										Element roleNameEle = (Element) childList
												.item(0);
										textNode = roleNameEle.getFirstChild();
										if (null != textNode) {
											roleName = textNode.getNodeValue();
											mVector.addElement(roleName);
										}
										result.add(mVector);
									}
								}
							}
						}
					}
				}
			}
			return result;
		}
	}

	/**
	 * @param oldVect---<UserID,WSArchiveName,ServiceName,RoleName>
	 * @param newVect---<UserID,WSArchiveName,ServiceName,RoleName>
	 */
	private void setItemValue(Vector oldVect, Vector newVect) throws Exception {
		// A null argument, or one whose size is not 4, makes the whole call a silent no-op.
		if ((oldVect == null) || (newVect == null)) {
			return;
		}
		if (oldVect.size() != 4 || newVect.size() != 4) {
			return;
		}

		int vUserID = -1;
		String vWSARName = null;
		String vWSName = null;
		String vRoleName = null;

		if (useDataBase) {
			try {
				if (conn == null) {
					conn = this.getConnection();
				}
				// Parameters 1–4 take the new values and 5–8 identify the old row, matching the
				// binding order below.
				String strSQL = "Update " + this.JDBC_Database + " Set "
						+ ITEM_USERID + "=? , " + ITEM_WSARNAME + "=? , "
						+ ITEM_WSNAME + "=? , " + ITEM_ROLENAME + "=?"
						+ " Where " + ITEM_USERID + "=? AND "
						+ ITEM_WSARNAME + "=? AND " + ITEM_WSNAME
						+ "=? AND " + ITEM_ROLENAME + "=?";
				PreparedStatement stmt = conn.prepareStatement(strSQL,
						ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_UPDATABLE);

				vUserID = ((Integer) newVect.elementAt(0)).intValue();
				vWSARName = (String) newVect.elementAt(1);
				vWSName = (String) newVect.elementAt(2);
				vRoleName = (String) newVect.elementAt(3);

				stmt.setInt(1, vUserID);
				stmt.setString(2, vWSARName);
				stmt.setString(3, vWSName);
				stmt.setString(4, vRoleName);

				vUserID = ((Integer) oldVect.elementAt(0)).intValue();
				vWSARName = (String) oldVect.elementAt(1);
				vWSName = (String) oldVect.elementAt(2);
				vRoleName = (String) oldVect.elementAt(3);

				stmt.setInt(5, vUserID);
				stmt.setString(6, vWSARName);
				stmt.setString(7, vWSName);
				stmt.setString(8, vRoleName);

				// An update that touches no rows is treated as an error, so a missing old row is
				// reported rather than ignored.
				if (stmt.executeUpdate() == 0) {
					Exception e = new Exception(
							"The Error occurs when Server is operating RBAC Database...");
					throw e;
				}
				stmt.close();
			} catch (Exception e) {
				log.debug(e);
				log.info(Message
						.getMessage("The Error occurs when Server is operating RBAC Database..."));

				// The exception is logged and rethrown, so the XML step below is skipped when the
				// database update fails.
				throw e;
			}
		}

		Node textNode = null;
		Element itemEle = null;
		int userID = -1;
		String wsarName = null;
		String wsName = null;
		String roleName = null;

		NodeList tmpList = userDoc.getElementsByTagName("Item");
		for (int i = 0; i < tmpList.getLength(); i++) {
			itemEle = (Element) tmpList.item(i);

			// Element 0 of both vectors must be an Integer, or the cast throws ClassCastException.
			vUserID = ((Integer) oldVect.elementAt(0)).intValue();
			vWSARName = (String) oldVect.elementAt(1);
			vWSName = (String) oldVect.elementAt(2);
			vRoleName = (String) oldVect.elementAt(3);

			NodeList childList = itemEle.getElementsByTagName("UserID");
			if ((null != childList) && (0 != childList.getLength())) {
				Element userIDEle = (Element) childList.item(0);
				textNode = userIDEle.getFirstChild();
				if (null != textNode) {
					userID = Integer.parseInt(textNode.getNodeValue());
				}
				if (userID == vUserID) {
					childList = itemEle.getElementsByTagName("WSARName");
					if ((null != childList) && (0 != childList.getLength())) {
						Element wsarNameEle = (Element) childList.item(0);
						textNode = wsarNameEle.getFirstChild();
						if (null != textNode) {
							wsarName = textNode.getNodeValue();
						}
						if (!wsarName.equalsIgnoreCase(vWSARName)) {
							childList = itemEle
									.getElementsByTagName("WSName");
							if ((null != childList)
									&& (0 != childList.getLength())) {
								Element wsNameEle = (Element) childList
										.item(0);
								textNode = wsNameEle.getFirstChild();
								if (null != textNode) {
									wsName = textNode.getNodeValue();
								}
								if (!wsName.equalsIgnoreCase(vWSName)) {
									childList = itemEle
											.getElementsByTagName("RoleName");
									if ((null != childList)
											&& (0 != childList.getLength())) {
										Element roleNameEle = (Element) childList
												.item(0);
										textNode = roleNameEle
												.getFirstChild();
										if (null != textNode) {
											roleName = textNode
													.getNodeValue();

										}
										if (roleName
												.equalsIgnoreCase(vRoleName)) {
											vUserID = ((Integer) newVect
													.elementAt(0))
													.intValue();
											vWSARName = (String) newVect
													.elementAt(1);
											vWSName = (String) newVect
													.elementAt(2);
											vRoleName = (String) newVect
													.elementAt(3);

											Element newEle = userDoc
													.createElement("Item");
											Element tmpEle = userDoc
													.createElement("UserID");
											newEle.appendChild(tmpEle);
											textNode = userDoc
													.createTextNode(String
															.valueOf(vUserID));
											tmpEle.appendChild(textNode);
											tmpEle = userDoc
													.createElement("WSARName");
											newEle.appendChild(tmpEle);
											textNode = userDoc
													.createTextNode(vWSARName);
											tmpEle.appendChild(textNode);
											tmpEle = userDoc
													.createElement("WSName");
											newEle.appendChild(tmpEle);
											textNode = userDoc
													.createTextNode(vWSName);
											tmpEle.appendChild(textNode);
											tmpEle = userDoc
													.createElement("RoleName");
											newEle.appendChild(tmpEle);
											textNode = userDoc
													.createTextNode(vRoleName);
											tmpEle.appendChild(textNode);
											// The Item is rebuilt from scratch rather than edited
											// in place. Any other children it had are dropped.
											userDoc.replaceChild(newEle,
													itemEle);

											// A failed write is only printed, so the in-memory DOM
											// and the file can then disagree.
											try {
												FileOutputStream fout = new FileOutputStream(
														mFilePath);
												fout
														.write(DOMWriter
																.nodeToString(
																		userDoc)
																.getBytes());
												fout.close();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return;
	}

	/**
	 * Add Values into tables
	 * 
	 * @param vUserID
	 * @param vWSARName
	 * @param vWSName
	 * @param vRoleName
	 * @throws Exception
	 */
	private void addItem(int vUserID, String vWSARName, String vWSName,
			String vRoleName) throws Exception {
		if (useDataBase) {
			try {
				if (conn == null) {
					conn = this.getConnection();
				}
				// The VALUES list has no column names, so it relies on the table's column order
				// being userid, wsarname, wsname, rolename.
				String strSQL = "Insert Into " + JDBC_Database
						+ " Values (?,?,?,?)";
				PreparedStatement stmt = conn.prepareStatement(strSQL,
						ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				stmt.setInt(1, vUserID);
				stmt.setString(2, vWSARName);
				stmt.setString(3, vWSName);
				stmt.setString(4, vRoleName);

				// Zero inserted rows is turned into an exception and rethrown, so the XML step is
				// skipped.
				if (stmt.executeUpdate() == 0) {
					Exception e = new Exception("Not Added.");
					throw e;
				}
				stmt.close();
				// The database holds the assignments; there is no XML document to update.
				return;
			} catch (Exception e) {

				log.debug(e);
				log.info(Message
						.getMessage("The Error occurs when Server is operating RBAC Database..."));
				throw e;
			}
		}

		Node textNode = null;
		Element itemEle = null;
		int userID = -1;
		String wsarName = null;
		String wsName = null;
		String roleName = null;

		// Nothing to do if the assignment already exists
		NodeList tmpList = userDoc.getElementsByTagName("Item");
		for (int i = 0; i < tmpList.getLength(); i++) {
			itemEle = (Element) tmpList.item(i);
			NodeList childList = itemEle.getElementsByTagName("UserID");
			if ((null != childList) && (0 != childList.getLength())) {
				Element userIDEle = (Element) childList.item(0);
				textNode = userIDEle.getFirstChild();
				if (null != textNode) {
					userID = Integer.parseInt(textNode.getNodeValue());
				}
				if (userID == vUserID) {
					childList = itemEle.getElementsByTagName("WSARName");
					if ((null != childList) && (0 != childList.getLength())) {
						Element wsarNameEle = (Element) childList.item(0);
						textNode = wsarNameEle.getFirstChild();
						if (null != textNode) {
							wsarName = textNode.getNodeValue();
						}
						// wsarName keeps its previous value when the element is empty. If no
						// earlier value exists, this throws NullPointerException.
						if (wsarName.equalsIgnoreCase(vWSARName)) {
							childList = itemEle
									.getElementsByTagName("WSName");
							if ((null != childList)
									&& (0 != childList.getLength())) {
								Element wsNameEle = (Element) childList
										.item(0);
								textNode = wsNameEle.getFirstChild();
								if (null != textNode) {
									wsName = textNode.getNodeValue();
								}
								if (wsName.equalsIgnoreCase(vWSName)) {
									childList = itemEle
											.getElementsByTagName("RoleName");
									if ((null != childList)
											&& (0 != childList.getLength())) {
										Element roleNameEle = (Element) childList
												.item(0);
										textNode = roleNameEle
												.getFirstChild();
										if (null != textNode) {
											roleName = textNode
													.getNodeValue();
										}
										if (roleName
												.equalsIgnoreCase(vRoleName)) {
											// Returning here also skips the file rewrite, so a
											// duplicate leaves the file untouched.
											return;
										}
									}
								}
							}
						}
					}
				}
			}
		}

		Element newEle = userDoc.createElement("Item");
		Element tmpEle = userDoc.createElement("UserID");
		newEle.appendChild(tmpEle);
		textNode = userDoc.createTextNode(String.valueOf(vUserID));
		tmpEle.appendChild(textNode);
		tmpEle = userDoc.createElement("WSARName");
		newEle.appendChild(tmpEle);
		textNode = userDoc.createTextNode(vWSARName);
		tmpEle.appendChild(textNode);
		tmpEle = userDoc.createElement("WSName");
		newEle.appendChild(tmpEle);
		textNode = userDoc.createTextNode(vWSName);
		tmpEle.appendChild(textNode);
		tmpEle = userDoc.createElement("RoleName");
		newEle.appendChild(tmpEle);
		textNode = userDoc.createTextNode(vRoleName);
		tmpEle.appendChild(textNode);
		// The new Item goes under the document's first child, which must be the root element
		// holding the Items.
		userDoc.getFirstChild().appendChild(newEle);

		try {
			// The whole document is rewritten. A write failure is printed, not thrown, so the
			// caller sees success while the file keeps the old content.
			FileOutputStream fout = new FileOutputStream(mFilePath);
			fout.write(DOMWriter.nodeToString(userDoc).getBytes());
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delete a row from the table
	 * 
	 * @param vUserID
	 * @param vWSARName
	 * @param vWSName
	 * @param vRoleName
	 */
	private void delItem(int vUserID, String vWSARName, String vWSName,
			String vRoleName) throws Exception {
		if (useDataBase) {
			try {
				if (conn == null) {
					conn = this.getConnection();
				}
				String strSQL = "DELETE FROM " + JDBC_Database + " WHERE "
						+ this.ITEM_USERID + "=? And " + ITEM_WSARNAME
						+ "=? And " + ITEM_WSNAME + "=? And "
						+ ITEM_ROLENAME + "=?";
				PreparedStatement stmt = conn.prepareStatement(strSQL,
						ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				stmt.setInt(1, vUserID);
				stmt.setString(2, vWSARName);
				stmt.setString(3, vWSName);
				stmt.setString(4, vRoleName);
				// Deleting a row that does not exist raises "Not Deleted." and skips the XML step.
				if (stmt.executeUpdate() == 0) {
					Exception e = new Exception("Not Deleted.");
					throw e;
				}
				stmt.close();
				// The database holds the assignments; there is no XML document to update.
				return;
			} catch (Exception e) {
				log.debug(e);
				log.info(Message
						.getMessage("The Error occurs when Server is operating RBAC Database..."));
				throw e;
			}
		}

		Node textNode = null;
		Element itemEle = null;
		int userID = -1;
		String wsarName = null;
		String wsName = null;
		String roleName = null;
		// This tracks whether anything was removed, so the file is rewritten only when it changed.
		boolean modified = false;

		NodeList tmpList = userDoc.getElementsByTagName("Item");
		for (int i = 0; i < tmpList.getLength(); i++) {
			itemEle = (Element) tmpList.item(i);
			NodeList childList = itemEle.getElementsByTagName("UserID");
			if ((null != childList) && (0 != childList.getLength())) {
				Element userIDEle = (Element) childList.item(0);
				textNode = userIDEle.getFirstChild();
				if (null != textNode) {
					userID = Integer.parseInt(textNode.getNodeValue());
				}
				if (userID == vUserID) {
					childList = itemEle.getElementsByTagName("WSARName");
					if ((null != childList) && (0 != childList.getLength())) {
						Element wsarNameEle = (Element) childList.item(0);
						textNode = wsarNameEle.getFirstChild();
						if (null != textNode) {
							wsarName = textNode.getNodeValue();
						}
						if (wsarName.equalsIgnoreCase(vWSARName)) {
							childList = itemEle
									.getElementsByTagName("WSName");
							if ((null != childList)
									&& (0 != childList.getLength())) {
								Element wsNameEle = (Element) childList
										.item(0);
								textNode = wsNameEle.getFirstChild();
								if (null != textNode) {
									wsName = textNode.getNodeValue();
								}
								if (wsName.equalsIgnoreCase(vWSName)) {
									childList = itemEle
											.getElementsByTagName("RoleName");
									if ((null != childList)
											&& (0 != childList.getLength())) {
										Element roleNameEle = (Element) childList
												.item(0);
										textNode = roleNameEle
												.getFirstChild();
										if (null != textNode) {
											roleName = textNode
													.getNodeValue();
										}
										// Every matching Item is a candidate for removal, not just
										// the first one.
										if (roleName
												.equalsIgnoreCase(vRoleName)) {
											userDoc.getFirstChild()
													.removeChild(itemEle);
											modified = true;
										}
									}
								}
							}
						}
					}
				}
			}
		}

		if (modified) {
			try {
				FileOutputStream fout = new FileOutputStream(mFilePath);
				fout.write(DOMWriter.nodeToString(userDoc).getBytes());
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Description:Establish Connections with DataBase
	 * 
	 * @return The Connection to Database with which we will operate the
	 *         Database.
	 * @exception ClassNotFoundException
	 *                JDBC driver not found
	 * @exception SQLException
	 *                Connecting Database Failed
	 */
	private Connection getConnection() throws ClassNotFoundException,
			SQLException {
		Connection conn = null;
		// Loading the class lets the driver register itself with DriverManager before the
		// connection is requested.
		Class.forName(JDBC_Driver);
		conn = DriverManager.getConnection(JDBC_URL, JDBC_Username,
				JDBC_Password);
		return conn;
	}

	/**
	 * Close Database
	 */
	public void close() {
		try {
			if (conn != null) {
				conn.close();
				// Clearing the field lets the later "conn == null" checks reopen the connection on
				// next use.
				conn = null;
			}
		} catch (Exception e) {
			log.debug(e);
		}
	}

	// ------------Utility functions for parsing list
	// -----------------------------------
	/**
	 * @param vrole
	 * @return roleVector<WSARName,ServiceName,RoleName>
	 */
	public static Vector parseRole(String vrole) {
		// The role is split at the first two dots only, and the remainder forms the third element.
		// For example, "ar.ws.reader.x" gives ["ar","ws","reader.x"].
		Vector rolename = new Vector();
		// A null vrole throws NullPointerException here.
		char[] chars = vrole.toCharArray();
		int start = 0;
		int number = 0;

		for (int i = 0; i < chars.length; i++) {
			if (chars[i] != '.')
				continue;
			rolename.addElement(String.copyValueOf(chars, start, i - start));
			start = i + 1;
			number += 1;
			// Stopping after two dots keeps any further dots inside the role name.
			if (number == 2)
				break;
		}
		// The tail is always added. With no dot, the result has one element: "ar" gives ["ar"].
		// With a trailing dot, the last element is empty: "ar.ws." gives ["ar","ws",""].
		rolename.addElement(String.copyValueOf(chars, start, chars.length
				- start));
		return rolename;
	}

}
