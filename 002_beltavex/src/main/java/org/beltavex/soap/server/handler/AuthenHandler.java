/*
 * Authenticates each request in a handler chain. init reads the LoginModules parameter, whose
 * LoginModule child elements name classes that are instantiated in document order. process hands
 * those modules and the SOAPSecurity stored on the context under SOAPSecurity's class name to a
 * new LoginContext. On success it stores the subject and the LoginContext on the message context.
 * postProcess reads that stored LoginContext back to log out, so it depends on process having
 * succeeded for the same context.
 */
package org.beltavex.soap.server.handler;

import javax.security.auth.Subject;

import org.beltavex.soap.authen.LoginContext;
import org.beltavex.soap.authen.LoginFailedException;
import org.beltavex.soap.authen.LoginModule;
import org.beltavex.soap.authen.LoginPrincipal;
import org.beltavex.soap.authen.PasswordLoginModule;
import org.beltavex.soap.authen.X509CertLoginModule;
import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.server.config.ConfigException;
import org.beltavex.soap.soapsec.SOAPSecurity;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.beltavex.soap.wsdd.Parameter;
import org.w3c.dom.Element;

public class AuthenHandler extends BasicHandler {
	private static final String PARAM_NAME = "LoginModules";

	private static final String TAG_LOGINMODULE = "LoginModule";

	private static final String ATTR_NAME = "Name";

	private static final String ATTR_CLASSNAME = "ClassName";

	private static Log log = LogFactory.getLog(AuthenHandler.class.getName());

	private LoginModule[] loginModules = null;

	private LoginContext loginContext;

	private String authmethod;

	private SOAPSecHandler soapSecHandler;

	/**
	 * Each ClassName must name a LoginModule with a public no-argument constructor, loaded through
	 * Class.forName; one failing load aborts the whole list with a ConfigException, and a null
	 * child array gives null.
	 */
	private static LoginModule[] createLoginModules(Element elmLoginModules)
			throws ConfigException {
		Element[] elmLoginModule = XMLUtils.getChildElements(elmLoginModules,
				TAG_LOGINMODULE);
		if (elmLoginModule != null) {
			LoginModule[] result = new LoginModule[elmLoginModule.length];

			for (int i = 0; i < elmLoginModule.length; i++) {
				try {
					String name = elmLoginModule[i].getAttribute(ATTR_NAME);
					String classname = elmLoginModule[i]
							.getAttribute(ATTR_CLASSNAME);
					Class clsLoginModule = Class.forName(classname);
					LoginModule lm = (LoginModule) clsLoginModule.newInstance();
					result[i] = lm;
					System.out.println("" + name);
				} catch (ClassNotFoundException ex) {
					throw new ConfigException("",
							ex);
				} catch (IllegalAccessException ex) {
					throw new ConfigException("",
							ex);
				} catch (InstantiationException ex) {
					throw new ConfigException("",
							ex);
				}

			}
			return result;
		}
		return null;
	}

	public void init(org.beltavex.soap.wsdd.Handler wsddHandler) {
		System.out
				.println("************************ \ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\u05a4\u0123\ufffd\ufffd ***************************");
		// Without this parameter, or when createLoginModules throws, loginModules stays null and
		// is passed as such to every LoginContext.
		Parameter param = wsddHandler.getParameter(PARAM_NAME);
		if (param != null)
			try {
				this.loginModules = createLoginModules(param
						.getParameterElement());
			} catch (ConfigException ex) {
			}

		System.out
				.println("*******************************************************************");
	}

	public void cleanup() {

	}

	public void process(MessageContext msgContext) throws Exception {
		// A new LoginContext per request, so no login state carries between requests through this
		// handler.
		LoginContext lc = new LoginContext();
		lc.setLoginModules(this.loginModules);
		lc.setSOAPSecurity((SOAPSecurity) msgContext
				.getProperty(SOAPSecurity.class.getName()));

		// A false login ends the request with LoginFailedException and nothing is stored on the
		// context.
		if (lc.login()) {
			msgContext.setUserSubject(lc.getSubject());

			// postProcess reads the context back under this key.
			msgContext.setProperty("LoginContext", lc);
		} else {
			throw new LoginFailedException("");
		}
	}

	/**
	 * 后处理方法
	 * 
	 * @param msgContext
	 * @throws Exception
	 */

	public void postProcess(MessageContext msgContext) throws Exception {
		// If process stored no LoginContext, lc is null and logout throws NullPointerException.
		LoginContext lc = (LoginContext) msgContext.getProperty("LoginContext");
		lc.logout();
	}

	/**
	 * 密码直接登录测试
	 * 
	 * @param loginContext
	 * @return boolean
	 */
	private static boolean loginByPass(LoginContext loginContext)
			throws Exception {
		// Returns true whenever login returns; failure shows only as the exception login throws.
		PasswordLoginModule passLoginModule = new PasswordLoginModule();
		passLoginModule.login(loginContext);
		return true;
	}

	/**
	 * X509证书直接登录测试
	 * 
	 * @param loginContext
	 * @return
	 * @throws Exception
	 */
	private static boolean loginByX509Cert(LoginContext loginContext)
			throws Exception {
		X509CertLoginModule x509certLoginModule = new X509CertLoginModule();
		x509certLoginModule.login(loginContext);
		return true;
	}

	/**
	 * 
	 * @param sub
	 *            Subject
	 * @return Subject
	 */
	private static Subject createGuest(Subject sub) {
		Subject subject;
		if (sub == null) {
			subject = new Subject();
		} else {
			subject = sub;
		}
		// Adds a principal named "0" to the given subject, changing it in place, or to a new one
		// when null was passed.
		LoginPrincipal prin = new LoginPrincipal(String.valueOf(0));
		subject.getPrincipals().add(prin);
		return subject;
	}

	private String getAuthMethod(MessageContext msgContext) {
		String method = null;

		return method;
	}
}
