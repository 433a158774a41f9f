package com.zentenex.smime;

import com.zentenex.asn1.DecodeException;
import com.zentenex.asn1.cms.IssuerAndSerialNumber;
import com.zentenex.asn1.cms.RecipientInfo;
import com.zentenex.asn1.x509.Certificate;
import com.zentenex.pki.AlgorithmMapperKojak;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Describes a recipient of an enveloped message.
 */
public class RecipientInformation {

	private IssuerAndSerialNumber mIssuerAndSerialNumber;
	private String mAlgorithm;
	private String mIssuerDN;
	
	protected RecipientInformation(RecipientInfo info) throws SMIMEException {
		// Only key transport recipients are handled; any other recipient form is rejected here.
		if(info.getKtri() == null) {
			throw new SMIMEException("Unsupported key type");
		}

		mIssuerAndSerialNumber = 
			info.getKtri().getRid().getIssuerAndSerialNumber();
			
		try {
			// The key encryption OID is mapped to a Java algorithm name up front, so an unknown
			// algorithm fails at construction rather than at decryption.
			mAlgorithm = AlgorithmMapperKojak.getJavaAlgorithm(
					info.getKtri().getKeyEncryptionAlgorithm().getAlgorithm());
		} catch (NoSuchAlgorithmException e) {
			throw new SMIMEException("Unknown algorithm: " +
					info.getKtri().getKeyEncryptionAlgorithm().getAlgorithm(), e
					);
		}
	}

	/**
	 * @return The public key algorithm used to encrypt the CEK for this
	 * recipient.
	 */
	public String getAlgorithm() {
		return mAlgorithm;
	}

	/**
	 * @return The issuer DN of the recipient's certificate.
	 */
	public String getIssuerDN() {
		return mIssuerAndSerialNumber.getIssuer().toString();
	}

	/**
	 * @return The serial number of the certificate.
	 */
	public BigInteger getSerialNumber() {
		// The serial number is stored as a generic ASN.1 value and cast back to BigInteger.
		return (BigInteger)mIssuerAndSerialNumber.getSerialNumber().getValue();
	}

	/**
	 * @param cert The certificate to match against
	 * @return True if this RecipientInformation represents a subject of the
	 * certificate.
	 */
	public boolean matches(X509Certificate cert) 
			throws CertificateEncodingException {
		// Builds an IssuerAndSerialNumber from the certificate so that equality covers both the
		// issuer name and the serial number, as CMS identifies the recipient by the pair.
		IssuerAndSerialNumber iasn = 
			new IssuerAndSerialNumber("issuerAndSerialNumber");
		
		iasn.getSerialNumber().setValue(cert.getSerialNumber());
		
		Certificate asnCert = new Certificate("asnCert");
		
		try {
			// The certificate is re-decoded from its DER form to obtain the issuer in the same
			// ASN.1 representation stored in this object.
			asnCert.decode(cert.getEncoded());
		} catch (DecodeException e) {
			throw new CertificateEncodingException("Invalid cert");
		}
		
		iasn.getIssuer().copy(asnCert.getIssuer());
		
		return iasn.equals(mIssuerAndSerialNumber);
	}
}
