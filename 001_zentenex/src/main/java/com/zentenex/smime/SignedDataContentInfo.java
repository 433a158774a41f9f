/*
 * Builds and parses CMS/PKCS#7 signed-data messages and serves the encoded result as a read-only
 * JavaMail DataSource. To sign, construct with a content type and the enclosed flag, call setData
 * (which hashes the content with MD5 and SHA1 and stores it only when enclosed), then call
 * addSigner once per signer, optionally addCertificate, and finally encode or getInputStream. To
 * read, call decode, which replaces the ContentInfo tree, installs AuthAttrTypeMapper so signed
 * attribute values decode to concrete classes, and routes enclosed id-data content back through
 * setData. For detached content the caller must hash it with setData or hashSignedBytes before
 * verifySignature. All methods share mSignedData, the two digests and the optional provider name
 * used for every Signature lookup.
 */
package com.zentenex.smime;

import com.zentenex.asn1.AbstractAsnObject;
import com.zentenex.asn1.AbstractTimeObject;
import com.zentenex.asn1.AsnInteger;
import com.zentenex.asn1.AsnObject;
import com.zentenex.asn1.DecodeException;
import com.zentenex.asn1.EncodeException;
import com.zentenex.asn1.ObjectIdentifier;
import com.zentenex.asn1.TypeMapper;
import com.zentenex.asn1.UTCTime;
import com.zentenex.asn1.cms.Attribute;
import com.zentenex.asn1.cms.AttributeValue;
import com.zentenex.asn1.cms.CertificateChoices;
import com.zentenex.asn1.cms.CertificateSet;
import com.zentenex.asn1.cms.ContentInfo;
import com.zentenex.asn1.cms.Identifiers;
import com.zentenex.asn1.cms.IssuerAndSerialNumber;
import com.zentenex.asn1.cms.MessageDigest;
import com.zentenex.asn1.cms.SignedAttributes;
import com.zentenex.asn1.cms.SignedData;
import com.zentenex.asn1.cms.SignerInfo;
import com.zentenex.asn1.cms.SignerInfos;
import com.zentenex.asn1.smime.SMIMECapabilities;
import com.zentenex.asn1.x509.Certificate;
import com.zentenex.asn1.x509.Name;
import com.zentenex.asn1.x509.Time;
import com.zentenex.pki.AlgorithmMapperKojak;
import com.zentenex.pki.certificate.CertificateWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.activation.DataSource;

/**
 * <p>This is the main object for dealing with the application/pkcs7-mime type:
 * Signed-Data (PKCS#7).  It also implements the DataSource interface to work
 * well with JavaMail API.</p>
 *
 */
public class SignedDataContentInfo implements DataSource {
  /**
   * Outer ContentInfo whose content is mSignedData; encode serializes this object, and decode
   * replaces it with a freshly decoded tree.
   */
  private ContentInfo mContentInfo;
  /**
   * Set in the constructor and reset by decode; set to null when decode rejects a non-signedData
   * message, so later calls that read it will fail.
   */
  private SignedData mSignedData;
  /**
   * SHA1 and MD5 digests of the content, always computed together by hashSignedBytes; addSigner
   * puts one into the messageDigest attribute and verifySignature compares one against it.
   */
  private byte[] mSHA1Digest;
  private byte[] mMD5Digest;
  /**
   * When true, setData also stores the content in eContent; when false the content is only hashed
   * (detached signature).
   */
  private boolean mEnclosed;
  /**
   * Returned by getContentType for the DataSource contract; not used in encoding.
   */
  private String mContentType;
  /**
   * Provider name for Signature lookups; null selects the default provider search.
   */
  private String mProvider;

  /**
   * Lazily loaded by doGetActualClass and cached in static fields, so every instance shares them.
   */
  static Class contentTypeClass;
  static Class octetStringClass;
  static Class timeClass;
  static Class smimeCapabilitiesClass;

  public static final int DETATCHED = 0;
  public static final int ENCLOSED = 1;

  /**
   * Inner, non-static class because it falls back to the enclosing instance's doGetActualClass for
   * the four signed-attribute types this class knows.
   */
  public class AuthAttrTypeMapper implements TypeMapper {
    private TypeMapper mClientTypeMapper;

    public AuthAttrTypeMapper() {
      this(null);
    }

    public AuthAttrTypeMapper(TypeMapper clientTypeMapper) {
      mClientTypeMapper = clientTypeMapper;
    }

    /**
     * The client mapper is asked first, so it can override the built-in mappings; only a null
     * answer falls through, and null from both means no known class for the identifier.
     */
    public Class getActualClass(ObjectIdentifier oid) {
      Class actualClass = null;
      if (mClientTypeMapper != null)
        actualClass = mClientTypeMapper.getActualClass(oid);
      if (actualClass == null)
        actualClass = doGetActualClass(oid);
      return actualClass;
    }
  }

  /**
   * The client should use this constructor to create a SignedData object for
   * signing.
   *
   * @param contentType The MIME content type.
   * @param enclosed true to enclose the data, false for detached data.
   */
  public SignedDataContentInfo(String contentType, boolean enclosed) {
    // Version 1 and eContentType id-data describe plain data signed by issuer-and-serial signers,
    // matching what addSigner produces.
    mContentType = contentType;
    mEnclosed = enclosed;
    mSignedData = new SignedData("signedData");
    mSignedData.getVersion().setValue(AsnInteger.makeValue(1));
    mSignedData.getEncapContentInfo().getEContentType().setValue(Identifiers.id_data.getValue());

    mContentInfo = new ContentInfo("contentInfo");
    mContentInfo.getContentType().copy(Identifiers.id_signedData);
    // The same SignedData object is set as the ContentInfo content, so signers and certificates
    // added later appear in encode without further wiring.
    mContentInfo.getContent().setActual(mSignedData);
  }

  /**
   * Converts the Java certificate to its ASN form and adds it to the certificates set inside a
   * CertificateChoices; the choice is added before its certificate is filled by copy, which works
   * because the choice holds that same object. Conversion failures are wrapped in SMIMEException.
   */
  public void addCertificate(X509Certificate userCert) throws SMIMEException {
    try {
      Certificate asnCert = CertificateWrapper.javaToAsn(userCert);
      CertificateChoices certificateChoices = new CertificateChoices();
      Certificate cert = certificateChoices.getCertificate();
      certificateChoices.setActual(cert);
      mSignedData.getCertificates().addComponent(certificateChoices);
      cert.copy(asnCert);
    } catch (CertificateException e) {
      throw new SMIMEException("Unable to decode certificate", e);
    } catch (DecodeException e) {
      throw new SMIMEException("Unable to re-encode certificate", e);
    }
  }

  /**
   * Signs this message with a certificate and private key.
   *
   * @param certificate The certificate to usde for signing.
   * @param privateKey The private key to use for signing.
   * @param algorithmName Use a string like "SHA1WithRSA" or "MD5WithRSA"
   */
  public void addSigner(java.security.cert.Certificate certificate, PrivateKey privateKey, String algorithmName)
      throws EncodeException, DecodeException {
    // Uses a default Capabilities object for the smimeCapabilities signed attribute.
    addSigner(certificate, privateKey, algorithmName, new Capabilities());
  }

  /**
   * Signs this message with a certificate and private key.
   *
   * @param certificate The certificate to usde for signing.
   * @param privateKey The private key to use for signing.
   * @param algorithmName Use a string like "SHA1WithRSA" or "MD5WithRSA"
   * @param caps The S/MIME capabilties to include with this signer.
   */
  public void addSigner(java.security.cert.Certificate certificate, PrivateKey privateKey, String algorithmName, Capabilities caps)
      throws EncodeException, DecodeException {
    
    try {
      // Passes the certificate's encoded form to the byte-array overload, which decodes it to read
      // issuer and serial number.
      addSigner(certificate.getEncoded(), privateKey, algorithmName, caps);
    } catch (CertificateEncodingException e) {
      throw new EncodeException(e);
    }
  }

  /**
   * Signs this message with a certificate and private key.
   *
   * @param encodedCert The encoded certificate to use for signing.
   * @param privateKey The private key to use for signing.
   * @param algorithmName Use a string like "SHA1WithRSA" or "MD5WithRSA"
   * @param caps The S/MIME capabilties to include with this signer.
   */
  public void addSigner(byte[] encodedCert, PrivateKey privateKey, String algorithmName, Capabilities caps)
      throws EncodeException, DecodeException {

    // Precondition: setData or hashSignedBytes must run first. Only the MD5 field is checked,
    // because hashSignedBytes sets both digests together.
    if (mMD5Digest == null)
      throw new IllegalStateException("Set the message content before trying to sign!");

    try {
      Certificate cert = new Certificate("signerCert");
      // The signer certificate is decoded only to copy its issuer and serial number into the
      // SignerInfo; it is not added to the certificates set.
      cert.decode(encodedCert);

      SignerInfo signerInfo = new SignerInfo("signerInfo");
      signerInfo.getVersion().setValue(AsnInteger.makeValue(1));
      // Selects the issuerAndSerialNumber alternative of the signer identifier, consistent with
      // SignerInfo version 1.
      signerInfo.getSid().setActual(signerInfo.getSid().getIssuerAndSerialNumber());

      IssuerAndSerialNumber iasn = signerInfo.getIssuerAndSerialNumber();
      Name issuer = iasn.getIssuer();
      issuer.copy(cert.getIssuer());
      signerInfo.getIssuerAndSerialNumber().getSerialNumber().copy(cert.getSerialNumber());

      // Maps a Java name such as "SHA1WithRSA" to its digest algorithm identifier. addUnique on
      // the next lines keeps digestAlgorithms free of duplicates when several signers share a
      // digest.
      signerInfo.getDigestAlgorithm().getAlgorithm()
        .copy(AlgorithmMapperKojak.getDigestAlgorithmId(algorithmName));
      signerInfo.getDigestAlgorithm().chooseParameters();
      mSignedData.getDigestAlgorithms().addUnique(signerInfo.getDigestAlgorithm());

      // The same Java name is mapped separately to the signature (encryption) algorithm
      // identifier.
      signerInfo.getSignatureAlgorithm().getAlgorithm()
        .copy(AlgorithmMapperKojak.getEncryptionAlgorithmId(algorithmName));
      signerInfo.getSignatureAlgorithm().chooseParameters();

      // Add in S/MIME attributes - SHA digest, capabilities, timestamp...
      SignedAttributes signedAttributes = signerInfo.getSignedAttrs();

      Attribute hashAttribute = new Attribute("hash attribute");
      hashAttribute.getType().copy(Identifiers.id_messageDigest);
      MessageDigest mdAttributeValue = new MessageDigest("mdAttributeValue");
      // The digest is chosen by name prefix: "SHA1WithRSA" uppercases to "SHA1WITHRSA" and gets
      // the SHA1 digest, while "MD5WithRSA", or any name not starting with SHA, gets the MD5
      // digest.
      if (algorithmName.toUpperCase().startsWith("SHA"))
        mdAttributeValue.setValue(mSHA1Digest);
      else
        mdAttributeValue.setValue(mMD5Digest);

      AttributeValue attributeValue = new AttributeValue("attributeValue");
      attributeValue.setActual(mdAttributeValue);
      hashAttribute.getValues().addComponent(attributeValue);
      signedAttributes.addComponent(hashAttribute);

      // Signing time is the current clock time, stored as UTCTime.
      Attribute signingTimeAttribute = new Attribute("signingTimeAttribute");
      signingTimeAttribute.getType().copy(Identifiers.id_signingTime);
      UTCTime utcTime = new UTCTime("utcTime");
      utcTime.setValue(new Date());
      attributeValue = new AttributeValue("attributeValue");
      attributeValue.setActual(utcTime);
      signingTimeAttribute.getValues().addComponent(attributeValue);
      signedAttributes.addComponent(signingTimeAttribute);

      // The content-type attribute repeats id-data, matching the eContentType set in the
      // constructor.
      Attribute contentTypeAttribute = new Attribute("contentTypeAttribute");
      contentTypeAttribute.getType().copy(Identifiers.id_contentType);
      ObjectIdentifier oid = new ObjectIdentifier("objectIndentifier");
      oid.copy(Identifiers.id_data);
      attributeValue = new AttributeValue("attributeValue");
      attributeValue.setActual(oid);
      contentTypeAttribute.getValues().addComponent(attributeValue);
      signedAttributes.addComponent(contentTypeAttribute);

      // The capabilities come from the caller's Capabilities object, or from the default one
      // supplied by the shorter overloads.
      Attribute smimeCapabilitiesAttribute = new Attribute("smimeCapabilitiesAttribute");
      smimeCapabilitiesAttribute.getType().copy(com.zentenex.asn1.smime.Identifiers.smimeCapabilities);
      SMIMECapabilities smimeCaps = caps.getSMIMECapabilities();
      attributeValue = new AttributeValue("attributeValue");
      attributeValue.setActual(smimeCaps);
      smimeCapabilitiesAttribute.getValues().addComponent(attributeValue);
      signedAttributes.addComponent(smimeCapabilitiesAttribute);

      // The signature covers the DER encoding of the signed attributes, not the content itself;
      // the content is bound in only through the messageDigest attribute.
      Signature signature = getSignature(algorithmName);
      signature.initSign(privateKey);
      // Inside SignerInfo the attributes are encoded with an implicit [0] tag, but the signature
      // must be computed over the SET OF form, so only the first (tag) byte is replaced; length
      // and contents stay the same. verifySignature applies the same rewrite.
      byte[] signedAttributesBytes = signedAttributes.encode();
      // Add a SET tag for signing
      signedAttributesBytes[0] = (byte) 0x31;
      signature.update(signedAttributesBytes);
      signerInfo.getSignature().setValue(signature.sign());

      // The SignerInfo is added only after signing succeeds, so a failed signature adds no signer.
      mSignedData.getSignerInfos().addComponent(signerInfo);
    } catch (SignatureException e) {
      throw new EncodeException(e);
    } catch (InvalidKeyException e) {
      throw new EncodeException(e);
    } catch (NoSuchAlgorithmException e) {
      throw new EncodeException(e);
    } catch (NoSuchProviderException e) {
      // Provider lookup failure reports the configured provider name.
      throw new EncodeException("Unable to find provider: " + mProvider, e);
    }
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so
   * type mapping needs no checked exceptions.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Decoded the byte array into a SignedData object.
   *
   * @param data
   * The data to be decoded.
   */
  public void decode(byte[] data) throws DecodeException {
    // Tracing defaults to the MimeUtils debug setting.
    decode(data, MimeUtils.isDebugMode());
  }

  public void decode(byte[] data, TypeMapper clientTypeMapper, boolean trace) throws DecodeException {
    // Signed attribute values are decoded through this mapper, so messageDigest, signingTime,
    // contentType and smimeCapabilities come back as OctetString, Time, ContentType and
    // SMIMECapabilities.
    TypeMapper authTypeMapper = new AuthAttrTypeMapper(clientTypeMapper);
    mContentInfo = new ContentInfo("contentInfo");
    mContentInfo.setAuthenticatedTypeMapper(authTypeMapper);

    // Trace settings are static on AbstractAsnObject, so they affect every ASN object in the
    // process, not just this message.
    AbstractAsnObject.setTraceEnable(trace);
    AbstractAsnObject.setTracePrefix(trace ? " < " : " ");
    mContentInfo.decode(data);

    // Any outer content type other than signedData is rejected.
    if (Identifiers.id_signedData.equals(mContentInfo.getContentType())) {
      mSignedData = (SignedData) mContentInfo.getContent().getActual();
    } else {
      mSignedData = null;
      throw new DecodeException("contentType of decoded PKCS#7 message must be signedData");
    }

    // Set the decoded message data
    if (mSignedData.getEncapContentInfo().getEContentType().equals(Identifiers.id_data)
        && mSignedData.getEncapContentInfo().getEContent().getValue() != null) {
      setData((byte[]) mSignedData.getEncapContentInfo().getEContent().getValue());
    }
  }

  /**
   * Decoded the byte array into a SignedData object.
   *
   * @param data The data to be decoded.
   * @param trace Enables tracing of the decoding.
   */

  public void decode(byte[] data, boolean trace) throws DecodeException {
    decode(data, null, trace);
  }

  /**
   * Maps the four known signed attribute identifiers to classes, loading each by name once and
   * caching it in its static field; any other identifier yields null.
   */
  private Class doGetActualClass(ObjectIdentifier oid) {
    if (oid.equals(com.zentenex.asn1.pkcs9.Identifiers.contentType)) {
      return (contentTypeClass != null) ? contentTypeClass :
        (contentTypeClass = loadClass("com.zentenex.asn1.cms.ContentType"));
    } else if (oid.equals(com.zentenex.asn1.pkcs9.Identifiers.messageDigest)) {
      return (octetStringClass != null) ? octetStringClass :
        (octetStringClass = loadClass("com.zentenex.asn1.OctetString"));
    } else if (oid.equals(com.zentenex.asn1.pkcs9.Identifiers.signingTime)) {
      return (timeClass != null) ? timeClass :
        (timeClass = loadClass("com.zentenex.asn1.x509.Time"));
    } else if (oid.equals(com.zentenex.asn1.smime.Identifiers.smimeCapabilities)) {
      return (smimeCapabilitiesClass != null) ? smimeCapabilitiesClass :
        (smimeCapabilitiesClass = loadClass("com.zentenex.asn1.smime.SMIMECapabilities"));
    } else {
      // No mapping known for this identifier
      return null;
    }
  }

  /**
   * Encodes this SignedData object back into a byte array.
   */
  public byte[] encode() throws EncodeException {
    return encode(MimeUtils.isDebugMode());
  }

  /**
   * Encodes this SignedData object back into a byte array.
   * @param traceEnable Enables tracing of the encoding.
   */
  public byte[] encode(boolean traceEnable)
      throws EncodeException {

    // Trace state is global, as in decode; the encoding itself is delegated to the ContentInfo
    // tree.
    AbstractAsnObject.setTraceEnable(traceEnable);
    AbstractAsnObject.setTracePrefix(traceEnable ? " > " : " ");
    return mContentInfo.encode();
  }

  /**
   * Attempts to find an enclosed certificate matching the given issuer and serial number.
   *
   * @param issuerAndSerialNumber The certificate's issuer and serial number.
   */
  public Certificate findCertificate(IssuerAndSerialNumber issuerAndSerialNumber) {
    // Linear scan of the enclosed certificates; the first one whose issuer and serial number both
    // equal the given values is returned, or null when none match.
    CertificateSet certs = mSignedData.getCertificates();
    for (int i = 0; i < certs.getComponentCount(); ++i) {
      Certificate cert = certs.getCertificateChoices(i).getActualCertificate();
      if (issuerAndSerialNumber.getIssuer().equals(cert.getIssuer()) && issuerAndSerialNumber.getSerialNumber()
          .equals(cert.getSerialNumber())) {
        return cert;
      }
    }
    return null;
  }

  /**
   * Converts every enclosed certificate to an X509Certificate; a failure on any one aborts the
   * whole enumeration with SMIMEException.
   */
  public Enumeration getCertificates() throws SMIMEException {
    CertificateSet certSet = mSignedData.getCertificates();
    Vector certs = new Vector(certSet.getComponentCount());
    for (int i = 0; i < certSet.getComponentCount(); i++) {
      Certificate cert = certSet.getCertificateChoices(i).getActualCertificate();
      try {
        certs.addElement(CertificateWrapper.asnToJava(cert));
      } catch (EncodeException e) {
        throw new SMIMEException("Unable to encode certificate", e);
      } catch (CertificateException e) {
        throw new SMIMEException("Unable to decode certificate", e);
      }
    }
    return certs.elements();
  }

  /**
   * Returns the MIME content type of the SignedData object.
   */
  public String getContentType() {
    return mContentType;
  }

  /**
   * If data is enclosed in this SignedData object, this method will return it.
   */
  public byte[] getData() {
    // Returns the eContent value as stored, cast to a byte array.
    return (byte[]) mSignedData.getEncapContentInfo().getEContent().getValue();
  }

  /**
   * Encodes again on every call, so the stream reflects the current signers and certificates. The
   * EncodeException cause is not attached to the IOException.
   */
  public InputStream getInputStream() throws IOException {
    try {
      return new ByteArrayInputStream(encode());
    } catch (EncodeException e) {
      throw new IOException("Unable to do ASN.1 encoding");
    }
  }

  public String getName() {
    return "SignedDataContentInfo";
  }

  /**
   * The DataSource is read only; writing always throws UnsupportedOperationException.
   */
  public OutputStream getOutputStream() throws IOException {
    throw new UnsupportedOperationException("At this time, SignedDataContentInfos as DataSources are read only");
  }

  public String getProvider() {
    return mProvider;
  }

  /**
   * Uses the configured provider when set, otherwise the default provider search.
   */
  private Signature getSignature(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException {
    return (mProvider != null) ? Signature.getInstance(algorithm, mProvider) : Signature.getInstance(algorithm);
  }

  /**
   * Returns the first value of the matching attribute, or null when the signer has no attribute of
   * that type.
   */
  public AsnObject getSignedAttributeValue(SignerInfo signerInfo, ObjectIdentifier oid) {
    SignedAttributes attributes = signerInfo.getSignedAttrs();
    Attribute attribute = attributes.findAttribute(oid);
    if (attribute != null) {
      return attribute.getAttributeValue(0);
    } else {
      return null;
    }
  }

  /**
   * getSignerInfo returns null when no signer matches, and this call then throws
   * NullPointerException.
   */
  public SignedAttributes getSignedAttributes(X509Certificate cert) {
    return getSignerInfo(cert).getSignedAttrs();
  }

  /**
   * Resolves signer index to its enclosed certificate through the issuer and serial number; null
   * when the signer's certificate is not enclosed.
   */
  private Certificate getSignerCertificate(int index) {
    // Locate cert in SignedData object
    SignerInfo signerInfo = mSignedData.getSignerInfo(index);
    IssuerAndSerialNumber issuerAndSerialNumber
      = signerInfo.getIssuerAndSerialNumber();
    Certificate cert = findCertificate(issuerAndSerialNumber);

    return cert;
  }

  public int getSignerCount() {
    return mSignedData.getSignerCount();
  }

  /**
   * Builds an IssuerAndSerialNumber from the Java certificate: the serial number comes straight
   * from it, while the issuer is taken from a re-decoded ASN copy because the comparison needs an
   * ASN Name. Encoding or decoding failures become IllegalArgumentException.
   */
  public SignerInfo getSignerInfo(X509Certificate signerCert) {
    // Convert signerCert to an ASN IssuerAndSerialNumber
    IssuerAndSerialNumber iasn = new IssuerAndSerialNumber("issuerAndSerialNumber");
    iasn.getSerialNumber().setValue(signerCert.getSerialNumber());
    Certificate asnCert = new Certificate("asnCert");
    try {
      asnCert.decode(signerCert.getEncoded());
    } catch (DecodeException e) {
      throw new IllegalArgumentException("Invalid cert");
    } catch (CertificateEncodingException e) {
      throw new IllegalArgumentException("Invalid cert");
    }
    iasn.getIssuer().copy(asnCert.getIssuer());

    int result = -1;
    // Returns the first SignerInfo whose signer identifier equals the built value, or null when no
    // signer matches.
    SignerInfos signerInfos = mSignedData.getSignerInfos();
    for (int i = 0; i < signerInfos.getComponentCount(); ++i) {
      SignerInfo signerInfo = (SignerInfo) signerInfos.getComponent(i);
      if (signerInfo.getSid().getActual().equals(iasn)) {
        return signerInfo;
      }
    }

    return null;
  }

  /**
   * Builds one SignerInformation per SignerInfo, in order. The certificate is null when not
   * enclosed, capabilities are null when the attribute is absent, and signing time is null when
   * absent; any algorithm mapping or certificate conversion failure aborts the whole enumeration.
   */
  public Enumeration getSigners() throws SMIMEException {
    Vector signers = new Vector(mSignedData.getSignerCount());

    for (int i = 0; i < mSignedData.getSignerCount(); ++i) {
      try {
        SignerInfo signerInfo = mSignedData.getSignerInfo(i);

        X509Certificate cert = null;
        if (getSignerCertificate(i) != null)
          cert = CertificateWrapper.asnToJava(getSignerCertificate(i));

        String digestAlg = AlgorithmMapperKojak.getJavaAlgorithm(signerInfo.getDigestAlgorithm());
        String encryptAlg = AlgorithmMapperKojak.getJavaAlgorithm(signerInfo.getSignatureAlgorithm());

        // Get S/MIME capabilities
        SMIMECapabilities smimeCaps = (SMIMECapabilities) getSignedAttributeValue(signerInfo,
            com.zentenex.asn1.smime.Identifiers.smimeCapabilities);
        Capabilities caps = null;
        if (smimeCaps != null)
          caps = new Capabilities(smimeCaps);

        // Get signing time
        Date signingTime = null;
        Time time = (Time) getSignedAttributeValue(signerInfo, Identifiers.id_signingTime);
        if (time != null) {
          // Time holds one of its time alternatives; its actual value is read through
          // AbstractTimeObject, whose value is a Date.
          AbstractTimeObject ato = (AbstractTimeObject) time.getActual();
          signingTime = (Date) ato.getValue();
        }

        signers.addElement(new SignerInformation(cert, caps, digestAlg, encryptAlg, signingTime));
      } catch (NoSuchAlgorithmException e) {
        throw new SMIMEException("Unable to map ASN algorithm to Java algorithm", e);
      } catch (EncodeException e) {
        throw new SMIMEException("Problem converting ASN cert to Java cert", e);
      } catch (CertificateException e) {
        throw new SMIMEException("Problem converting ASN cert to Java cert", e);
      }
    }

    return signers.elements();
  }

  /**
   * Always computes both MD5 and SHA1 digests so a later signer or verifier can use either; public
   * so detached content can be hashed without storing it.
   */
  public void hashSignedBytes(byte[] signedBytes) {
    try {
      java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
      md.update(signedBytes);
      mMD5Digest = md.digest();
      md = java.security.MessageDigest.getInstance("SHA1");
      md.update(signedBytes);
      mSHA1Digest = md.digest();
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException("This should never happen: you have no digest algorithms! " + e);
    }

  }

  /**
   * Sets the data to be enclosed within the SignedData object or hashed in the case where
   * detached data will be used.
   *
   * @param octets The data to be enclosed or hashed. 
   */
  public void setData(byte[] octets) {
    // Hashing happens whether or not the content is enclosed, which is what lets addSigner and
    // verifySignature work for detached signatures.
    hashSignedBytes(octets);
    if (mEnclosed) {
      mSignedData.getEncapContentInfo().getEContent().setValue(octets);
    }
  }

  public void setProvider(String provider) {
    mProvider = provider;
  }

  /**
   * Checks the signature over the signed attributes with the certificate's public key, then
   * compares the messageDigest attribute with the locally computed digest. A digest mismatch
   * throws even when the signature itself verified.
   */
  public void verifySignature(X509Certificate signerCert)
      throws SignatureVerificationException, CertificateException, NoSuchAlgorithmException {
    boolean verified = false;

    try {
      SignerInfo signerInfo = getSignerInfo(signerCert);
      if (signerInfo == null)
        throw new CertificateNotPresentException("Message not signed with this certificate");

      // The Java signature name is derived from both the digest and signature algorithm
      // identifiers of this signer.
      String javaSigAlg = AlgorithmMapperKojak.getJavaAlgorithm(signerInfo.getDigestAlgorithm(),
          signerInfo.getSignatureAlgorithm());
      Signature signature = getSignature(javaSigAlg);
      signature.initVerify(signerCert.getPublicKey());
      
      SignedAttributes signedAttributes = signerInfo.getSignedAttrs();
      byte[] encodedAttributes = signedAttributes.encode();
      
      // Encoded for verification as SET not implicitly tagged
      encodedAttributes[0] = (byte) 0x31;
      signature.update(encodedAttributes);

      final byte[] encryptedDigest = signerInfo.getSignatureValue();
      verified = signature.verify(encryptedDigest);
      final byte[] digest;
      // The SHA1 digest is used only when the digest algorithm is exactly the sha_1 identifier;
      // any other identifier is compared against the MD5 digest.
      if (signerInfo.getDigestAlgorithm().getAlgorithm().equals(Identifiers.sha_1))
        digest = mSHA1Digest;
      else
        digest = mMD5Digest;
      
      Attribute digestAttribute = signerInfo.getSignedAttrs()
        .findAttribute(Identifiers.id_messageDigest);
      final byte[] signerDigest =
        (byte[]) digestAttribute.getValues().getComponent(0).getValue();
      if (!Arrays.equals(digest, signerDigest)) {
        throw new SignatureVerificationException(
          "Message altered - signed attribute hash does not match hash of message");
      }
    } catch (java.security.InvalidKeyException e) {
      throw new CertificateException("Certificate key algorithm does not match signature");
    } catch (java.security.SignatureException e) {
      throw new SignatureVerificationException(e);
    } catch (java.security.NoSuchProviderException e) {
      throw new java.security.NoSuchAlgorithmException("Unable to find provider: " + mProvider);
    } catch (com.zentenex.asn1.EncodeException e) {
      throw new SignatureVerificationException(e);
    }

    // The signature result is checked last, so a digest mismatch is reported before a failed
    // signature.
    if (!verified)
      throw new SignatureVerificationException("Verification failed.");
  }

}
