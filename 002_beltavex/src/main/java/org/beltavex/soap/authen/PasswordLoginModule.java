package org.beltavex.soap.authen;

import java.util.Set;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.secmanager.UserManager;
import org.beltavex.soap.soapsec.SOAPSecurity;
import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.soapsec.securitytoken.UsernameToken;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

/**
 * PasswordLoginModule is responsible for 
 * verifing users who present UsernameToken
 * credentials.
 */
public class PasswordLoginModule implements LoginModule {

	private static Log log = LogFactory.getLog(PasswordLoginModule.class.getName());
    
	
	/**
	 * Read the SOAP Security Containter of the
	 * login context and look for a UsernameToken.
	 * Read the username from the UsernameToken and then use
	 * the password from the token to log the user in.  If there
	 * is no UsernameToken provided, or the user's credentials
	 * are not valid, then false is returned.  Once the
	 * user has been logged in the login method will also create
	 * a LoginPrincipal and add it to the current user's subject.
	 * @param loginContext The login contet of the request 
	 * that this method should try and authenticate.
	 * @returns true if the user was logged in false otherwise
	 * @throws LoginException if the user was not logged in but
	 * got an exception while they may have been logged in.
	 */
	public boolean login(LoginContext loginContext) throws LoginException, Exception {
        // The user manager is fetched before the null check, so a configuration failure throws
        // even for requests with no security data.
        UserManager usermanager = ConfigManager.getInstance().getUserManager();
        SOAPSecurity soapsec = loginContext.getSOAPSecurity();    
        if(soapsec == null){
            return false;
        }
        SecurityToken[] tokens = soapsec.getSecurityTokens();
        if(tokens != null){
            for(int i = 0; i < tokens.length; i++){
                // Only UsernameTokens are considered. Later tokens are still tried after an
                // unknown name or a wrong password, and the first match wins.
                if(tokens[i] instanceof UsernameToken){
                    UsernameToken userToken = (UsernameToken)tokens[i];
                    String username = userToken.getUsername();   
                    int userID = usermanager.getUserID(username);
                    // -1 is the user manager's "unknown user" result.
                    if(userID == -1){
                        System.out.println(">>> \ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06a1\ufffd\ufffd\u00fb\ufffd\ufffd\ufffd = " + username);
                        continue;
                    }
                    String password = usermanager.getPassword(userID);   
                    // The stored password is handed to the token, which does the comparison
                    // itself.
                    if(userToken.verifyPassword(password)){
                    	// The principal name is the numeric user ID as text, not the username.
                    	LoginPrincipal userPrincipal = new LoginPrincipal(String.valueOf(userID));
                        userPrincipal.setAuthType("PASSWORD");
                        
                        Set principals = loginContext.getSubject().getPrincipals();
                        principals.add(userPrincipal);

                        System.out.println("************************ \ufffd\ufffd\u05a4\u0123\ufffd\ufffd ***********************");
                        System.out.println("   \ufffd\u00fb\ufffd\ufffd\ufffd/\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05a4\ufffd\u0279\ufffd\ufffd\ufffd\ufffd\u00fb\ufffd\ufffd\ufffd = " + username);
                        System.out.println("                        \ufffd\u00fb\ufffdID = " + userID);
                        System.out.println("*********************************************************");
                        
                        return true;
                    }else{
                        System.out.println(">>> \ufffd\u00fb\ufffd" + username + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");                        
                    }
                }
            }            
        }
        // Reached when no token matched, when tokens were absent, or when every token failed.
        System.out.println("\u00fb\ufffd\ufffd\ufffd\ufffd\u0427\ufffd\ufffdUsernameToken");
		return false;
	}
    

	/** 
	 * Attempt to log the user out.
	 * @param loginContext the current login context of this request.
	 * @return true if the user was logged out
	 * @throws LoginException if the user could not be logged out.
	 */
	public boolean logout(LoginContext loginContext) throws LoginException {
		return false;
	}

}
