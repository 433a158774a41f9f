package org.beltavex.soap.soapsec.securitytoken;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.beltavex.soap.soapsec.Constants;
import org.beltavex.soap.soapsec.SOAPException;
import org.beltavex.soap.util.Base64Utils;
import org.beltavex.soap.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An X.509 v3 certificate carried in a wsse:BinarySecurityToken.
 * <blockquote><pre>
 * 	&lt;wsse:BinarySecurityToken ValueType="wsse:X509v3" EncodingType="wsse:Base64Binary"&gt;
 * 		MIIB...
 * 	&lt;/wsse:BinarySecurityToken&gt;
 * </pre></blockquote>
 */
public class X509CertToken extends SecurityToken {

	/**
	 * ValueType of an X.509 v3 certificate
	 */
	public static final String TYPE_X509V3 = "wsse:X509v3";

	private X509Certificate cert = null;

	/**
	 * @param cert the certificate, whose public key verifies the token's signatures
	 */
	public X509CertToken(X509Certificate cert) {
		// No element supplies the namespace, prefix and local name, so they are set here.
		this.namespaceURI = Constants.NS_URI_WSSE;
		this.prefix = Constants.NS_PRE_WSSE;
		this.localName = Constants.ELEM_BINARYSECURITYTOKEN;
		this.cert = cert;
		// Must follow the cert assignment, because setAlgorithms reads its public key.
		setAlgorithms();
	}

	/**
	 * Reads the certificate from a wsse:BinarySecurityToken element.
	 */
	public X509CertToken(Element eToken) throws SOAPException {
		super(eToken);
		try {
			// The MIME decoder accepts base64 split over lines; any decode or parse failure
			// becomes an InvalidSecToken fault.
			byte[] der = Base64Utils.base64Decode(XMLUtils.getTextValueOfElement(eToken));
			this.cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(der));
		} catch (Exception ex) {
			throw new SOAPException(Constants.FAULT_CODE_InvalidSecToken, "Invalid X509v3 certificate.", ex);
		}
		// Runs only once cert is read; a failed read has already thrown.
		setAlgorithms();
	}

	private void setAlgorithms() {
		// A DSA key picks DSA with SHA-1; every other key algorithm, EC included, gets RSA with
		// SHA-1.
		this.signAlgorithm = "DSA".equals(cert.getPublicKey().getAlgorithm())
				? Constants.ALG_DSAWITHSHA1_URI : Constants.ALG_RSAWITHSHA1_URI;
	}

	public X509Certificate getX509v3Cert() {
		return this.cert;
	}

	/**
	 * @return the key set with setVerifyKey, else the certificate's public key
	 */
	public Key getVerifyKey() {
		return this.verifyKey != null ? this.verifyKey : this.cert.getPublicKey();
	}

	public Element toElement(Document doc) throws SOAPException {
		Element eToken = super.toElement(doc);
		eToken.setAttribute(Constants.ATTR_WSSE_VALUETYPE, TYPE_X509V3);
		eToken.setAttribute(Constants.ATTR_WSSE_ENCODINGTYPE, "wsse:Base64Binary");
		try {
			// getEncoded gives the certificate's DER bytes; an encoding failure is reported as an
			// InvalidSecToken fault.
			eToken.appendChild(doc.createTextNode(Base64Utils.base64Encode(cert.getEncoded())));
		} catch (Exception ex) {
			throw new SOAPException(Constants.FAULT_CODE_InvalidSecToken, "Invalid X509v3 certificate.", ex);
		}
		// The built element is kept as this token's element.
		this.element = eToken;
		return eToken;
	}
}
