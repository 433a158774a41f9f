package com.zentenex.smime;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.mail.MessagingException;

/**
 * Operations shared by signed S/MIME content. Signers and certificates can only be added while the
 * content is not read-only, and readers see changes only after checkDirty() has run.
 */
public interface SignedContent {

	/**
	 * Adds a certificate to the Multipart which will be included in the
	 * signature message. This is not mandatory.
	 * 
	 * @param cert The certificate to include.
	 * @throws MessagingException 
	 */
	public abstract void addCertificate(X509Certificate cert)
			throws MessagingException;

	/**
	 * Add a signer for this message with default Capabilities. 
	 * 
	 * @param key The PrivateKey of the signer.
	 * @param cert The cert of the signer. This will be included in the message.
	 * @param digestAlgorithm The algorithm to use, such as SHA-1.
	 * @throws NoSuchAlgorithmException 
	 * @throws MessagingException 
	 */
	public abstract void addSigner(PrivateKey key, X509Certificate cert, String digestAlgorithm)
			throws NoSuchAlgorithmException, MessagingException;

	/**
	 * Add a Signer for this message. Restricts output encryption to the 
	 * algorithms specified in the Capabilities Object.
	 * 
	 * @param key The PrivateKey of the signer.
	 * @param cert The cert of the signer. This will be included in the message.
	 * @param digestAlgorithm The algorithm to use, such as SHA-384.
	 * @param capabilities Capabilities object describing the encryption
	 * algorithms the recipient can handle
	 * @throws NoSuchAlgorithmException If the digestAlgorithm is not valid
	 * @throws MessagingException 
	 */
	public abstract void addSigner(PrivateKey key, X509Certificate cert,
			String digestAlgorithm, Capabilities capabilities)
			throws NoSuchAlgorithmException, MessagingException;

	/**
	 * Add a Signer for this message. Restricts output encryption to the 
	 * algorithms specified in the Capabilities Object.
	 *  
	 * @param key The PrivateKey of the signer.
	 * @param cert The cert of the signer. This will be included in the message
	 * if addCertificate is enabled.
	 * @param digestAlgorithm The algorithm to use, such as SHA-384.
	 * @param capabilities Capabilities object describing the encryption
	 * algorithms the recipient can handle
	 * @param addCertificate Enable to include the signer's certificate in the
	 * message.
	 * @throws NoSuchAlgorithmException If the digestAlgorithm is not valid
	 * @throws MessagingException 
	 */
	public abstract void addSigner(PrivateKey key, X509Certificate cert,
			String digestAlgorithm, Capabilities capabilities,
			boolean addCertificate) throws NoSuchAlgorithmException,
			MessagingException;

	/**
	 * Add a Signer for this message with default Capabilities.
	 *  
	 * @param key The PrivateKey of the signer.
	 * @param cert An array of certificates in the chain. The first of which
	 * will be the one that corresponds to the signing PrivateKey.
	 * @param digestAlgorithm The algorithm to use, such as SHA-384.
	 * @throws NoSuchAlgorithmException If the digestAlgorithm is not valid
	 * @throws MessagingException 
	 */
	public abstract void addSigner(PrivateKey key, X509Certificate[] cert,
			String digestAlgorithm) throws NoSuchAlgorithmException,
			MessagingException;

	/**
	 * Add a Signer for this message. Restricts output encryption to the 
	 * algorithms specified in the Capabilities Object.
	 *  
	 * @param key The PrivateKey of the signer.
	 * @param cert An array of certificates in the chain. The first of which
	 * will be the one that corresponds to the signing PrivateKey.
	 * @param digestAlgorithm The algorithm to use, such as SHA-384.
	 * @param capabilities Capabilities object describing the encryption
	 * algorithms the recipient can handle
	 * @throws NoSuchAlgorithmException If the digestAlgorithm is not valid
	 * @throws MessagingException 
	 */
	public abstract void addSigner(PrivateKey key, X509Certificate[] cert,
			String digestAlgorithm, Capabilities capabilities)
			throws NoSuchAlgorithmException, MessagingException;

	/**
	 * If the content is dirty, brings the encoded signed data up to date and
	 * marks it clean.
	 * 
	 * @throws MessagingException
	 */
	public abstract void checkDirty() throws MessagingException;

	/**
	 * Returns the collection of certificates in the signed block.
	 * 
	 * @return An enumeration of X509Certificate Objects.
	 * @throws SMIMEException
	 */
	public abstract Enumeration getCertificates() throws SMIMEException;

	/**
	 * Gets the first SignerInformation object or null if no Signer.
	 * 
	 * @return The first SignerInformation Object
	 * @throws SMIMEException 
	 */
	public abstract SignerInformation getFirstSigner() throws SMIMEException;

	/**
	 * Gets the Provider (if any) that is handling the complex part of the 
	 * cryptography.
	 * 
	 * @return The name of the Java provider handling crypto.
	 */
	public abstract String getProvider();

	/**
	 * Returns the data that was signed, decoded into its Java content object.
	 */
	public abstract Object getSignedContent() throws IOException,
			MessagingException;

	/**
	 * Gets an Enumeration of the SignerInformation elements of the PKCS#7
	 * object.
	 * 
	 * @return An Enumeration of SignerInformation objects.
	 * @throws SMIMEException 
	 */
	public abstract Enumeration getSigners() throws SMIMEException;

	/**
	 * @return True if this content can't be modified.
	 */
	public abstract boolean isReadOnly();

	/**
	 * Sets the Provider to get the crypto working
	 * 
	 * @param provider The Java provider to handle cryptography.
	 */
	public abstract void setProvider(String provider);

	/**
	 * Verifies that this message was signed by the signerCert without throwing
	 * an Exception.
	 * 
	 * @return True if this message was signed with signerCert, false if the
	 * signerCert didn't sign this message or verification otherwise failed. 
	 * @throws NoSuchAlgorithmException If the necessary algorithm for 
	 * verification is not available.
	 * @throws CertificateException If an error occurs decoding the certificate.
	 */
	public abstract boolean verify(X509Certificate signerCert)
			throws NoSuchAlgorithmException, CertificateException;

}
