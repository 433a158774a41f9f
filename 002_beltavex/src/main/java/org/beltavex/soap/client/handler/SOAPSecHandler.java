/*
 * Adds XML signing and/or encryption to outgoing SOAP requests on the client side, and decrypts or
 * verifies incoming responses. init reads its flags and key from the handler config and takes or
 * creates a SOAPSecurity. It then registers Signature and Encryption objects on it in the chosen
 * order. handleRequest and handleResponse each detach the attachments and turn the envelope into a
 * string. That string goes through the shared soapsec field, and the result is parsed back with
 * the attachments re-added. Requests are only secured if init has left soapsec non-null.
 */
package org.beltavex.soap.client.handler;

import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.client.MessageContext;
import org.beltavex.soap.soapsec.Encryption;
import org.beltavex.soap.soapsec.SOAPSecurity;
import org.beltavex.soap.soapsec.Signature;
import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.soapsec.securitytoken.keyprocessor.DefaultSecurityKeyProcessor;
import org.beltavex.soap.soapsec.securitytoken.keyprocessor.SecurityTokenKeyProcessor;
import org.beltavex.soap.util.SOAPUtils;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

/**
 * 实现SOAP加密签名功能
 * 
 */
public class SOAPSecHandler extends BasicHandler {
	/**
	 * 是否利用签名方式对数据进行签名.
	 */
	private boolean signRequest = false;
	/**
	 * 是否利用带数字信封的方式对数据进行加密.
	 */
	private boolean encRequest = false;
	/**
	 * 签名和加密哪个优先，默认为加密优先.
	 */
    private boolean signFirst = false;
    /**
     * 已经设置好了的SOAPSecurity提供服务.
     */
    private SOAPSecurity soapsec = null;
  
    /**
     * 解密用的密钥.
     */
    private Key privateKey = null;

    /**
     * One logger for all instances; secured requests are logged at info level, decrypted responses
     * at debug level.
     */
    private static Log log = LogFactory.getLog(org.beltavex.soap.client.handler.SOAPSecHandler.class.getName());
    
    /**
     * 对该处理器进行初始化.
     * @param hi 处理器信息
     * @throws Exception 初始化过程可能发生的异常.
     */
	public void init(HandlerInfo hi) throws Exception {
		// 是否利用数字签名方式对数据进行签名
		Boolean symbolSign = (Boolean) hi.getHandlerConfig().get("SignRequest");
		// When the key is absent the field keeps its false default.
		if (null != symbolSign) {
			signRequest = symbolSign.booleanValue();
		}
		// 是否利用数字信封的方式对数据进行加密
		Boolean symbolEnc = (Boolean) hi.getHandlerConfig().get("EncryptRequest");
		if (null != symbolEnc) {
			encRequest = symbolEnc.booleanValue();
		}
		// 签名和加密哪个优先
		Boolean symbolSignFirst = (Boolean) hi.getHandlerConfig().get("SignFirst");
		if (null != symbolSignFirst) {
			signFirst = symbolSignFirst.booleanValue();
		}

		// 接收方解密所使用的密钥
		Key configKey = (Key) hi.getHandlerConfig().get("PrivateKey");
		// This is read before any addSignature call below, so the signing key is set only if
		// PrivateKey is in the config.
		if (null != configKey) {
			privateKey = configKey;
		}

		// A SOAPSecurity given in the config is used as is, and the algorithms added below are
		// appended to it.
		soapsec = (SOAPSecurity) hi.getHandlerConfig().get(
				SOAPSecurity.class.getName());
		// Signing or encrypting with no SOAPSecurity in the config starts a new one.
		if (null == soapsec && (encRequest || signRequest)) {
			soapsec = new SOAPSecurity();
		}

		// 判断当签名和加密都为true时，签名和加密哪个优先
		if (true == encRequest && true == signRequest) {
			// The call order sets the order inside soapsec: with SignFirst true, Signature is
			// added before Encryption, otherwise after it.
			if (true == signFirst) {
				addSignature(); // 签名优先
				addEncryption();
			} else {
				addEncryption();
				addSignature();
			}
			// Clearing both flags stops the two single-operation blocks below from adding a second
			// copy; for example, both true gives exactly one Signature and one Encryption.
			encRequest = false;
			signRequest = false;
		}
		// 只要求加密
		if (true == encRequest) {
			addEncryption();
			// The flags are read only in init, so clearing them leaves later requests to rely on
			// soapsec alone.
			encRequest = false; // 被安全性要求一次
		}
		// 只要求签名
		if (true == signRequest) {
			addSignature();
			signRequest = false; // 被安全性要求一次
		}
	}
    
	/**
	 * cleanup.
	 */
	public void cleanup() {
		
	}
    
    /**
     * 客户端的处理方法.
     * @param msgContext 消息上下文
     * @return 处理结构
     * @throws Exception 处理过的可能会产生的异常
     */
    public boolean handleRequest(MessageContext msgContext) throws Exception {
        // soapsec is null only when neither flag was set and the config held none. handleResponse
        // can also create it, after which requests pass through it as well.
        if(soapsec != null)
        {
			// 签名或加密设置已在init()中添加到soapsec
			
			// 获得消息体的附件内容
			SOAPMessage soapMsg = msgContext.getRequestMessage();
			// The attachments are copied before they are removed.
			Vector newattas = new Vector();
			// Attachments are left out of the string given to getSoapSecMessage, so only the
			// envelope is signed or encrypted.
			for (Iterator it = soapMsg.getAttachments(); it.hasNext();) {
				newattas.addElement(it.next());
			}
			Iterator attas = newattas.iterator();
			
			// 去除附件内容
			soapMsg.removeAllAttachments();
			
			// 得到附件除外的正常内容
			String soapMessage = SOAPUtils.soapMessageToString(soapMsg);
			
			// 产生最终的SOAPSec消息
			String soapSecMessage = soapsec.getSoapSecMessage(soapMessage);
			
			// 将普通的SOAPSec消息转换为SOAPMessage消息体
			SOAPMessage soapSecMsg = SOAPUtils.stringToSOAPMessage(soapSecMessage);
			
			// 将原来消息中的附件添加到当前消息中
			AttachmentPart ap = null;
			// The same AttachmentPart objects are moved onto the newly parsed message.
			while(attas.hasNext()) {
				ap = (AttachmentPart) attas.next();
				soapSecMsg.addAttachmentPart(ap);
			}
			// saveChanges runs only when attachments were added; otherwise the message is used as
			// parsed.
			if (!newattas.isEmpty()) {
				soapSecMsg.saveChanges();
			}
			
			// 将新的消息信息传递给客户端消息体
			msgContext.setRequestMessage(soapSecMsg);
			
			// The full secured message, attachments excluded, is written at info level.
			log.info("-----------------------------------SoapSec Process Result-------------------------------");
			log.info(new String(SOAPUtils.soapMessageToString(soapSecMsg)));
			log.info("--------------------------------------------------------------------------------------------");
        }
        
        // Always returns true, so the handler chain goes on.
        return true;
    }
    
    /**
     * 处理服务端返回的消息.
     * @param msgContext 消息上下文
     * @return 是否继续传递消息到下一个节点
     * @throws Exception 处理过程可能会产生的异常
     */
    public boolean handleResponse(MessageContext msgContext) throws Exception {
    	// 获得消息体的附件内容
		SOAPMessage soapSecMsg = msgContext.getResponseMessage();
		// The attachments are copied before they are removed.
		Vector newattas = new Vector();
		// Attachments are set aside here as for requests, so only the envelope is decrypted or
		// verified.
		for (Iterator it = soapSecMsg.getAttachments(); it.hasNext();) {
			newattas.addElement(it.next());
		}
		Iterator attas = newattas.iterator();

		// 去除附件内容
		soapSecMsg.removeAllAttachments();
		
		// 得到附件除外的正常内容
		String soapSecMessage = SOAPUtils.soapMessageToString(soapSecMsg);
		
		// 对内容进行解密/验证签名处理
		if(null == soapsec) {
			// Response handling does not depend on the init flags; a new SOAPSecurity lets it run
			// even when requests were sent unsecured.
			soapsec = new SOAPSecurity();
		}
		// 使用默认的SecurityKeyProcessor.
		SecurityTokenKeyProcessor stkp = new DefaultSecurityKeyProcessor();
		// The key processor and decryption key are set again on every response, replacing earlier
		// values.
		soapsec.setSecurityTokenKeyProcessor(stkp);
		// privateKey stays null when PrivateKey was missing from the config.
		soapsec.setDecKey(this.privateKey);
		
		// Returns the plain envelope string after decryption or verification.
		String soapMessage = soapsec.getSoapMessage(soapSecMessage);
		
		// 将解密验证后的消息转化为SOAPMessage消息体
		SOAPMessage soapMsg = SOAPUtils.stringToSOAPMessage(soapMessage);
		
		// 将原来消息中的附件添加到当前消息中
		AttachmentPart ap = null;
		// Unlike handleRequest, no saveChanges follows the re-added attachments.
		while(attas.hasNext()) {
			ap = (AttachmentPart) attas.next();
			soapMsg.addAttachmentPart(ap);
		}
				
		// 将新的消息信息传递给客户端消息体
		msgContext.setResponseMessage(soapMsg);
		
		// Stored under the class name so later code can read the SOAPSecurity used for this
		// response.
		msgContext.setProperty(SOAPSecurity.class.getName(), soapsec);
		
		// The decrypted message goes to the debug log only, not to standard output.
		log.debug("-----------------------------------SoapSec Process Result-------------------------------");
		log.debug(new String(SOAPUtils.soapMessageToString(soapMsg)));
		log.debug("----------------------------------------------------------------------------------------");
        
        return true;
    }
    
    /**
     * 处理错误信息.
     * @param msgContext 消息上下文
     * @return 是否继续传递消息到下一个节点
     * @throws Exception 处理过程可能发生的异常
     */
    public boolean handleFault(MessageContext msgContext) throws Exception {
    	// Writes the fault code followed by the fault string, with no separator, to standard
    	// output, and then continues the chain.
    	SOAPFault soapFault = msgContext.getResponseMessage().getSOAPBody().getFault();
    	System.out.println(soapFault.getFaultCode() + soapFault.getFaultString());
        return true;
    }

    /**
     * 添加加密信域.
     * @throws Exception
     */
    private void addEncryption() throws Exception {
		// 创建加密算法对象
    	Encryption enc = new Encryption();
    	
		// 从指定的密钥库中获得公钥
		String keystore_location = "./conf/ws.keystore";
        // The keystore path is relative, so it resolves against the process working directory.
        char password[] = "KEYSTORE_PASSWORD".toCharArray();
        // A JKS keystore is opened on each call, so the file is read once for every Encryption
        // added.
        KeyStore keystore = KeyStore.getInstance("JKS");
        FileInputStream in=new FileInputStream(keystore_location);
        keystore.load(in, password);
        in.close();
       
        // 获得证书，从中提取公钥
        Key encKeyKey = keystore.getCertificate("aspserver1").getPublicKey(); 
				
		// 设置加密密钥
    	enc.setEncKeyKey(encKeyKey);
		// The certificate's public key under alias aspserver1 becomes the key-encryption key; each
		// call adds one Encryption.
		soapsec.addEncryption(enc); // 添加安全算法信息
    }
    
    /**
     * 添加签名域.
     * @throws Exception
     */
    private void addSignature() throws Exception {
    	// 创建签名算法对象
		Signature sign = new Signature();

		// 创建安全信息，需要设置签名密钥
		SecurityToken secToken = new SecurityToken();
		// 为安全信息设置签名密钥
		secToken.setSignKey(privateKey);
		// 为安全信息设置签名密钥名称.
		secToken.setSignKeyName("mykey");
		// 添加安全信息
		sign.setSecurityToken(secToken);

		// 数字签名加密算法
		String signMethod = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
		// Uses the XML Signature URI for RSA with SHA-1.
		sign.setSignatureMethod(signMethod);
		
		// 从密钥库中取得验证所用的公钥
		String keystore_location = "./conf/ws.keystore";
        // The keystore is loaded again here, so with both operations enabled the file is read
        // twice.
        char password[] = "KEYSTORE_PASSWORD".toCharArray();
        KeyStore keystore = KeyStore.getInstance("JKS");
        FileInputStream in=new FileInputStream(keystore_location);
        keystore.load(in, password);
        in.close();
       
        // 获得证书，从中提取公钥
        Key verifyKey = keystore.getCertificate("aspserver1").getPublicKey(); 
		// Verification uses the same certificate's public key that addEncryption uses for
		// encryption.
		secToken.setVerifyKey(verifyKey);

		// 添加安全算法信息
		soapsec.addSignature(sign);
    }
}
