/*
 * Unwraps secured requests and optionally secures responses. process turns the request without its
 * attachments into a string, lets SOAPSecurity recover the plain message using the server's
 * signing private key as the decryption key, and rebuilds it. It then puts the attachments back
 * and stores the SOAPSecurity on the context for later handlers. postProcess, when SignResponse or
 * EncryptResponse was set in init, does the reverse on the response: attachments off, signed
 * and/or encrypted, attachments back on. Attachments are detached in both steps so only the
 * envelope goes through the string conversion.
 */
package org.beltavex.soap.server.handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.soapsec.Encryption;
import org.beltavex.soap.soapsec.SOAPSecurity;
import org.beltavex.soap.soapsec.Signature;
import org.beltavex.soap.soapsec.securitytoken.X509CertToken;
import org.beltavex.soap.soapsec.securitytoken.keyprocessor.DefaultSecurityKeyProcessor;
import org.beltavex.soap.soapsec.securitytoken.keyprocessor.SecurityTokenKeyProcessor;
import org.beltavex.soap.util.SOAPUtils;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.beltavex.soap.wsdd.Parameter;

public class SOAPSecHandler extends BasicHandler {

	private boolean signResponse = false;

	private boolean encryptResponse = false;

	private static Log log = LogFactory.getLog(SOAPSecHandler.class.getName());

	public void init(org.beltavex.soap.wsdd.Handler wsddHandler) {
		// A case-insensitive "true" turns the flag on; any other value or a missing parameter
		// leaves it false, and getValue must not return null.
		Parameter paramSign = wsddHandler.getParameter("SignResponse");
		if (paramSign != null) {
			signResponse = paramSign.getValue().equalsIgnoreCase("true");
		}

		Parameter paramEnc = wsddHandler.getParameter("EncryptResponse");
		if (paramEnc != null) {
			encryptResponse = paramEnc.getValue().equalsIgnoreCase("true");
		}
	}

	public void cleanup() {

	}

	public void process(MessageContext msgContext) throws Exception {
		SOAPMessage soapSecMsg = msgContext.getRequestMessage();

		// remove attachments from SOAP message
		Iterator attas = soapSecMsg.getAttachments();
		Vector newattas = new Vector();
		while (attas.hasNext()) {
			AttachmentPart ap = (AttachmentPart) attas.next();
			newattas.addElement(ap);
		}
		soapSecMsg.removeAllAttachments();

		System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

		String soapSecMessage = SOAPUtils.soapMessageToString(soapSecMsg);
		SOAPSecurity soapsec = new SOAPSecurity();

		// SOAP消息的解密key的解析处理对象
		SecurityTokenKeyProcessor stkp = new DefaultSecurityKeyProcessor();
		soapsec.setSecurityTokenKeyProcessor(stkp);
		// 设置解密key
		soapsec.setDecKey(ConfigManager.getInstance().getSignPrivateKey());
		String soapMessage = soapsec.getSoapMessage(soapSecMessage);
		// 设置解密后的SOAP消息
		SOAPMessage soapMsg = SOAPUtils.stringToSOAPMessage(soapMessage);

		// add attachments to SOAP message
		boolean hasAttach = false;
		AttachmentPart ap = null;
		// Parts are re-added in their original order, and saveChanges runs only if at least one
		// was added.
		for (int i = 0; i < newattas.size(); i++) {
			ap = (AttachmentPart) newattas.elementAt(i);
			soapMsg.addAttachmentPart(ap);
			hasAttach = true;
		}
		if (hasAttach) {
			soapMsg.saveChanges();
		}

		msgContext.setRequestMessage(soapMsg);
		// AuthenHandler.process reads the SOAPSecurity under this same key.
		msgContext.setProperty(SOAPSecurity.class.getName(), soapsec);

		// The decrypted message goes to the debug log only, not to standard output.
		log.debug("-----------------------------------SoapSec Process Result-------------------------------");
		log.debug(new String(SOAPUtils.soapMessageToString(soapMsg)));
		log.debug("----------------------------------------------------------------------------------------");

	}

	public void postProcess(MessageContext msgContext) throws Exception {
		// if no encrypt and no signature
		// don't handle soap message
		if (signResponse == false && encryptResponse == false)
			return;

		String sUserID = null;
		// 获得客户端认证方式
		String sAuthType = "GUEST";
		if (sAuthType != null) {
			SOAPSecurity soapsec = null;
			if (sAuthType.equals("PASSWORD") || sAuthType.equals("")
					|| sAuthType.equals("GUEST")) {
				// 返回一个SOAPSecurity对象
				soapsec = getSOAPSeccurityByServerCert(msgContext);
			}

			if (soapsec != null) {
				SOAPMessage soapMsg = msgContext.getResponseMessage();

				// The attachments are copied before they are removed, as in process.
				Iterator attas = soapMsg.getAttachments();
				Vector newattas = new Vector();
				while (attas.hasNext()) {
					newattas.addElement(attas.next());
				}
				// The copy is iterated after removal, for the same reason as in process.
				attas = newattas.iterator();

				soapMsg.removeAllAttachments();

				String soapMessage = SOAPUtils.soapMessageToString(soapMsg);
				String soapSecMessage = soapsec.getSoapSecMessage(soapMessage);
				// 设置加密后的SOAP消息
				SOAPMessage soapSecMsg = SOAPUtils
						.stringToSOAPMessage(soapSecMessage);

				AttachmentPart ap = null;
				while (attas.hasNext()) {
					ap = (AttachmentPart) attas.next();
					soapSecMsg.addAttachmentPart(ap);
				}
				// saveChanges runs only when attachments were re-added, as in process.
				if (!newattas.isEmpty()) {
					soapSecMsg.saveChanges();
				}

				msgContext.setResponseMessage(soapSecMsg);
			}
		}
	}

	/**
	 * 构造响应消息的SOAPSecurity 1. Signature 签名 2. Encryption 加密
	 * 
	 * @return SOAPSecurity
	 */
	private SOAPSecurity getSOAPSeccurityByServerCert(MessageContext msgContext)
			throws Exception {
		// The signature is added only when signing is on and both the key and the certificate are
		// configured; otherwise the result silently carries no signature.
		SOAPSecurity soapsec = new SOAPSecurity();
		if (signResponse) {
			ConfigManager configManager = ConfigManager.getInstance();
			if (configManager != null) {
				Key signKey = configManager.getSignPrivateKey();
				String signKeyName = configManager.getSignPrivateKeyName();
				X509Certificate signCert = (X509Certificate) configManager
						.getSignCert();
				if (signKey != null && signCert != null) {
					X509CertToken token = new X509CertToken(signCert);
					token.setSignKey(signKey);
					token.setSignKeyName(signKeyName);
					soapsec.addSecurityToken(token);
	
					Signature signature = new Signature(token);
					soapsec.addSignature(signature);
				}
			}
		}

		if (encryptResponse) {
			// The keystore path is the engine root path system property plus conf/keystore.jks,
			// e.g. root /srv/app gives /srv/app/conf/keystore.jks on a system whose separator is a
			// slash.
			String keystore_location = System
					.getProperty("org.beltavex.soap.server.engine.rootpath")
					+ File.separator + "conf/keystore.jks";
			char[] password = "<keystore-password>".toCharArray();
			KeyStore keystore = KeyStore.getInstance("JKS");
			InputStream in = new FileInputStream(keystore_location);
			// If the keystore is password protected then we need to supply the password
			keystore.load(in, password);
			in.close();

			// Encryption uses the public key from the certificate under alias mykey; if that alias
			// is absent, getCertificate returns null and this line throws.
			Key userPublicKey = keystore.getCertificate("mykey")
					.getPublicKey();
			if (userPublicKey != null) {
				Encryption encryption = new Encryption();
				encryption.setEncKey(true);
				encryption.setEncKeyKey(userPublicKey);
				soapsec.addEncryption(encryption);
			}
		}

		return soapsec;
	}
}
