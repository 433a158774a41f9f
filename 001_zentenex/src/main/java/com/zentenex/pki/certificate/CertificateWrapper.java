/*
 * Wraps an ASN.1 X.509 Certificate so a certificate can be built field by field or decoded from
 * bytes, and converts between that object and the JCA X509Certificate. Every setter and copy
 * method reaches the certificate through getCertificate, which first fills any missing algorithm
 * parameters with ASN.1 NULL. The bytes from encodeToBeSigned are the part a signature covers. The
 * signature value is stored separately with setSignature, and then encode produces the complete
 * certificate.
 */
package com.zentenex.pki.certificate;

import com.zentenex.asn1.DecodeException;
import com.zentenex.asn1.EncodeException;
import com.zentenex.asn1.Null;
import com.zentenex.asn1.ObjectIdentifier;
import com.zentenex.asn1.x509.Certificate;
import com.zentenex.asn1.x509.Extension;
import com.zentenex.asn1.x509.Name;
import com.zentenex.asn1.x509.SubjectPublicKeyInfo;
import com.zentenex.asn1.x509.Time;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

public class CertificateWrapper {

    private Certificate mCertificate;
    
    public CertificateWrapper() {
        this(new Certificate("x509Certificate"));
    }
    
    public CertificateWrapper(Certificate cert)
    {
        mCertificate = cert;
    }
    
    public CertificateWrapper(byte[] bytes)
    throws DecodeException
    {
        // Starts from an empty certificate structure and lets decode fill it; a DecodeException
        // propagates out of the constructor.
        this();
        mCertificate.decode(bytes);
    }
    
    public void addExtension(Extension extension)
    {
        // The Extension class is looked up on the first call and cached in the static
        // extensionClass, so later calls reuse it.
        getCertificate().getExtensions().addComponent(extension, extensionClass != null ? extensionClass : (extensionClass = classForName("com.zentenex.asn1.x509.Extension")));
    }
    
    public void addSubject(String oid, String value)
    {
        Name subject = getCertificate().getSubject();
        subject.addRDN(oid, value);
    }
    
    public static X509Certificate asnToJava(Certificate asnCert)
    throws CertificateException, EncodeException
    {
        // Conversion goes through DER bytes: the ASN.1 object is encoded and the JCA factory
        // parses them, so encoding errors arrive as EncodeException and parse errors as
        // CertificateException.
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        byte[] encoded = asnCert.encode();
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
    }

    /**
     * Set lazily by addExtension and shared by all instances.
     */
    static Class extensionClass;
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Turns a missing class into an Error, so callers get an unchecked failure instead of
            // a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    public void copyIssuer(Name name)
    {
        this.getCertificate().getIssuer().copy(name);
    }
    
    public void copySignatureAlgorithm(ObjectIdentifier objectId)
    {
        // The same OID goes into the signature field inside the signed part and into the outer
        // signatureAlgorithm, which X.509 requires to match.
        this.getCertificate().getToBeSignedSignature().getAlgorithm().copy(objectId);
        this.getCertificate().getAlgorithmIdentifier().getAlgorithm().copy(objectId);
    }
    
    public void copySubject(Name subject)
    {
        this.getCertificate().getSubject().copy(subject);
    }
    
    public void copySubjectPublicKeyInfo(SubjectPublicKeyInfo subjectPublicKeyInfo)
    {
        this.getCertificate().getSubjectPublicKeyInfo().copy(subjectPublicKeyInfo);
    }
    
    public byte[] encode()
    throws EncodeException
    {
        return this.getCertificate().encode();
    }
    
    public byte[] encodeToBeSigned()
    throws EncodeException
    {
        return this.getCertificate().getToBeSigned().encode();
    }
    
    public Certificate getCertificate() {
        // Runs on every access, so parameters left unset are encoded as ASN.1 NULL in both
        // algorithm identifiers, while values already present are kept.
        if (mCertificate.getToBeSignedSignature().getParameters().getActual() == null)
            mCertificate.getToBeSignedSignature().getParameters().setActual(new Null("AlgorithmIdentifierParameterNull"));
        
        if (mCertificate.getAlgorithmIdentifier().getParameters().getActual() == null)
            mCertificate.getAlgorithmIdentifier().getParameters().setActual(new Null("AlgorithmIdentifierParameterNull"));

        return mCertificate;
    }
    
    public static Certificate javaToAsn(X509Certificate cert)
    throws CertificateException, DecodeException
    {
        // Reverse of asnToJava: the JCA certificate's DER encoding is decoded into a new ASN.1
        // object.
        byte[] encoded = cert.getEncoded();
        Certificate aCert = new Certificate("X509Certificate");
        aCert.decode(encoded);
        return aCert;
    }

    public void setNotAfter(Date d)
    {
        Time time = this.getCertificate().getValidity().getNotAfter();
        setValidity(time, d);
    }
    
    public void setNotBefore(Date d)
    {
        Time time = this.getCertificate().getValidity().getNotBefore();
        setValidity(time, d);
    }
    
    public void setSerialNumber(BigInteger serialNumber)
    {
        this.getCertificate().getSerialNumber().setValue(serialNumber);
    }
    
    public void setSignature(byte[] signature)
    {
        this.getCertificate().getSignature().setValue(signature);
    }
    
    private void setValidity(Time time, Date d) 
    {
        // Stores the date in the UTCTime alternative and then selects that alternative as the Time
        // choice, so the other alternative is never chosen here.
        time.getUTCTime().setValue(d);
        time.setActual(time.getUTCTime());
    }
    
    public void setVersion(BigInteger version) 
    {
        this.getCertificate().getVersion().setValue(version);
    }
    
}
