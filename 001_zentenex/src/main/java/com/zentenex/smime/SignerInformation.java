package com.zentenex.smime;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
  * Contains information about each signer of a SIMEContent.
  * <P>
  *
  */
public class SignerInformation
{
	// these ivars fit the basic types that should exist in an SMIME signature
	private X509Certificate mCertificate;
	/**
	 * All fields are set only in the constructor and there are no setters, so an instance never
	 * changes after creation.
	 */
	private Capabilities mCapabilities;
	private String mDigestAlgorithm;
	private String mEncryptionAlgorithm;
	private Date mSigningTime;
	
	/**
	  * The only constructor for this class. Sets up all of the instance
	  * variables. Normally, objects of this class do not need to be
	  * modifiable, so we set all of the instance variables at once, then return
	  * it. Note, null may be passed to any of the parameters and will be stored.
	  *
	  * @param certificate X509Certificate of this signer
	  * @param digestAlgorithm String containing the string representation of the algorithm used to digest. E.g., MD5, SHA1
	  * @param encryptionAlgorithm String containing the string representation of the algorithm used to sign. E.g., RSAPKCS#1, DES/CBC
	  * @param signingTime Date that the message was signed
	  * @param caps Capabilities Capabilities of the signer cryiptographic service.
	  */
	public SignerInformation( X509Certificate certificate, Capabilities caps,
		String digestAlgorithm, String encryptionAlgorithm, Date signingTime )
	{
		this.mCertificate = certificate;
		this.mCapabilities = caps;
		this.mDigestAlgorithm = digestAlgorithm;
		this.mEncryptionAlgorithm = encryptionAlgorithm;
		this.mSigningTime = signingTime;
	}
	
	/**
	  * Determines if this is equal to anthoher SignerInformation object.  To
	  * be considered equivalent a SignerInformation's signing time, encryption
	  * and digest algorithms, cpabilities, and X509Certificate must be equal.
	  */
	public boolean equals( Object rhs )
	{
		// All five fields must match. Two null fields are equal; a null field on only one
		// side makes the result false.
		if( rhs instanceof SignerInformation )
		{
			SignerInformation si = (SignerInformation)rhs;
			return
				fieldEquals( si.getSigningTime(), getSigningTime() ) &&
				fieldEquals( si.getEncryptionAlgorithm(), getEncryptionAlgorithm() ) &&
				fieldEquals( si.getDigestAlgorithm(), getDigestAlgorithm() ) &&
				fieldEquals( si.getCapabilities(), getCapabilities() ) &&
				fieldEquals( si.getCertificate(), getCertificate() );
		}
		else return false;
	}
	
	private static boolean fieldEquals( Object a, Object b )
	{
		return a == null ? b == null : a.equals( b );
	}
	
	/**
	  * Gets the S/MIME capabilities of the signer.
	  *
	  * @returns an S/MIME capabilities object
	  */
	public Capabilities getCapabilities()
	{
		return mCapabilities;
	}
	
	/**
	  * Gets the X509Certificate of the signer.
	  *
	  * @returns an X509Certificate object
	  */
	public X509Certificate getCertificate()
	{
		return mCertificate;
	}
	
	/**
	  * Gets as String containing the digest algorithm.
	  *
	  * @returns a String containing a digest algorithm, such as MD5 or SHA1
	  */
	public String getDigestAlgorithm()
	{
		return mDigestAlgorithm;
	}
	
	/**
	  * Returns a String containing the signing algorithm used.
	  *
	  * @returns a String containing an encryption algorithm such as RSA/PAD or DES/CBC
	  */
	public String getEncryptionAlgorithm()
	{
		return mEncryptionAlgorithm;
	}
	
	/**
	  * Returns a Date containing the time of signature.
	  *
	  * @returns a Date object with the stored signing time
	  */
	public Date getSigningTime()
	{
		return mSigningTime;
	}
}
