/*
 * Stores user accounts and named per-user properties, such as a password and a DN, either in a
 * JDBC database or in an XML file. Which store is used is fixed by the constructor that runs, and
 * the useDataBase flag then sends every public method down one of two branches. The database
 * branch works on two tables, UserInfo (UserID, UserName) and UserProperty (UserID, PropertyName,
 * PropertyValue), through a shared connection that is reopened when needed and the helpers
 * getLocalIDbySql and updateDBbySql. The file branch keeps the parsed document in memory, walks
 * the Item children of the first UserInfo or UserProperty element, and after each change rewrites
 * the whole file from that document. ID 0 is reserved for the guest and -1 marks a failure or an
 * absent user.
 */
package org.beltavex.soap.server.secmanager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.beltavex.xdsec.util.DOMWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserManager {
	private static Log log = LogFactory.getLog(UserManager.class.getName());

	/**
	 * The guest needs no stored record: getUserName and getUserID answer for it from these
	 * constants, and the database form of getAllUserIDs always puts ID 0 first.
	 */
	public static final String GUEST_USERNAME = "guest";
	public static final int GUEST_USERID = 0;

	/**
	 * Sentinel for no user, returned by lookups, by createUser when a name is taken, and by most
	 * database lookups on error; the file branch of createUser also uses it as the starting value
	 * of its maximum-ID scan.
	 */
	public static final int INVALID_USERID = -1;

    /**
     * Connection settings are kept so that getConnection can open a new link whenever conn is
     * null, including after close().
     */
    private String JDBC_Driver;
    private String JDBC_URL;
    private String JDBC_Username;
    private String JDBC_Password;
    
    /**
     * Shared by every database-branch method; each one checks for null and reconnects first, so
     * close() ends the current link without disabling the object.
     */
    Connection conn=null;
    
    /**
     * In-memory copy of the user file. All file-branch reads use it, and every writer serializes
     * the whole document back to mFilePath, so edits made to the file elsewhere after construction
     * are not seen and are replaced on the next write.
     */
    Document userDoc=null;
    String mFilePath=null;
    
    //Determine whether to use the database
    private boolean useDataBase=false;

    /**
     * Connects at once, so a wrong driver class name, URL or credentials surfaces here as the
     * constructor's exception rather than on a later call.
     */
    public UserManager(String driver, String url,
       String username, String password) throws Exception {
       	
		JDBC_Driver=driver;
		JDBC_URL=url;
    	JDBC_Username=username;
	    JDBC_Password=password;
    	
    	conn=getConnection();
    	
    	useDataBase=true;
    }
	
	/**
	 * Parses the whole file into userDoc up front, and a missing or malformed file makes
	 * construction throw. The path is kept because every later write replaces this same file.
	 */
	public UserManager(String filePath) throws Exception {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
    	DocumentBuilder docBuilder=documentBuilderFactory.newDocumentBuilder();
    	userDoc=docBuilder.parse(new FileInputStream(filePath));
    	
    	useDataBase=false;
    	mFilePath=filePath;
	}
	
	/**
	 * Releases the database connection through close() when the object is collected; in file mode
	 * conn stays null and close() does nothing.
	 */
	protected void finalize() throws Throwable
	{
		close();
	}
	
	/**
	 * Returns the stored name for an ID, or null when no record matches or the query fails; the
	 * guest ID is answered from the constant without touching the store.
	 */
	public String getUserName(int userID){
		//Guest is special
		if(userID==GUEST_USERID) {
			return GUEST_USERNAME;
		}
		
		if(useDataBase){
			String userName=null;

			try {
				if (conn == null) {
					conn = getConnection();
				}
				Statement st = conn.createStatement();
				// The numeric ID is concatenated straight into the SQL text, and only the first
				// matching row is read.
				String strSql = "select * from UserInfo where UserID="
						+ userID;
				ResultSet rs = st.executeQuery(strSql);
				if (rs.next()) {
					userName = rs.getString("UserName");
					rs.close();
					st.close();
				}
				return userName;
			} catch (Exception e) {
				// A failed query is logged at debug level only, and the caller sees the same null
				// as for an unknown ID.
				log.debug(e);
				return null;
			}
		}else{
			Node textNode=null;
			String userIDValue=null;
			
			// File layout assumed by every file branch: a UserInfo element whose Item children
			// each hold a UserID and a UserName element, each with one text child.
			// getElementsByTagName searches all descendants, and item(0) takes the first UserInfo
			// found.
			NodeList tmpList=userDoc.getElementsByTagName("UserInfo");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList userIDList=itemEle.getElementsByTagName("UserID");
				if(null==userIDList||0==userIDList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)userIDList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=textNode.getNodeValue();
					}
					// IDs are compared as numbers, so the text 007 matches ID 7; the first
					// matching item with non-empty UserName text supplies the result.
					if(userID == Integer.parseInt(userIDValue)){
						NodeList userNameList=itemEle.getElementsByTagName("UserName");
						if(null==userNameList||0==userNameList.getLength()){
							//Nothing
						}else{
							Element userNameEle=(Element)userNameList.item(0);
							textNode=userNameEle.getFirstChild();
							if(null!=textNode){
								return textNode.getNodeValue();//The UserName do have a value
							}
						}
					}
				}
			}
			
			return null;
		}
	}
	
	/**
	 * Returns the user's ID when the name exists and its PassWord property equals the given text
	 * exactly, otherwise INVALID_USERID. The name lookup runs first so that the password check is
	 * limited to that one ID.
	 */
	public int verifyPassword(String userName, String passWord){
		if(useDataBase){
			String strSql="select UserID from UserInfo where UserName=?";
			int localID=getLocalIDbySql(strSql, userName);
			if(localID==INVALID_USERID){
				return INVALID_USERID;
			}
			// The ID found above goes into the SQL text and the password is bound as the only
			// parameter; a row comes back only if both match, and getLocalIDbySql returns
			// INVALID_USERID otherwise.
			strSql="select UserID from UserProperty where UserID="+localID+" and PropertyName='PassWord' and PropertyValue=?";
			localID=getLocalIDbySql(strSql, passWord);
			return localID;
		}else{
			// getUserID maps guest in any letter case to ID 0, so the guest passes here only if a
			// PassWord item with UserID 0 exists in the file.
			int localID=getUserID(userName);
			if(localID==INVALID_USERID){
				return INVALID_USERID;
			}
			Node textNode=null;
			String userIDValue=null;
			String propertyNameValue=null;
			String passwordValue=null;
			
			// UserProperty items hold UserID, PropertyName and PropertyValue children. Here the
			// property name is matched ignoring case, but the password must match exactly, and the
			// first item that satisfies both returns the ID.
			NodeList tmpList=userDoc.getElementsByTagName("UserProperty");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=textNode.getNodeValue();
					}
					if(localID == Integer.parseInt(userIDValue)){
						childList=itemEle.getElementsByTagName("PropertyName");
						if(null==childList||0==childList.getLength()){
							//Nothing
						}else{
							Element userIDEle1=(Element)childList.item(0);
							textNode=userIDEle1.getFirstChild();
							if(null!=textNode){
								propertyNameValue=textNode.getNodeValue();
							}
							if(propertyNameValue.equalsIgnoreCase("PassWord")){
								childList=itemEle.getElementsByTagName("PropertyValue");
								if(null==childList||0==childList.getLength()){
									//Nothing
								}else{
									Element userIDEle2=(Element)childList.item(0);
									textNode=userIDEle2.getFirstChild();
									if(null!=textNode){
										passwordValue=textNode.getNodeValue();
									}
									if(passwordValue.equals(passWord)){
										return localID;
									}
								}
							}
						}
					}
				}
			}
			
			return INVALID_USERID;
		}
	}

	/**
	 * Maps a DN back to a user ID; null or empty input returns INVALID_USERID before any lookup is
	 * made.
	 */
	public int getIDbyDN(String DN) {
		if(null==DN||DN.equals("")) {
			return INVALID_USERID;
		}
		
		int localID=INVALID_USERID;
    	if(useDataBase){
    		// In the database the DN must equal the stored value under the database's own
    		// comparison rules, and the first row returned wins.
    		String strSql="select UserID from UserProperty where PropertyName='DN' and PropertyValue=?";
    		localID=getLocalIDbySql(strSql, DN);
    		return localID;
    	}else{
    		Node textNode=null;
    		String propertyValue=null;
    		String propertyNameValue=null;
    		
    		NodeList tmpList=userDoc.getElementsByTagName("UserProperty");
    		Element tmpNode=(Element)tmpList.item(0);
    		tmpList=tmpNode.getElementsByTagName("Item");
    		
    		// Both the property name and the DN are compared ignoring case here, and the loop does
    		// not stop at a hit, so the last matching item in document order supplies the ID.
    		// Example: DN items for IDs 3 and 5 carrying the same DN return 5.
    		for(int i=0;i<tmpList.getLength();i++){
    			Element itemEle=(Element)tmpList.item(i);
    			NodeList childList=itemEle.getElementsByTagName("PropertyName");
    			if(null==childList||0==childList.getLength()){
    				//Nothing
    			}else{
    				Element userIDEle=(Element)childList.item(0);
    				textNode=userIDEle.getFirstChild();
    				if(null!=textNode){
    					propertyNameValue=textNode.getNodeValue();
    				}
    				if(propertyNameValue.equalsIgnoreCase("DN")){
    					childList=itemEle.getElementsByTagName("PropertyValue");
    					if(null==childList||0==childList.getLength()){
    						//Nothing
    					}else{
    						Element userIDEle1=(Element)childList.item(0);
    						textNode=userIDEle1.getFirstChild();
    						if(null!=textNode){
    							propertyValue=textNode.getNodeValue();
    						}
    						if(propertyValue.equalsIgnoreCase(DN)){
    							childList=itemEle.getElementsByTagName("UserID");
    							if(null==childList||0==childList.getLength()){
    								//Nothing
    							}else{
    								Element userIDEle2=(Element)childList.item(0);
    								textNode=userIDEle2.getFirstChild();
    								if(null!=textNode){
    									localID=Integer.parseInt(textNode.getNodeValue());
    								}
    							}
    						}
    					}
    				}
    			}    			
    		}
    		
    		return localID;
    	}
	}
	
	/**
	 * Returns the DN value stored for an ID, or null when there is none or the query fails.
	 */
	public String getDNbyID(int userID){
		String propertyValue=null;
		if(useDataBase){
			try {
				if (conn == null) {
					conn = getConnection();
				}
				Statement st = conn.createStatement();
				String strSql = "select * from UserProperty where UserID="
						+ userID + " and PropertyName='DN'";
				ResultSet rs = st.executeQuery(strSql);
				if (rs.next()) {
					// Only the first DN row is read; any further rows for the same ID are ignored.
					propertyValue = rs.getString("PropertyValue");
					rs.close();
					st.close();
				}
				return propertyValue;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}else{
			Node textNode=null;
			String userIDValue=null;
			String propertyNameValue=null;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserProperty");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			// The scan keeps going after a match, so if the file has several DN items for the same
			// ID, the last one is returned.
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=textNode.getNodeValue();
					}
					if(userID == Integer.parseInt(userIDValue)){
						childList=itemEle.getElementsByTagName("PropertyName");
						if(null==childList||0==childList.getLength()){
							//Nothing
						}else{
							Element userIDEle1=(Element)childList.item(0);
							textNode=userIDEle1.getFirstChild();
							if(null!=textNode){
								propertyNameValue=textNode.getNodeValue();
							}
							if(propertyNameValue.equalsIgnoreCase("DN")){
								childList=itemEle.getElementsByTagName("PropertyValue");
								if(null==childList||0==childList.getLength()){
									//Nothing
								}else{
									Element userIDEle2=(Element)childList.item(0);
									textNode=userIDEle2.getFirstChild();
									if(null!=textNode){
										propertyValue=textNode.getNodeValue();
									}
								}
							}
						}
					}					
				}
			}
			
			return propertyValue;
		}
	}
	
	/**
	 * Adds a user and returns the new ID, or INVALID_USERID when the name is already present or a
	 * database error occurs.
	 */
	public int createUser(String userName) {
		int newID=INVALID_USERID;
		
		if (useDataBase) {
			int result=0;
			int total=0;
			try {
				if(conn==null) {conn = getConnection();}
				Statement st = conn.createStatement();
				// Counts the rows that already hold this name; any count above zero means the name
				// is taken, and the method returns without inserting.
				String strSql = "select *  from UserInfo where UserName=?";
				PreparedStatement ps = conn.prepareStatement(strSql);
				ps.setString(1, userName);
				
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					total++;
				}
				ps.close();
				if(total==0){
					// An empty table gives SQL NULL for the maximum, which getInt reads as 0, so
					// the first user receives ID 1; with a current maximum of 7 the new user gets
					// 8.
					strSql = "select max(UserID) as MaxLocalID from UserInfo";
					rs=st.executeQuery(strSql);
					if(rs.next()){
						newID=rs.getInt("MaxLocalID");
					}
					rs.close();
					
					newID++;
					strSql="insert into UserInfo (UserID,UserName) values("+newID+",?)";
					ps=conn.prepareStatement(strSql);
					ps.setString(1, userName);
					// newID is returned once this insert runs without an exception.
					result=ps.executeUpdate();
					ps.close();
					st.close();
				}else{
					return newID;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return INVALID_USERID;
			}
			return newID;
		}else{
			int maxID=INVALID_USERID;
			Node textNode=null;
			String userIDValue=null;
			String userNameValue=null;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserInfo");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			// One pass both tracks the largest UserID and looks for the name. A case-sensitive
			// name match returns at once, with newID still INVALID_USERID.
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=textNode.getNodeValue();
					}
					if(maxID < Integer.parseInt(userIDValue)){
						maxID=Integer.parseInt(userIDValue);
					}
					
					childList=itemEle.getElementsByTagName("UserName");
					if(null==childList||0==childList.getLength()){
					//Nothing
					}else{
						Element userIDEle1=(Element)childList.item(0);
						textNode=userIDEle1.getFirstChild();
						if(null!=textNode){
							userNameValue=textNode.getNodeValue();
						}
						if(userNameValue.equals(userName)){
							return newID;
						}
					}
				}
			}
			
			// maxID started at -1, so a file with no items yields ID 0, and existing IDs 2 and 5
			// yield 6.
			maxID++;
			newID=maxID;
			
			Node textNode1=userDoc.createTextNode("\n");
			// The new Item with UserID and UserName children is attached under the UserInfo
			// element taken before the scan.
			Element newEle=userDoc.createElement("Item");
			tmpNode.appendChild(textNode1);
			tmpNode.appendChild(newEle);
			tmpNode.appendChild(textNode1);
			Element tmpEle=userDoc.createElement("UserID");
			tmpNode.appendChild(textNode1);
			newEle.appendChild(tmpEle);
			tmpNode.appendChild(textNode1);
			textNode=userDoc.createTextNode(String.valueOf(maxID));
			tmpEle.appendChild(textNode);
			
			
			tmpEle=userDoc.createElement("UserName");
			tmpNode.appendChild(textNode1);
			newEle.appendChild(tmpEle);
			tmpNode.appendChild(textNode1);
			textNode=userDoc.createTextNode(userName);
			tmpEle.appendChild(textNode);
			
			// The entire document is rewritten, and DOMWriter's output is turned into bytes with
			// the platform default charset. A write failure is only printed, and the new ID is
			// still returned even though the file may not hold it.
			try{
				FileOutputStream fout = new FileOutputStream(mFilePath);
				fout.write(DOMWriter.nodeToString(userDoc).getBytes());
				fout.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return newID;
		}
	}
	    
	/**
	 * Sets a property by updating it when possible. modifyProperty runs first and its success ends
	 * the call; a new entry is only considered when it changed nothing.
	 */
	public boolean setProperty(int userID, String propertyName,
			String propertyValue) {
		if(modifyProperty(userID,propertyName,propertyValue)){
			return true;
		}
		
		if (useDataBase) {
			boolean bUserFound = false;
			int total=0;
			
			try {
				if(conn==null) {conn = getConnection();}
				// Counts the rows for this ID and property name, and a new row is inserted only
				// when there are none. An existing row that modifyProperty did not report as
				// changed therefore leads to false rather than a second row.
				String strSql = "select * from UserProperty where UserID="+userID+" and PropertyName=?";
				PreparedStatement st = conn.prepareStatement(strSql);
				st.setString(1, propertyName);
				ResultSet rs = st.executeQuery();
				while (rs.next()) {
					total++;
				}
				rs.close();
				st.close();				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			if(total==0){
				String strSql="insert into UserProperty (UserID,PropertyName,PropertyValue) values ("+userID+",?,?)";
				if(updateDBbySql(strSql, propertyName, propertyValue)){
					return true;
				}else{
					return false;
				}
			}
			
			return false;
		}
		else{
			int maxID=INVALID_USERID;
			Node textNode=null;
			String userIDValue=null;
			String propertyNameValue=null;
			String propertyValueValue=null;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserProperty");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			// Looks for an item with the same ID, the same property name compared
			// case-sensitively, and the same value. Finding one returns false without writing.
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=textNode.getNodeValue();
					}
					if(userID == Integer.parseInt(userIDValue)){
						childList=itemEle.getElementsByTagName("PropertyName");
						if(null==childList||0==childList.getLength()){
							//Nothing
						}else{
							Element userIDEle1=(Element)childList.item(0);
							textNode=userIDEle1.getFirstChild();
							if(null!=textNode){
								propertyNameValue=textNode.getNodeValue();
							}
							if(propertyNameValue.equals(propertyName)){
								childList=itemEle.getElementsByTagName("PropertyValue");
								if(null==childList||0==childList.getLength()){
									//Nothing
								}else{
									Element userIDEle2=(Element)childList.item(0);
									textNode=userIDEle2.getFirstChild();
									if(null!=textNode){
										propertyValueValue=textNode.getNodeValue();
									}
									if(propertyValueValue.equals(propertyValue)){
										return false;
									}
								}
							}
						}
					}
				}
			}
			
			// Appends the new Item with UserID, PropertyName and PropertyValue children to the
			// UserProperty element, then saves. A failed save returns false but leaves the item in
			// the in-memory document.
			Element newEle=userDoc.createElement("Item");
			tmpNode.appendChild(newEle);
			Element tmpEle=userDoc.createElement("UserID");
			newEle.appendChild(tmpEle);
			textNode=userDoc.createTextNode(String.valueOf(userID));
			tmpEle.appendChild(textNode);
			
			tmpEle=userDoc.createElement("PropertyName");
			newEle.appendChild(tmpEle);
			textNode=userDoc.createTextNode(propertyName);
			tmpEle.appendChild(textNode);
			tmpEle=userDoc.createElement("PropertyValue");
			newEle.appendChild(tmpEle);
			textNode=userDoc.createTextNode(propertyValue);
			tmpEle.appendChild(textNode);
			
			try {
				FileOutputStream fout = new FileOutputStream(mFilePath);
				fout.write(DOMWriter.nodeToString(userDoc).getBytes());
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			return true;
		}
	}
	
	/**
	 * Removes a user's name record and all of that user's properties.
	 */
	public boolean deleteLocalUser(int userID){
		if (useDataBase) {
			String strSql="delete from UserInfo where UserID="+userID;
			// The property delete runs only if the UserInfo delete affected a row, and a zero
			// count from either counts as failure. A user with no property rows therefore gets
			// false even though the name row is already gone.
			if(updateDBbySql(strSql)){
				String strSql1="delete from UserProperty where UserID="+userID;
				if(updateDBbySql(strSql1)){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			Node textNode=null;
			String userIDValue=null;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserInfo");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=textNode.getNodeValue();
					}
					if(userID == Integer.parseInt(userIDValue)){
						tmpNode.removeChild(itemEle);
					}
				}
			}
			
			// The second pass removes every UserProperty item carrying this ID, whatever its
			// property name.
			tmpList=userDoc.getElementsByTagName("UserProperty");
			tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=textNode.getNodeValue();
					}
					if(userID == Integer.parseInt(userIDValue)){
						tmpNode.removeChild(itemEle);
						//The item list is live: the next item has moved into this slot
						i--;
					}
				}
			}
			
			// The file is rewritten, and true returned, even when no item carried the ID.
			try {
				FileOutputStream fout = new FileOutputStream(mFilePath);
				fout.write(DOMWriter.nodeToString(userDoc).getBytes());
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			return true;
		}
	}
	
	/**
	 * Clears rather than deletes: the user's name and PassWord value become empty while the rows
	 * or items themselves stay, keeping the ID in place.
	 */
	public boolean delPassword(int userID){
		if (useDataBase) {
			// The UserName update must change a row before the PassWord update runs. If the user
			// has no PassWord row, the second update counts zero and false is returned after the
			// name has already been blanked.
			String strSql="update UserInfo set UserName='' where UserID="+userID;
			if(updateDBbySql(strSql)){
				strSql="update UserProperty set PropertyValue='' where UserID="+userID+" and PropertyName='PassWord'";
				if(updateDBbySql(strSql)){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			Node textNode=null;
			String userIDValue=null;
			String propertyNameValue=null;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserInfo");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=textNode.getNodeValue();
					}
					if(userID == Integer.parseInt(userIDValue)){
						childList=itemEle.getElementsByTagName("UserName");
						if(null==childList||0==childList.getLength()){
							//Nothing
						}else{
							Element userNameEle=(Element)childList.item(0);
							textNode=userNameEle.getFirstChild();
							if(null!=textNode){
								// Removing the text child leaves an empty UserName element in
								// place for the item.
								userNameEle.removeChild(textNode);
							}
						}
					}
				}
			}
			
			tmpList=userDoc.getElementsByTagName("UserProperty");
			tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=textNode.getNodeValue();
					}
					if(userID == Integer.parseInt(userIDValue)){
						childList=itemEle.getElementsByTagName("PropertyName");
						if(null==childList||0==childList.getLength()){
							//Nothing
						}else{
							Element propNameEle=(Element)childList.item(0);
							textNode=propNameEle.getFirstChild();
							if(null!=textNode){
								propertyNameValue=textNode.getNodeValue();
							}
							// PassWord is matched ignoring case, and every matching item for the
							// ID is cleared, not only the first.
							if(propertyNameValue.equalsIgnoreCase("PassWord")){
								childList=itemEle.getElementsByTagName("PropertyValue");
								if(null==childList||0==childList.getLength()){
									//Nothing
								}else{
									Element propValueEle=(Element)childList.item(0);
									textNode=propValueEle.getFirstChild();
									if(null!=textNode){
										propValueEle.removeChild(textNode);
									}
								}
							}
						}
					}
				}
			}
			
			try {
				FileOutputStream fout = new FileOutputStream(mFilePath);
				fout.write(DOMWriter.nodeToString(userDoc).getBytes());
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			return true;
		}
	}
	
	/**
	 * Empties the value of the user's DN entry but keeps the entry. In the database, a user
	 * without a DN row gets false because no row changes.
	 */
	public boolean delDN(int userID){
		if (useDataBase) {
			String strSql="update UserProperty set PropertyValue='' where UserID="+userID+" and PropertyName='DN'";
			if(updateDBbySql(strSql)){
				return true;
			}else{
				return false;
			}
		}else{
			Node textNode=null;
			String userIDValue=null;
			String propertyNameValue=null;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserProperty");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=textNode.getNodeValue();
					}
					if(userID == Integer.parseInt(userIDValue)){
						childList=itemEle.getElementsByTagName("PropertyName");
						if(null==childList||0==childList.getLength()){
							//Nothing
						}else{
							Element propNameEle=(Element)childList.item(0);
							textNode=propNameEle.getFirstChild();
							if(null!=textNode){
								propertyNameValue=textNode.getNodeValue();
							}
							// Every DN item for the ID is emptied; the file is written and true
							// returned even when none matched.
							if(propertyNameValue.equalsIgnoreCase("DN")){
								childList=itemEle.getElementsByTagName("PropertyValue");
								if(null==childList||0==childList.getLength()){
									//Nothing
								}else{
									Element propValueEle=(Element)childList.item(0);
									textNode=propValueEle.getFirstChild();
									if(null!=textNode){
										propValueEle.removeChild(textNode);
									}
								}
							}
						}
					}
				}
			}
			
			try {
				FileOutputStream fout = new FileOutputStream(mFilePath);
				fout.write(DOMWriter.nodeToString(userDoc).getBytes());
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			return true;
		}	
	}
	
	/**
	 * Deletes every entry of the named property for one user; in the database, false also covers
	 * the case where no such row existed.
	 */
	public boolean deleteUserProperty(int userID, String userProperty) {
		if (useDataBase) {
			String strSql="delete from UserProperty where UserID="+userID+" and PropertyName=?";
			if(updateDBbySql(strSql, userProperty)){
				return true;
			}else{
				return false;
			}
		}else{
			Node textNode=null;
			String userIDValue=null;
			String propertyNameValue=null;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserProperty");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=textNode.getNodeValue();
					}
					if(userID == Integer.parseInt(userIDValue)){
						childList=itemEle.getElementsByTagName("PropertyName");
						if(null==childList||0==childList.getLength()){
							//Nothing
						}else{
							Element propNameEle=(Element)childList.item(0);
							textNode=propNameEle.getFirstChild();
							if(null!=textNode){
								propertyNameValue=textNode.getNodeValue();
							}
							// The property name is matched ignoring case here, while the database
							// delete follows its own equality rules.
							if(propertyNameValue.equalsIgnoreCase(userProperty)){
								tmpNode.removeChild(itemEle);
							}
						}
					}
				}
			}
			
			try {
				FileOutputStream fout = new FileOutputStream(mFilePath);
				fout.write(DOMWriter.nodeToString(userDoc).getBytes());
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			return true;
		}
	}
	
	/**
	 * Replaces a user's name. In the database false means no row has this ID; in the file the
	 * write happens and true comes back even if no item matched.
	 */
	public boolean modifyUserName(int userID,String userName){
		if (useDataBase) {
			String strSql="update UserInfo set UserName=? where UserID="+userID;
			if(updateDBbySql(strSql, userName)){
				return true;
			}else{
				return false;
			}
		}else{
			Node textNode=null;
			String userIDValue=null;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserInfo");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=textNode.getNodeValue();
					}
					if(userID == Integer.parseInt(userIDValue)){
						childList=itemEle.getElementsByTagName("UserName");
						if(null==childList||0==childList.getLength()){
							//Nothing
						}else{
							Element userNameEle=(Element)childList.item(0);
							textNode=userNameEle.getFirstChild();
							// An empty UserName element has no text child, so the new text is
							// appended instead of replacing one.
							Node newNode=userDoc.createTextNode(userName);
							if(null!=textNode){
								userNameEle.replaceChild(newNode,textNode);
							}else{
								userNameEle.appendChild(newNode);
							}
						}
					}
				}
			}
			
			try {
				FileOutputStream fout = new FileOutputStream(mFilePath);
				fout.write(DOMWriter.nodeToString(userDoc).getBytes());
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			return true;
		}	
	}

	/**
	 * Updates an existing PassWord value only and never creates an entry, which is setPassword's
	 * job. In file mode the result is true whenever the save succeeds, whether or not anything
	 * matched.
	 */
	public boolean modifyPassword(int userID, String PassWord) {
		if (useDataBase) {
			String strSql="update UserProperty set PropertyValue=? where UserID="+userID+" and PropertyName='PassWord'";
			if(updateDBbySql(strSql, PassWord)){
				return true;
			}else{
				return false;
			}
		}else{
			Node textNode=null;
			String userIDValue=null;
			String propertyNameValue=null;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserProperty");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=textNode.getNodeValue();
					}
					if(userID == Integer.parseInt(userIDValue)){
						childList=itemEle.getElementsByTagName("PropertyName");
						if(null==childList||0==childList.getLength()){
							//Nothing
						}else{
							Element propNameEle=(Element)childList.item(0);
							textNode=propNameEle.getFirstChild();
							if(null!=textNode){
								propertyNameValue=textNode.getNodeValue();
							}
							if(propertyNameValue.equalsIgnoreCase("PassWord")){
								childList=itemEle.getElementsByTagName("PropertyValue");
								if(null==childList||0==childList.getLength()){
									//Nothing
								}else{
									Element propValueEle=(Element)childList.item(0);
									textNode=propValueEle.getFirstChild();
									// Every PassWord item for the ID, matched ignoring case,
									// receives the new text.
									Node newNode=userDoc.createTextNode(PassWord);
									if(null!=textNode){
										propValueEle.replaceChild(newNode,textNode);
									}else{
										propValueEle.appendChild(newNode);
									}
								}
							}
						}
					}
				}
			}
			
			try {
				FileOutputStream fout = new FileOutputStream(mFilePath);
				fout.write(DOMWriter.nodeToString(userDoc).getBytes());
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			return true;
		}
	}
	
	/**
	 * Follows the pattern of modifyPassword for the DN property: the database update reports
	 * whether a row changed, and the file branch returns true after any successful save.
	 */
	public boolean modifyDN(int userID, String DN){
		if (useDataBase) {
			String strSql="update UserProperty set PropertyValue=? where UserID="+userID+" and PropertyName='DN'";
			if(updateDBbySql(strSql, DN)){
				return true;
			}else{
				return false;
			}
		}else{
			Node textNode=null;
			String userIDValue=null;
			String propertyNameValue=null;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserProperty");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=textNode.getNodeValue();
					}
					if(userID == Integer.parseInt(userIDValue)){
						childList=itemEle.getElementsByTagName("PropertyName");
						if(null==childList||0==childList.getLength()){
							//Nothing
						}else{
							Element propNameEle=(Element)childList.item(0);
							textNode=propNameEle.getFirstChild();
							if(null!=textNode){
								propertyNameValue=textNode.getNodeValue();
							}
							if(propertyNameValue.equalsIgnoreCase("DN")){
								childList=itemEle.getElementsByTagName("PropertyValue");
								if(null==childList||0==childList.getLength()){
									//Nothing
								}else{
									Element propValueEle=(Element)childList.item(0);
									textNode=propValueEle.getFirstChild();
									Node newNode=userDoc.createTextNode(DN);
									if(null!=textNode){
										propValueEle.replaceChild(newNode,textNode);
									}else{
										propValueEle.appendChild(newNode);
									}
								}
							}
						}
					}
				}
			}
			
			try {
				FileOutputStream fout = new FileOutputStream(mFilePath);
				fout.write(DOMWriter.nodeToString(userDoc).getBytes());
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			return true;
		}
	}
	
	/**
	 * Updates every entry of the named property for one user and returns true only if something
	 * changed; setProperty relies on a false result to decide whether to insert.
	 */
	public boolean modifyProperty(int userID,String propertyName,String propertyValue){
		if (useDataBase) {
			// Parameters bind in order, so the new value fills the first placeholder and the
			// property name the second.
			String strSql="update UserProperty set PropertyValue=? where UserID="+userID+" and PropertyName=?";
			if(updateDBbySql(strSql, propertyValue, propertyName)){
				return true;
			}else{
				return false;
			}
		}else{
			Node textNode=null;
			String userIDValue=null;
			String propertyNameValue=null;
			boolean modified=false;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserProperty");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=textNode.getNodeValue();
					}
					if(userID == Integer.parseInt(userIDValue)){
						childList=itemEle.getElementsByTagName("PropertyName");
						if(null==childList||0==childList.getLength()){
							//Nothing
						}else{
							Element propNameEle=(Element)childList.item(0);
							textNode=propNameEle.getFirstChild();
							if(null!=textNode){
								propertyNameValue=textNode.getNodeValue();
							}
							// The name match ignores case and every matching item for the ID is
							// updated; the modified flag keeps the file from being rewritten when
							// nothing matched.
							if(propertyNameValue.equalsIgnoreCase(propertyName)){
								childList=itemEle.getElementsByTagName("PropertyValue");
								if(null==childList||0==childList.getLength()){
									//Nothing
								}else{
									Element propValueEle=(Element)childList.item(0);
									textNode=propValueEle.getFirstChild();
									Node newNode=userDoc.createTextNode(propertyValue);
									if(null!=textNode){
										propValueEle.replaceChild(newNode,textNode);
									}else{
										propValueEle.appendChild(newNode);
									}
									modified=true;
								}
							}
						}
					}
				}
			}
			
			if(modified){
				try {
					FileOutputStream fout = new FileOutputStream(mFilePath);
					fout.write(DOMWriter.nodeToString(userDoc).getBytes());
					fout.close();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * Notice that this is not a protected user ID getter, which can give you 
	 * a local ID (not necessarily an existing one) by simply supplying a name. 
	 * Unless you know what you are doing, you can not expect this method to be 
	 * of much help (though there are in fact a few circumstances where 
	 * it is helpful). If you want to validate and get a user's ID, 
	 * use the {@link #verifyPassword(String, String)} method
	 * @param userName
	 * @return the registered ID for this username, 
	 * INVALID_USERID if not used or illegal
	 */
	public int getUserID(String userName) {
		//Guest is special
		if(userName.equalsIgnoreCase(GUEST_USERNAME)) {return GUEST_USERID;}
		
		// Only the first row for the name is read. A failed query is logged at debug level and
		// gives INVALID_USERID, the same result as an unknown name.
		if (useDataBase) {
			int userID = INVALID_USERID;
			try {
				if(conn==null) {conn = getConnection();}
				String strSql = "select * from UserInfo where UserName=?";
				PreparedStatement st = conn.prepareStatement(strSql);
				st.setString(1, userName);
				ResultSet rs = st.executeQuery();
				if (rs.next()) {
					userID = rs.getInt("UserID");
					rs.close();
					st.close();
				}
				return userID;
			} catch (Exception e) {
				log.debug(e);
				return INVALID_USERID;
			}
		}else{
			Node textNode=null;
			String userNameValue=null;
			int userIDValue=INVALID_USERID;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserInfo");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			// Apart from the guest check above, the name comparison is case-sensitive. The scan
			// continues after a match, so if two items share a name, the later one's ID is
			// returned.
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserName");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userNameEle=(Element)childList.item(0);
					textNode=userNameEle.getFirstChild();
					if(null!=textNode){
						userNameValue=textNode.getNodeValue();
					}
					if(userName.equals(userNameValue)){
						childList=itemEle.getElementsByTagName("UserID");
						if(null==childList||0==childList.getLength()){
							//Nothing
						}else{
							Element userIDEle=(Element)childList.item(0);
							textNode=userIDEle.getFirstChild();
							if(null!=textNode){
								userIDValue=Integer.parseInt(textNode.getNodeValue());
							}
						}
					}
				}
			}
			
			return userIDValue;
		}
	}
	
	/**
	 * Returns one property value, or null when it is absent or the query fails.
	 */
	public String getProperty(int userID, String propertyName){
		if(useDataBase){
			String propertyValue = null;
			try {
				if (conn == null) {
					conn = getConnection();
				}
				// The ID is concatenated into the SQL text and the property name is bound as the
				// parameter; only the first row is read.
				String strSql = "select * from UserProperty where UserID="+ userID
				+ " and PropertyName=?";
				PreparedStatement st = conn.prepareStatement(strSql);
				st.setString(1, propertyName);
				ResultSet rs = st.executeQuery();
				if (rs.next()) {
					propertyValue = rs.getString("PropertyValue");
					rs.close();
					st.close();
				}
				return propertyValue;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
	    }else{
	    	Node textNode=null;
			int userIDValue=INVALID_USERID;
			String propNameValue=null;
			String propValueValue=null;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserProperty");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			// This scan matches the property name case-sensitively, so a value stored under
			// password is not found when asking for PassWord; the last matching item in the file
			// wins.
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=Integer.parseInt(textNode.getNodeValue());
					}
					if(userIDValue == userID){
						childList=itemEle.getElementsByTagName("PropertyName");
						if(null==childList||0==childList.getLength()){
							//Nothing
						}else{
							Element propNameEle=(Element)childList.item(0);
							textNode=propNameEle.getFirstChild();
							if(null!=textNode){
								propNameValue=textNode.getNodeValue();
							}
							if(propNameValue.equals(propertyName)){
								childList=itemEle.getElementsByTagName("PropertyValue");
								if(null==childList||0==childList.getLength()){
									//Nothing
								}else{
									Element propValueEle=(Element)childList.item(0);
									textNode=propValueEle.getFirstChild();
									if(null!=textNode){
										propValueValue=textNode.getNodeValue();
									}
								}
							}
						}
					}
				}
			}
			
			return propValueValue;
	    }	
	}
	
	/**
	 * @param userID valid local ID
	 * @return a {@link Hashtable} containing all properties 
	 * and corresponding values if the user exists, 
	 * an empty map otherwise
	 */
	public Hashtable getProperties(int userID){
		// On a query error the exception is printed and the table built so far is returned, so
		// callers cannot tell a failure from a user with fewer properties.
		Hashtable result=new Hashtable();
		if(useDataBase){
			try {
				if(conn==null) {conn = getConnection();}
				Statement st = conn.createStatement();
				String strSql="select * from UserProperty where UserID="+userID;
				ResultSet rs = st.executeQuery(strSql);
				result=new Hashtable();
				while (rs.next()) {
					String propertyName=rs.getString("PropertyName");
					String propertyValue=rs.getString("PropertyValue");
					// Hashtable refuses null keys and values, so a NULL PropertyName or
					// PropertyValue column makes put throw, which ends the loop at that row.
					result.put(propertyName, propertyValue);
				}				
				rs.close();
				st.close();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}else{
			Node textNode=null;
			int userIDValue=INVALID_USERID;
			String propNameValue=null;
			String propValueValue=null;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserProperty");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			// Each item for the ID adds one entry, and a later item with the same property name
			// overwrites the earlier one in the table.
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=Integer.parseInt(textNode.getNodeValue());
					}
					if(userIDValue == userID){
						childList=itemEle.getElementsByTagName("PropertyName");
						if(null==childList||0==childList.getLength()){
							//Nothing
						}else{
							Element propNameEle=(Element)childList.item(0);
							textNode=propNameEle.getFirstChild();
							if(null!=textNode){
								propNameValue=textNode.getNodeValue();
							}
							
							childList=itemEle.getElementsByTagName("PropertyValue");
							if(null==childList||0==childList.getLength()){
								//Nothing
							}else{
								Element propValueEle=(Element)childList.item(0);
								textNode=propValueEle.getFirstChild();
								if(null!=textNode){
									propValueValue=textNode.getNodeValue();
								}
								result.put(propNameValue,propValueValue);
							}
						}
					}
				}
			}				
		}
		
		return result;
	}
	
	/**
	 * @return local IDs of all users (including the guest when a database
	 * is used), null if a database exception occurs
	 */
	public Vector getAllUserIDs() {
		Vector result=new Vector();
		if (useDataBase) {
			// In database mode the guest ID is listed first, although the guest has no row.
			result.add(new Integer(GUEST_USERID));
			
			boolean bUserFound = false;
			
			// Rows come back sorted by UserID after the guest entry. The file branch below adds no
			// guest and keeps document order.
			String sql = "select UserID from UserInfo order by UserID";
			try {
				if (conn == null) {
					conn = getConnection();
				}				
				Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery(sql);
				while (rs.next()) {
					result.add(new Integer(rs.getInt("UserID")));
				}
				rs.close();
				st.close();
				
				return result;
			} catch (Exception e) {
				log.debug(e);
				return null;
			}
		}else{
			Node textNode=null;
			int userIDValue=INVALID_USERID;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserInfo");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=Integer.parseInt(textNode.getNodeValue());
					}
					result.add(new Integer(userIDValue));
				}
			}
			
			return result;
		}
	}
	
	/**
	 * Creates the PassWord entry only when the user has none and returns false if one already
	 * exists; modifyPassword changes an existing one.
	 */
	public boolean setPassword(int userID, String password){
		if (useDataBase) {
			boolean bUserFound = false;
			int total=0;
			
			try {
				if(conn==null) {conn = getConnection();}
				Statement st = conn.createStatement();
				String strSql = "select * from UserProperty where UserID="+userID+" and PropertyName='PassWord'";
				ResultSet rs = st.executeQuery(strSql);
				while (rs.next()) {
					total++;
				}
				rs.close();
				st.close();				
			} catch (Exception e) {
				// A failed count query in this branch returns false without printing the
				// exception.
				return false;
			}
			
			if(total==0){
				String strSql="insert into UserProperty (UserID,PropertyName,PropertyValue) values ("+userID+",'PassWord',?)";
				if(updateDBbySql(strSql, password)){
					return true;
				}else{
					return false;
				}
			}
			
			return false;
		}else{
			Node textNode=null;
			int userIDValue=INVALID_USERID;
			String propNameValue=null;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserProperty");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=Integer.parseInt(textNode.getNodeValue());
					}
					if(userIDValue == userID){
						childList=itemEle.getElementsByTagName("PropertyName");
						if(null==childList||0==childList.getLength()){
							//Nothing
						}else{
							Element propNameEle=(Element)childList.item(0);
							textNode=propNameEle.getFirstChild();
							if(null!=textNode){
								propNameValue=textNode.getNodeValue();
							}
							// Any existing PassWord item for the ID, matched ignoring case, ends
							// the call before anything is written.
							if(propNameValue.equalsIgnoreCase("PassWord")){
								return false;
							}
						}
					}
				}
			}
			
			Element newEle=userDoc.createElement("Item");
			// The new item goes at the end of the UserProperty element, and the whole file is
			// saved afterwards.
			tmpNode.appendChild(newEle);
			Element tmpEle=userDoc.createElement("UserID");
			newEle.appendChild(tmpEle);
			textNode=userDoc.createTextNode(String.valueOf(userID));
			tmpEle.appendChild(textNode);
			
			tmpEle=userDoc.createElement("PropertyName");
			newEle.appendChild(tmpEle);
			textNode=userDoc.createTextNode("PassWord");
			tmpEle.appendChild(textNode);
			tmpEle=userDoc.createElement("PropertyValue");
			newEle.appendChild(tmpEle);
			textNode=userDoc.createTextNode(password);
			tmpEle.appendChild(textNode);
			
			try {
				FileOutputStream fout = new FileOutputStream(mFilePath);
				fout.write(DOMWriter.nodeToString(userDoc).getBytes());
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			return true;
		}		
	}
	
	/**
	 * Works like setPassword but for the DN property: it inserts when the entry is missing and
	 * returns false when it is present or on error.
	 */
	public boolean setDN(int userID, String DN){
		if (useDataBase) {
			boolean bUserFound = false;
			int total=0;
			
			try {
				if(conn==null) {conn = getConnection();}
				Statement st = conn.createStatement();
				String strSql = "select * from UserProperty where UserID="+userID+" and PropertyName='DN'";
				ResultSet rs = st.executeQuery(strSql);
				while (rs.next()) {
					total++;
				}
				rs.close();
				st.close();				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			if(total==0){
				String strSql="insert into UserProperty (UserID,PropertyName,PropertyValue) values ("+userID+",'DN',?)";
				if(updateDBbySql(strSql, DN)){
					return true;
				}else{
					return false;
				}
			}
			
			return false;
		}else{
			Node textNode=null;
			int userIDValue=INVALID_USERID;
			String propNameValue=null;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserProperty");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=Integer.parseInt(textNode.getNodeValue());
					}
					if(userIDValue == userID){
						childList=itemEle.getElementsByTagName("PropertyName");
						if(null==childList||0==childList.getLength()){
							//Nothing
						}else{
							Element propNameEle=(Element)childList.item(0);
							textNode=propNameEle.getFirstChild();
							if(null!=textNode){
								propNameValue=textNode.getNodeValue();
							}
							if(propNameValue.equalsIgnoreCase("DN")){
								return false;
							}
						}
					}
				}
			}
			
			Element newEle=userDoc.createElement("Item");
			tmpNode.appendChild(newEle);
			Element tmpEle=userDoc.createElement("UserID");
			newEle.appendChild(tmpEle);
			textNode=userDoc.createTextNode(String.valueOf(userID));
			tmpEle.appendChild(textNode);
			
			tmpEle=userDoc.createElement("PropertyName");
			newEle.appendChild(tmpEle);
			textNode=userDoc.createTextNode("DN");
			tmpEle.appendChild(textNode);
			tmpEle=userDoc.createElement("PropertyValue");
			newEle.appendChild(tmpEle);
			textNode=userDoc.createTextNode(DN);
			tmpEle.appendChild(textNode);
			
			try {
				FileOutputStream fout = new FileOutputStream(mFilePath);
				fout.write(DOMWriter.nodeToString(userDoc).getBytes());
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			return true;
		}	
	}

	/**
	 * Returns the stored PassWord value, or null when it is absent or on error. The database reads
	 * the first row, while the file scan keeps the last matching item.
	 */
	public String getPassword(int userID){
		if(useDataBase){
			String propertyValue = null;
			try {
				if (conn == null) {
					conn = getConnection();
				}
				Statement st = conn.createStatement();
				String strSql = "select * from UserProperty where UserID="+ userID
				+ " and PropertyName='PassWord'";
				ResultSet rs = st.executeQuery(strSql);
				if (rs.next()) {
					propertyValue = rs.getString("PropertyValue");
					rs.close();
					st.close();
				}
				return propertyValue;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}else{
			Node textNode=null;
			int userIDValue=INVALID_USERID;
			String propNameValue=null;
			String propValueValue=null;
			
			NodeList tmpList=userDoc.getElementsByTagName("UserProperty");
			Element tmpNode=(Element)tmpList.item(0);
			tmpList=tmpNode.getElementsByTagName("Item");
			
			for(int i=0;i<tmpList.getLength();i++){
				Element itemEle=(Element)tmpList.item(i);
				NodeList childList=itemEle.getElementsByTagName("UserID");
				if(null==childList||0==childList.getLength()){
					//Nothing
				}else{
					Element userIDEle=(Element)childList.item(0);
					textNode=userIDEle.getFirstChild();
					if(null!=textNode){
						userIDValue=Integer.parseInt(textNode.getNodeValue());
					}
					if(userIDValue == userID){
						childList=itemEle.getElementsByTagName("PropertyName");
						if(null==childList||0==childList.getLength()){
							//Nothing
						}else{
							Element propNameEle=(Element)childList.item(0);
							textNode=propNameEle.getFirstChild();
							if(null!=textNode){
								propNameValue=textNode.getNodeValue();
							}
							if(propNameValue.equalsIgnoreCase("PassWord")){
								childList=itemEle.getElementsByTagName("PropertyValue");
								if(null==childList||0==childList.getLength()){
									//Nothing
								}else{
									Element propValueEle=(Element)childList.item(0);
									textNode=propValueEle.getFirstChild();
									if(null!=textNode){
										propValueValue=textNode.getNodeValue();
									}
								}
							}
						}
					}
				}
			}
			
			return propValueValue;
		}
	}

	/**
	 * Lists the IDs of users whose named property has the given value. A database error gives
	 * null, while no match gives an empty vector.
	 */
	public Vector getAllIDsByProperty(String propertyName, String propertyValue) {
		Vector userIDs = new Vector();

		if (useDataBase) {
			try {
				if (conn == null) {
					conn = getConnection();
				}
				// Both name and value are bound as parameters, and each matching row adds one ID,
				// so the same user can appear more than once.
				String strSql = "select * from UserProperty where PropertyName= ?"
						+ " and PropertyValue=?";
				PreparedStatement st = conn.prepareStatement(strSql);
				st.setString(1, propertyName);
				st.setString(2, propertyValue);
				ResultSet rs = st.executeQuery();
				while (rs.next()) {
					int userID = rs.getInt("UserID");
					userIDs.add(new Integer(userID));
				}
				rs.close();
				st.close();
				return userIDs;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			Node textNode = null;
			int userIDValue = INVALID_USERID;
			String propNameValue = null;
			String propValueValue = null;

			NodeList tmpList = userDoc.getElementsByTagName("UserProperty");
			Element tmpNode = (Element) tmpList.item(0);
			tmpList = tmpNode.getElementsByTagName("Item");

			// The file scan compares both name and value ignoring case and adds an ID once for
			// each matching item whose UserID has text.
			for (int i = 0; i < tmpList.getLength(); i++) {
				Element itemEle = (Element) tmpList.item(i);
				NodeList childList = itemEle
						.getElementsByTagName("PropertyName");
				if (null == childList || 0 == childList.getLength()) {
					// Nothing
				} else {
					Element propNameEle = (Element) childList.item(0);
					textNode = propNameEle.getFirstChild();
					if (null != textNode) {
						propNameValue = textNode.getNodeValue();
					}
					if (propNameValue.equalsIgnoreCase(propertyName)) {
						childList = itemEle
								.getElementsByTagName("PropertyValue");
						if (null == childList || 0 == childList.getLength()) {
							// Nothing
						} else {
							Element propValueEle = (Element) childList.item(0);
							textNode = propValueEle.getFirstChild();
							if (null != textNode) {
								propValueValue = textNode.getNodeValue();
							}
							if (propValueValue.equalsIgnoreCase(propertyValue)) {
								childList = itemEle
										.getElementsByTagName("UserID");
								if (null == childList
										|| 0 == childList.getLength()) {
									// Nothing
								} else {
									Element userIDEle = (Element) childList
											.item(0);
									textNode = userIDEle.getFirstChild();
									if (null != textNode) {
										userIDValue = Integer.parseInt(textNode
												.getNodeValue());
										userIDs.add(new Integer(userIDValue));
									}
								}
							}
						}
					}
				}
			}

			return userIDs;
		}
	}
	
	/**
	 * @param userName the truncated user name for search by pattern
	 * @return a vector of local IDs corresponding to user names who
	 * contain the pattern string
	 */
	public Vector getLikeUserID(String userName){
		Vector IDs;
		if (useDataBase) {
			try {
				if(conn==null) {conn = getConnection();}
				String strSql = "select * from UserInfo where UserName like ?";
				PreparedStatement st = conn.prepareStatement(strSql);
				// Wrapping the text in percent signs makes LIKE match it anywhere in the name, and
				// any percent or underscore inside userName also acts as a wildcard. An empty
				// string matches every name.
				st.setString(1, "%"+userName+"%");
				ResultSet rs = st.executeQuery();
				IDs=new Vector();
				while (rs.next()) {
					int userID = rs.getInt("UserID");
					IDs.add(new Integer(userID));
				}
				rs.close();
				st.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return IDs;
		} else {
			// Pattern search exists only for the database; in file mode the caller gets null.
			return null;
		}
	}

    /**
     * Loads the driver class by name before asking DriverManager for a connection, so a wrong
     * class name fails with ClassNotFoundException.
     */
    private Connection getConnection() 
            throws ClassNotFoundException, SQLException {
        Connection conn = null;
        Class.forName(JDBC_Driver);
        conn = DriverManager.getConnection(JDBC_URL, JDBC_Username, JDBC_Password);
        return conn;
    }
    
    /**
     * A convenience method for those parameters who really have a single string
     * @param sql the single-string query
     * @param fieldName the target field to be returned
     * @return the corresponding string
     * @throws Exception
     */
     private String getStringbySql(String sql, String fieldName) 
         throws Exception {
    	 String ret=null;
    	 
    	 boolean bUserFound=false;
         try {
             if (conn == null)
                 conn = getConnection();
             Statement st = conn.createStatement();
             
             ResultSet rs = st.executeQuery(sql);
             if (rs.next()) {
                ret=rs.getString(fieldName);
                bUserFound=true;
             }
             rs.close();
             st.close();
         } catch (Exception e) {
         	e.printStackTrace();
 	        throw new Exception("No such property!"); 
         }
         
         if(bUserFound){
         	return ret;
         }else{
         	throw new Exception("This userID does not exist!");
         }
     }
     
     /**
      * Runs a query returning a UserID column; the params are bound
      * in order to the '?' placeholders of the statement
      */
     private int getLocalIDbySql(String sql, String... params){
    	 // Failures are logged at debug level and leave INVALID_USERID, so callers cannot tell a
    	 // database error from no match; only the first row is read.
    	 int localID=INVALID_USERID;
    	 
    	 try {
             if (conn == null)
                 conn = getConnection();
             PreparedStatement st = conn.prepareStatement(sql);
             for (int i = 0; i < params.length; i++) {
                 st.setString(i + 1, params[i]);
             }
             
             ResultSet rs = st.executeQuery();
             if (rs.next()) {
                 localID=rs.getInt("UserID");
             }
             rs.close();
             st.close();
         } catch (Exception e) {
        	log.debug(e);
         }
         
         return localID;
     }
     
     /**
      * Runs an update; the params are bound in order to the '?'
      * placeholders of the statement
      */
     private boolean updateDBbySql(String sql, String... params){
    	 String ret=null;
    	 int result=0;
    	 
         try {
             if (conn == null)
                 conn = getConnection();
             PreparedStatement st = conn.prepareStatement(sql);
             for (int i = 0; i < params.length; i++) {
                 st.setString(i + 1, params[i]);
             }
             
             // executeUpdate returns the number of affected rows. Zero, whether from no match or
             // from an exception before this line, becomes false.
             result=st.executeUpdate();
             
             st.close();
         } catch (Exception e) {
        	 log.debug(e);
         }
         
         if(result==0){
        	 return false;
         }else{
        	 return true;
         }
     }

    /**
     * Closes the connection and forgets it; later database calls reopen it through their
     * conn==null checks, and a second close() does nothing.
     */
    public void close() {
        try {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        } catch (Exception e) {
            log.debug(e);
        }
    }
}
