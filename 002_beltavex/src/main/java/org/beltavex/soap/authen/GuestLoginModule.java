package org.beltavex.soap.authen;

import java.util.Set;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.soapsec.SOAPSecurity;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

/**
 * Accepts any request that carries no security token and no signature, and records it as user ID
 * "0" with auth type "GUEST".
 */
public class GuestLoginModule implements LoginModule {
    private static Log log = LogFactory.getLog(GuestLoginModule.class.getName());
    
	public GuestLoginModule() {		
	}
	
	/**
	 * Read the SOAP Security Containter of the
	 * login context.  If it carries no security tokens
	 * and no signatures then log the user in as a guest.
	 * @param loginContext The login contet of the request 
	 * that this method should try and authenticate.
	 * @returns true if the user was logged in false otherwise
	 */
	public boolean login(LoginContext loginContext) {
        try{
            // The result is discarded and any exception is swallowed, so this call cannot stop a
            // guest login.
            ConfigManager.getInstance().getUserManager();    
        }catch(Exception e){
        }
        
        SOAPSecurity soapsec = loginContext.getSOAPSecurity();
        
        // A null security container counts as carrying nothing, so it still yields a guest login.
        if(soapsec != null){
            //存在Token或签名时不以Guest登录
            if(soapsec.getSecurityTokens() != null && soapsec.getSecurityTokens().length > 0){
                // A request that presents credentials is refused here, so a failed token or
                // signature check cannot fall back to guest access.
                return false;
            }else if(soapsec.getSignatures() != null && soapsec.getSignatures().length > 0){
                return false;
            }
        }        
        
        // LoginPrincipal.userID = 0, 表示当前用户为Guest 
        LoginPrincipal userPrincipal = new LoginPrincipal(String.valueOf(0));
        userPrincipal.setAuthType("GUEST");
        
        Set principals = loginContext.getSubject().getPrincipals();
        principals.add(userPrincipal);    	    
        
        System.out.println("************************ \ufffd\ufffd\u05a4\u0123\ufffd\ufffd ***********************");   
        System.out.println("   \ufffd\ufffd\u05a4\ufffd\u0279\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aaGuest\ufffd\ufffdUserID = 0");
        System.out.println("*********************************************************");
        return true;        
	}

	/** 
	 * Attempt to log the user out.
	 * @param loginContext the current login context of this request.
	 * @return true if the user was logged out
	 * @throws LoginException if the user could not be logged out.
	 */
	public boolean logout(LoginContext loginContext) throws LoginException {
		// Never logs out; LoginContext.logout therefore moves on to the next module.
		return false;
	}
	
}
