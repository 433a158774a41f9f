package org.beltavex.soap.authen;

import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.Set;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.secmanager.CredManager;
import org.beltavex.soap.server.secmanager.UserManager;
import org.beltavex.soap.soapsec.Constants;
import org.beltavex.soap.soapsec.SOAPSecurity;
import org.beltavex.soap.soapsec.Signature;
import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.soapsec.securitytoken.X509CertToken;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

/**
 * X509CertLoginModule - 在Handler中处理完毕，抽取SOAPSecurity信息后
 * 处理X509证书的登陆认证，如果成功在LoginCotext对应的Subject中的Principal加入LoginPrincipal，
 * 包含认证成功的用户标识信息。
 */
public class X509CertLoginModule implements LoginModule {
    private static Log log = LogFactory.getLog(X509CertLoginModule.class.getName());
	
	public X509CertLoginModule() {
	}
	
	/**
	 * Read the SOAP Security Containter of the
	 * login context and look for an X509Cert token.
	 * If the cert is valid, and is used to sign the
	 * soap body then login the user.  Once the
	 * user has been logged in the login method will also create
	 * a LoginPrincipal and add it to the current user's subject.
	 * @param loginContext The login contet of the request 
	 * that this method should try and authenticate.
	 * @returns true if the user was logged in false otherwise
	 * @throws LoginException if the user was not logged in but
	 * got an exception while they may have been logged in.
	 */
	public boolean login(LoginContext loginContext) throws LoginException, Exception {
        UserManager usermanager = ConfigManager.getInstance().getUserManager();
        SOAPSecurity soapsec = loginContext.getSOAPSecurity();
        
        if(soapsec == null){
            return false;
        }
        
        SecurityToken[] tokens = soapsec.getSecurityTokens();
        if(tokens != null){
            for(int i = 0; i < tokens.length; i++){
                if(tokens[i] instanceof X509CertToken){             
                    X509CertToken certToken = (X509CertToken)tokens[i];
                    X509Certificate cert = certToken.getX509v3Cert();
                    
                    // The cert must first pass the credential manager's check and then sign the
                    // body; a failure at either step moves on to the next token.
                    CredManager credManager = ConfigManager.getInstance().getCredManager();
                    if(!credManager.validateCert(cert)){
                        System.out.println(">>> \u05a4\ufffd\ufffd\ufffd\ufffd\u0427\ufffd\ufffd\ufffd\ufffd\u05a4\u02a7\ufffd\ufffd");
                        continue;
                    }
                   
                    if(!verifySignature(soapsec.getSignatures(), cert)){
                        System.out.println(">>> \ufffd\ufffd\u05a4\u05a4\ufffd\ufffd\u01e9\ufffd\ufffd\u02a7\ufffd\ufffd");
                        continue;
                    }  
                    
                    // The cert subject DN is mapped to a user ID; -1 is the user manager's "not found".
                    String userDN = cert.getSubjectDN().getName();                    
                    int userID = usermanager.getIDbyDN(userDN);
                    if(userID == -1){
                        System.out.println(">>> \ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06a1\ufffd DN = " + userDN);
                        continue;
                    }
                    
                    LoginPrincipal userPrincipal = new LoginPrincipal(String.valueOf(userID));
                    userPrincipal.setAuthType("X509CERTIFICATE");
                    
                    Set principals = loginContext.getSubject().getPrincipals();
                    principals.add(userPrincipal);

                    System.out.println("************************ \ufffd\ufffd\u05a4\u0123\ufffd\ufffd ***********************");
                    System.out.println("   \u05a4\ufffd\ufffd\ufffd\ufffd\u05a4\ufffd\u0279\ufffd\ufffd\ufffd\ufffd\u00fb\ufffdDN = " + userDN);
                    System.out.println("                 \ufffd\u00fb\ufffdID = " + userID);
                    System.out.println("*********************************************************");

                    return true;
                }
            }           
        }
        System.out.println(Message.getMessage("InvalidX509"));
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
    
    /**
     * Returns true only when one non-null signature both verifies with this cert's public key and
     * covers the SOAP body. A verify exception counts as failure, and null or empty arrays give
     * false.
     */
    private boolean verifySignature(Signature[] sigs, X509Certificate cert) throws LoginException{
        if(sigs != null){
            for(int i = 0; i < sigs.length; i++){
                if(sigs[i] == null){                   
                }else{                   
                    Key pubKey = cert.getPublicKey();                    
                    boolean vad = false;
                    try{
                        vad = sigs[i].verify(pubKey);
                    }catch(Exception e){
                    }                    
                    if(!vad){                    
                    }else{
                        if(sigs[i].isSigningPart(Constants.PARTINFO_BODY)){
                            return true;
                        }
                    }
                }
            } 
        }
        return false;
    }
}
