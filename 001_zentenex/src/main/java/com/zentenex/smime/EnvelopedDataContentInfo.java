package com.zentenex.smime;

import com.zentenex.asn1.AbstractAsnObject;
import com.zentenex.asn1.AsnInteger;
import com.zentenex.asn1.DecodeException;
import com.zentenex.asn1.EncodeException;
import com.zentenex.asn1.Null;
import com.zentenex.asn1.ObjectIdentifier;
import com.zentenex.asn1.TypeMapper;
import com.zentenex.asn1.cms.CertificateChoices;
import com.zentenex.asn1.cms.CertificateSet;
import com.zentenex.asn1.cms.ContentEncryptionAlgorithmIdentifier;
import com.zentenex.asn1.cms.ContentInfo;
import com.zentenex.asn1.cms.EnvelopedData;
import com.zentenex.asn1.cms.IV;
import com.zentenex.asn1.cms.Identifiers;
import com.zentenex.asn1.cms.IssuerAndSerialNumber;
import com.zentenex.asn1.cms.KeyEncryptionAlgorithmIdentifier;
import com.zentenex.asn1.cms.KeyTransRecipientInfo;
import com.zentenex.asn1.cms.OriginatorInfo;
import com.zentenex.asn1.cms.RC2CBCParameter;
import com.zentenex.asn1.cms.RecipientIdentifier;
import com.zentenex.asn1.cms.RecipientInfo;
import com.zentenex.asn1.cms.RecipientInfos;
import com.zentenex.asn1.x509.AlgorithmIdentifier;
import com.zentenex.asn1.x509.Certificate;
import com.zentenex.pki.AlgorithmMapperKojak;
import com.zentenex.pki.certificate.CertificateWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.activation.DataSource;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

/** This class represents the EnvelopedData CMS message, as well as some of
  * the logic to generate and decode that CMS message.
  */
class EnvelopedDataContentInfo implements DataSource
{
    /** The bytes that should be encrypted to fill in the encryptedContent
      * member of EncryptedContentInfo when encrypt() is called.
      */
    private byte [] mInnerData;

    /** The merged capabilities of the recipients, used to choose the
      * content encryption algorithm.
      */
    private Capabilities mCapabilities = new Capabilities();

    /** The ASN.1 object that represents the whole CMS message.
      */
    private ContentInfo    mContentInfo;

    /** The value at the end of the tail of mContentInfo, logically
      * mContentInfo.getContent().getActual()
      */
    private EnvelopedData  mEnvelopedData;

    /** A Vector containing the certificates of the recipients
      * of the message. The session key is wrapped with the
      * public key of each of them.
      */
    private Vector mCertificates        = new Vector();

    /** This represents the JCE provider, e.g. "SunJCE"
      * that should be used to create the ciphers involved
      * in this envelope.
      */
    private String mProvider;

    private String mContentType;

    /**
     * The payload content type is always id-data, whatever contentType says; that value is only
     * kept for getContentType. An envelope starts at version 0, and only setOriginator raises it.
     */
    public EnvelopedDataContentInfo (String contentType)
    {
        mContentType = contentType;

        // setup the EnvelopedData fields.
        mEnvelopedData =
            (EnvelopedData)new EnvelopedData( "envelopedData" );
        mEnvelopedData
            .getVersion()
            .setValue( AsnInteger.makeValue( 0 ));
        // Every envelope built here labels its encrypted payload id-data; the constructor argument
        // never reaches the ASN.1 tree.
        mEnvelopedData
            .getEncryptedContentInfo()
            .getContentType()
            .copy( Identifiers.id_data );

        // setup the ContentInfo fields.
        mContentInfo = (ContentInfo)new ContentInfo( "contentInfo" );
        mContentInfo.getContentType().copy( Identifiers.id_envelopedData );
        // mContentInfo wraps mEnvelopedData by reference, so everything later written into
        // mEnvelopedData shows up in encode() without re-linking.
        mContentInfo.getContent().setActual( mEnvelopedData );
    }

    /** Add an additional recipient to the envelope. NOTE that the envelope has
      * to be re-created for this recipient to receive the message, so if you
      * change this you'll need to do an encrypt().
      *
      * @param certificate The recipients certificate.
      */
    public void addRecipient (X509Certificate certificate)
    {
        // Recipients added without capabilities do not affect the choice of content algorithm;
        // only the capabilities merged in the other overload do.
        mCertificates.add (certificate);
    }

    /** Add an additional recipient to the envelope with the specified
      * preferred capabilities.  NOTE the warnings in the base method
      * apply as well.
      *
      * @param certificate The recipients certificate.
      * @param caps The capabilities of the recipient system
      */
    public void addRecipient (X509Certificate certificate, Capabilities caps)
    {
        mCertificates.add (certificate);
        // Each call narrows or extends the shared Capabilities, so the order and set of recipients
        // decide the algorithm used by the next encrypt().
        mCapabilities.merge (caps);
    }

    /**
     * Turns a missing class into an unchecked Error, so the type mapper can load lazily without
     * declaring a checked exception.
     */
    static Class loadClass (String className)
    {
        try
        {
            return Class.forName (className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

    /**
     * These caches are static, so they are shared by every instance and filled on first use by
     * AuthAttrTypeMapper.
     */
    static Class contentTypeClass;
    static Class octetStringClass;
    static Class timeClass;
    static Class smimeCapabilitiesClass;

    /** Decode a byte array of BER data and use it as the source for
      * the current object. If an exception occurs the state of the object
      * should be considered unknown.
      *
      * @param data An array of bytes of BER encoded ASN.1 data that when
      *   decoded will represent the same CMS message as this object does.
      * @exception DecodeException see message.
      * @see com.zentenex.asn1.AbstractAsnObject#decode(byte[])
      */
    public void decode (byte [] data)
        throws DecodeException
    {
        decode (data, MimeUtils.isDebugMode());
    }

    /** Just like decode (byte []) except it uses the given type mapper
      * and activates an internal debugging trace if the boolean parameter
      * is true.
      *
      * @param data An array of bytes of BER encoded ASN.1 data that when
      *   decoded will represent the same CMS message as this object does.
      * @param clientTypeMapper type mapper consulted first for attribute
      *   types, may be null.
      * @param trace true to activate internal tracing, false to disable it.
      * @exception DecodeException see message.
      * @see EnvelopedDataContentInfo#decode (byte[])
      */
    public void decode (byte [] data, TypeMapper clientTypeMapper, boolean trace)
        throws DecodeException
    {
        // Clearing mInnerData marks the object as decoded, which makes getEncryptionAlgorithm read
        // the algorithm from the message instead of the capabilities.
        mInnerData = null;

        // The client mapper, which may be null, is consulted before the built-in attribute types.
        TypeMapper authTypeMapper =
            new AuthAttrTypeMapper (clientTypeMapper);

        // A fresh ContentInfo replaces the built one, so recipients and capabilities set before
        // decoding no longer match what encode() produces.
        mContentInfo = new ContentInfo ("contentInfo");
        mContentInfo.setAuthenticatedTypeMapper (authTypeMapper);
        // Tracing is switched through a static call, so the setting is not scoped to this message
        // and stays until changed again.
        AbstractAsnObject.setTraceEnable (trace);
        AbstractAsnObject.setTracePrefix
            (trace ? " < " : " ");
        mContentInfo.decode (data);
        if (Identifiers.id_envelopedData.equals (mContentInfo.getContentType()))
        {
            mEnvelopedData
                = (EnvelopedData)mContentInfo.getContent().getActual();
        }
        else
        {
            // Cleared so no envelope from earlier state survives a decode of the wrong content
            // type.
            mEnvelopedData = null;
            throw new DecodeException
                ("contentType of decoded CMS message must be envelopedData");
        }
    }

    /** Just like decode (byte [], TypeMapper, boolean) except it uses no
      * client type mapper.
      *
      * @param data An array of bytes of BER encoded ASN.1 data that when
      *   decoded will represent the same CMS message as this object does.
      * @param trace true to activate internal tracing, false to disable it.
      * @exception DecodeException see message.
      * @see EnvelopedDataContentInfo#decode (byte[],TypeMapper,boolean)
      */
    public void decode (byte [] data, boolean trace)
        throws DecodeException
    {
        decode (data, null, trace);
    }

    /** Decrypt this object's message using the specified certificate's
      * recipient information and private key.
      * @param cert The certificate to find recipient information data for.
      * @param privateKey The private key to be used for the decryption.
      * @return The data, decrypted, from the CMS encryptedData
      * @exception SMIMEException if there is some problem with the
      *  session key/initialization vector, or CBC parameter
      * @exception NoSuchAlgorithmException if the algorithm or the
      *  provider can't be found
      * @exception CertificateNotPresentException if there is no recipient
      *  info corresponding to the certificate specified.
      */
    public byte [] decrypt (X509Certificate cert, PrivateKey privateKey)
        throws SMIMEException,
               NoSuchAlgorithmException,
               CertificateNotPresentException
    {
        // The recipient lookup comes first, so an unknown certificate fails before any key or
        // cipher work.
        final RecipientInfo  recipientInfo = getRecipientInfo (cert);
        if (recipientInfo == null)
        {
            throw new CertificateNotPresentException
                ("Certificate not in the list of recipients");
        }

        final AlgorithmIdentifier sessionAlgorithmId =
            mEnvelopedData
                .getEncryptedContentInfo()
                .getContentEncryptionAlgorithm();

        // Every recipient info is assumed to be key transport; any other choice fails this cast.
        final KeyTransRecipientInfo ktri =
            (KeyTransRecipientInfo) recipientInfo.getActual();
        final byte [] encryptedSessionKeyBytes =
            (byte []) ktri.getEncryptedKey().getValue();

        try {
            final String sessionAlgorithmName =
                AlgorithmMapperKojak.getJavaAlgorithm
                    (sessionAlgorithmId.getAlgorithm ());
            // The RSA transformation must match the one used to wrap in setupRecipientInfos, or
            // unwrapping fails.
            final Cipher cipher = getCipher ("RSA/ECB/PKCS1Padding");
            cipher.init (Cipher.UNWRAP_MODE, privateKey);
            // The unwrapped key is tagged with the Java name of the content algorithm, such as
            // "DESede", so the session cipher accepts it.
            final SecretKey sessionKey =
                (SecretKey) cipher.unwrap (encryptedSessionKeyBytes,
                               sessionAlgorithmName, Cipher.SECRET_KEY);
            // CBC with PKCS5 padding mirrors setupSessionKey; only the algorithm name varies.
            final Cipher sessionCipher =
                getCipher (sessionAlgorithmName + "/CBC/PKCS5Padding");

            byte [] initVector = null;
            AlgorithmParameterSpec spec = null;
            // Only DESede, DES and RC2 are accepted here; any other content algorithm ends in the
            // SMIMEException below.
            if (sessionAlgorithmId.getAlgorithm ()
                    .equals (Identifiers.des_ede3_cbc) ||
                sessionAlgorithmId.getAlgorithm ()
                    .equals (com.zentenex.asn1.pkcs7.Identifiers.desCBC))
            {
                // For DES and DESede the algorithm parameters hold the IV directly as an octet
                // string.
                initVector =
                    (byte [])sessionAlgorithmId.getParameters ()
                        .getActual ()
                            .getValue ();
                spec = new IvParameterSpec (initVector);
            }
            else if (sessionAlgorithmId.getAlgorithm ()
                        .equals (Identifiers.rc2_cbc))
            {
                final RC2CBCParameter param =
                    (RC2CBCParameter)sessionAlgorithmId.getParameters ()
                        .getActual ();
                // The RC2 parameter version encodes the effective key bits: 160 is 40 bits, 120 is
                // 64 bits and 58 is 128 bits. This table must stay in step with setupSessionKey
                // and getEncryptionAlgorithm.
                final int effectiveKeyBits =
                    ((BigInteger)param.getRc2ParameterVersion ()
                        .getValue ()).intValue ();
                initVector =
                    (byte [])param.getIv().getValue();
                switch (effectiveKeyBits)
                {
                    case 160: // 40 bit
                        spec = new RC2ParameterSpec (40, initVector);
                        break;
                    case 120: // 64 bit
                        spec = new RC2ParameterSpec (64, initVector);
                        break;
                    case 58:  // 128 bit
                        spec = new RC2ParameterSpec (128, initVector);
                        break;
                    default:
                        throw new SMIMEException
                            ("Unsupported RC2ParameterVersion: " + effectiveKeyBits);
                }
            }
            else
            {
                throw new SMIMEException
                    ("Trying to use some algorithm other than DESede, DES, "
                          + "or RC2");
            }

            // The IV or RC2 spec must come from the message; without it CBC could not recover the
            // first block.
            sessionCipher.init (Cipher.DECRYPT_MODE, sessionKey, spec);
            final byte [] encryptedContent =
                (byte [])mEnvelopedData
                    .getEncryptedContentInfo()
                        .getEncryptedContent()
                            .getValue();
            return sessionCipher.doFinal (encryptedContent);
        }
        catch (InvalidKeyException e)
        {
            throw new SMIMEException ("Problem with key", e);
        }
        catch (IllegalBlockSizeException e)
        {
            throw new SMIMEException (e);
        }
        catch (NoSuchPaddingException e)
        {
            throw new SMIMEException ("Unable to find the padding needed", e);
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace ();
            throw new SMIMEException ("Bad padding used", e);
        }
        catch (NoSuchProviderException e)
        {
            // The method only declares NoSuchAlgorithmException, so a missing provider is reported
            // as one, naming mProvider.
            throw new NoSuchAlgorithmException ("Unable to find provider: "
                + mProvider);
        }
        catch (InvalidAlgorithmParameterException e)
        {
            throw new SMIMEException ("Invalid InitVector", e);
        }
    }

    /** Encode this object into a byte array of BER ASN.1 data that
      * properly represents the state of this object.
      *
      * @return The encoded representation of this EnvelopedDataContentInfo.
      * @exception EncodeException see message.
      * @see com.zentenex.asn1.AbstractAsnObject#encode()
      */
    public byte [] encode()
        throws EncodeException
    {
        return encode (MimeUtils.isDebugMode());
    }

    /** Encode this object into a byte array of BER ASN.1 data that
      * properly represents the state of this object.
      *
      * @param traceEnable if true activate internal tracing
      *  otherwise disable it.
      * @return The encoded representation of this EnvelopedDataContentInfo.
      * @exception EncodeException see message.
      * @see EnvelopedDataContentInfo#encode()
      */
    public byte [] encode (boolean traceEnable)
        throws EncodeException
    {
        AbstractAsnObject.setTraceEnable (traceEnable);
        AbstractAsnObject.setTracePrefix (traceEnable ? " > " : " ");
        // Encodes the current tree as it stands; recipients or data added since the last encrypt()
        // are not reflected until encrypt() runs again.
        return mContentInfo.encode();
    }

    /** Perform the encryption of the message. After doing the encrypt()
      * the resulting encode() will represent the message as an encrypted
      * CMS message.
      *
      * @exception SMIMEException if an error occurrs.
      */
    protected void encrypt()
        throws SMIMEException
    {
        // The same key must reach both steps: the content is encrypted with it, and then it is
        // wrapped once per recipient.
        final SecretKey key = setupSessionKey();
        setupRecipientInfos (key);
    }

    /** Get a cipher using the specified string, using this object's
      * current provider if it isn't null.
      * @param algStr The name of the cipher/algorithm to get.
      * @return The Cipher object.
      * @exception NoSuchAlgorithmException
      * @exception NoSuchProviderException
      * @exception NoSuchPaddingException
      */
    private Cipher getCipher (String algStr)
        throws NoSuchAlgorithmException,
               NoSuchProviderException,
               NoSuchPaddingException
    {
        // With no provider set, the JCE picks the first installed provider that supports the
        // transformation.
        if (mProvider != null)
        {
            return Cipher.getInstance (algStr, mProvider);
        }
        else
        {
            return Cipher.getInstance (algStr);
        }
    }

    public String getContentType ()
    {
        return mContentType;
    }

    /** Get the Algorithm object (name and keysize) that was used
      * to create the encrypted message.
      * @return The algorithm used to encrypt the message.
      * @exception NoSuchAlgorithmException if we don't recognize the
      *  ASN.1 OID that was extracted from the underlying CMS message
      *  (and thus we can't produce a Java recognized algorithm name
      *  such as "DESede").
      */
    public Algorithm getEncryptionAlgorithm()
        throws NoSuchAlgorithmException
    {
        // A null mInnerData means this object was decoded, or never given data, so the algorithm
        // is read back from the message.
        if (mInnerData == null)
        {
            // we were decoded so we create a new Algorithm object
            // for the encryption algorithm that was used
            // to encode this message.
            final ContentEncryptionAlgorithmIdentifier  ceai =
                mEnvelopedData.getEncryptedContentInfo()
                    .getContentEncryptionAlgorithm();
            final String  algorithmName =
                AlgorithmMapperKojak.getJavaAlgorithm (ceai.getAlgorithm());
            int keySize = 0;

            // Key sizes count effective bits without parity, for example 168 for three-key DESede
            // and 56 for DES.
            if (algorithmName.equalsIgnoreCase ("DESede"))
            {
                keySize = 168;
            }
            else if (algorithmName.equals ("DES"))
            {
                keySize = 56;
            }
            else
            {
                // Any algorithm other than DESede or DES is treated as RC2, so its parameters must
                // be an RC2CBCParameter or the cast fails.
                final RC2CBCParameter param =
                    (RC2CBCParameter)ceai.getParameters().getActual();
                switch (param.getRc2ParameterVersion().getIntValue())
                {
                    case 160:
                        keySize = 40;
                        break;
                    case 120:
                        keySize = 64;
                        break;
                    case 58:
                        keySize = 128;
                        break;
                    default:
                        throw new NoSuchAlgorithmException
                            ("Illegal rc2Parameter version - "
                                + param.getRc2ParameterVersion().getIntValue());
                }
            }
            return new Algorithm (algorithmName, keySize);
        }
        else
        {
            // we were encoded so we return the algorithm that was
            // used to encrypt the message.
            return mCapabilities.getPreferredEncryption();
        }
    }

    /** Returns an InputStream that will produce the encoded CMS message.
      * @return The input stream.
      */
    public InputStream getInputStream()
        throws IOException
    {
        try
        {
            // Each call encodes afresh, so the stream reflects the state at the time of the call.
            return new ByteArrayInputStream (encode());
        }
        catch (EncodeException e)
        {
            // DataSource only allows IOException here, so the encode failure is passed on by
            // message only.
            throw new IOException ("Problem doing the ASN.1 encode: " + e.getMessage());
        }
    }

    /** Returns the name of this data source: EnvelopedDataContentInfo
      * @return The name of this data source.
      */
    public String getName()
    {
        return "EnvelopedDataContentInfo";
    }

    /** Get the certificates of the originator, that is the one who encrypted
      * this envelope, from the encrypted message.
      * @return the Enumeration of X509Certificate objects.
      * @exception SMIMEException if there is a problem converting the certificate
      *  from ASN.1 to Java.
      */
    public Enumeration getOriginatorCertificates()
        throws SMIMEException
    {
        // Returns an empty enumeration when the originator info holds no certificates; one
        // certificate that cannot be converted aborts the whole call.
        Vector certs = new Vector();
        final CertificateSet  certSet =
            mEnvelopedData.getOriginatorInfo().getCerts();

        for (int i = 0; i < certSet.getComponentCount(); i++)
        {
            CertificateChoices certChoices =
                (CertificateChoices)certSet.getComponent(i);
            Certificate  asnCert =
                (Certificate)certChoices.getActual();
            X509Certificate  javaCert;
            try
            {
                javaCert = CertificateWrapper.asnToJava (asnCert);
            }
            catch (EncodeException e)
            {
                throw new SMIMEException ("Unable to convert ASN cert to Java cert", e);
            }
            catch (CertificateException e)
            {
                throw new SMIMEException ("Unable to convert ASN cert to Java cert", e);
            }

            certs.addElement (javaCert);
        }
        return certs.elements();
    }

    /** Returns an OutputStream that will represent the CMS message.
      * THIS METHOD ALWAYS THROWS UnsupportedOperationException!!!
      * @return The OutputStream object.
      */
    public OutputStream getOutputStream()
    {
        // This DataSource is read-only; output goes through setData() and encrypt().
        throw new UnsupportedOperationException
            ("EnvelopedDataContentInfo does not support getOutputStream()");
    }

    /** Get the provider specified for this envelope.
      * @return The name, such as "SunJCE", of the current JCE provider.
      */
    public String getProvider()
    {
        return mProvider;
    }

    /** Find the recipient info in this envelopedData that has the same
      * certificate as the one being passed in.
      * @param signerCert The certificate to find recipient info data for.
      * @return The RecipientInfo object that was for that certificate, or null
      *  if this certificate isn't in our list of recipients.
      */
    private RecipientInfo getRecipientInfo (X509Certificate signerCert)
    {
        // Recipients are matched by issuer and serial number only, so a recipient info using
        // another identifier form never matches.
        final IssuerAndSerialNumber  iasn =
            new IssuerAndSerialNumber ("issuerAndSerialNumber");
        iasn.getSerialNumber().setValue (signerCert.getSerialNumber());

        final Certificate  asnCert =
            new Certificate ("asnCert");
        try
        {
            asnCert.decode (signerCert.getEncoded());
        }
        catch (DecodeException e)
        {
            throw new IllegalArgumentException ("Invalid cert");
        }
        catch (CertificateEncodingException e)
        {
            throw new IllegalArgumentException ("Invalid cert");
        }

        // The issuer is copied from the ASN.1 decode of the certificate so its encoding compares
        // equal to the one written by setupRecipientInfos.
        iasn.getIssuer().copy (asnCert.getIssuer());

        int result = -1;
        final RecipientInfos  recipientInfos =
            mEnvelopedData.getRecipientInfos();

        for (int i = 0; i < recipientInfos.getComponentCount(); i++)
        {
            final RecipientInfo  recipientInfo =
                (RecipientInfo)recipientInfos.getComponent (i);
            KeyTransRecipientInfo ktri =
                (KeyTransRecipientInfo)recipientInfo.getActual();
            RecipientIdentifier rid = ktri.getRid();

            // The first matching recipient info wins; duplicate entries for the same certificate
            // are never reached.
            if (rid.getActual().equals (iasn))
            {
                return recipientInfo;
            }
        }

        return null;
    }

    /** Get the list of recipients in the envelope.
      */
    public Enumeration getRecipients ()
        throws SMIMEException
    {
        final RecipientInfos  recipientInfos =
            mEnvelopedData.getRecipientInfos();
        Vector recipients = new Vector (recipientInfos.getComponentCount());

        for (int i = 0; i < recipientInfos.getComponentCount(); i++)
        {
            final RecipientInfo recipientInfo =
                (RecipientInfo)recipientInfos.getComponent (i);
            recipients
                .addElement
                    (new RecipientInformation (recipientInfo));
        }
        return recipients.elements();
    }

    /** Set the document that is to be encrypted.
      *
      * @param octets The document to be encrypted
      */
    public void setData (byte [] octets)
        throws SMIMEException
    {
        // The array is stored as given, not copied, so changes made to it before encrypt() are
        // what gets encrypted.
        mInnerData = octets;
    }

    /** Set the originator certificate in the CMS message and raise the
      * version of the EnvelopedData to 2.
      * @param cert The certificate to set as the originator.
      * @exception EncodeException if the java certificate can't be encoded.
      * @exception DecodeException if the encoded certificate can't be decoded
      *   into its ASN.1 representation.
      */
    public void setOriginator (X509Certificate cert)
        throws EncodeException, DecodeException
    {
        try
        {
            final Certificate asnCert = new Certificate ("certificate");
            // The Java certificate is round-tripped through its DER encoding to get the ASN.1 form
            // stored in the originator info.
            asnCert.decode (cert.getEncoded());
            final CertificateChoices certificateChoice =
                new CertificateChoices ("certificateChoice");
            certificateChoice.setActual (asnCert);
            OriginatorInfo originatorInfo =
                mEnvelopedData.getOriginatorInfo();
            // Each call appends another certificate, so calling it twice with the same certificate
            // stores it twice.
            originatorInfo.getCerts().addComponent (certificateChoice);
            // Version 2 is set whenever an originator certificate is present, replacing the
            // default of 0.
            mEnvelopedData.getVersion().setValue (AsnInteger.makeValue (2));
        }
        catch (CertificateEncodingException e)
        {
            throw new EncodeException (e);
        }
    }

    /** Set the name of the JCE provider that should be used to do the
      * various cipher operations.
      *
      * @param provider The name of the provider to use, e.g. "SunJCE"
      */
    public void setProvider (String provider)
    {
        mProvider = provider;
    }

    /** Rebuild the recipient infos, one for each recipient certificate,
      * each holding the session key wrapped with that recipient's
      * public key.
      * @param sessionKey The session key to wrap for the recipients.
      * @exception SMIMEException if the key can't be wrapped or a
      *  certificate can't be converted.
      */
    private void setupRecipientInfos (SecretKey sessionKey)
        throws SMIMEException
    {
        // build one recipientInfo object for each certificate in the
        // mCertificates vector and add it to the recipientInfos.

        try {
            // Clearing first lets encrypt() run repeatedly without stacking old recipient infos.
            // If a later step throws, the list holds only the recipients handled before the
            // failure.
            mEnvelopedData.getRecipientInfos().clearComponents();
            // One cipher is reused for all recipients; init below resets it to each recipient's
            // public key.
            final Cipher cipher = getCipher ("RSA/ECB/PKCS1Padding");

            for (Iterator iter = mCertificates.iterator();
                 iter.hasNext();)
            {
                final X509Certificate  cert =
                    (X509Certificate)iter.next();

                // The key is wrapped with the certificate's public key, so only the matching
                // private key can unwrap it in decrypt.
                cipher.init (Cipher.WRAP_MODE, cert.getPublicKey());
                final Certificate aCert =
                    CertificateWrapper.javaToAsn (cert);

                final byte [] encryptedKey =
                    cipher.wrap (sessionKey);
                RecipientInfo recipientInfo =
                    new RecipientInfo ("recipientInfo");
                KeyTransRecipientInfo ktri = recipientInfo.getKtri();
                recipientInfo.setActual (ktri);
                // Version 0 goes with the issuer-and-serial-number form of the recipient
                // identifier chosen below.
                ktri.getVersion().setValue (AsnInteger.makeValue (0));
                ktri.getEncryptedKey().setValue (encryptedKey);
                RecipientIdentifier rId = ktri.getRid();
                // Selecting the issuerAndSerialNumber choice makes getRecipientInfo able to find
                // this entry later.
                rId.setActual (rId.getIssuerAndSerialNumber());
                rId.getIssuerAndSerialNumber().getIssuer().copy (aCert.getIssuer());
                rId.getIssuerAndSerialNumber().getSerialNumber().copy (aCert.getSerialNumber());
                KeyEncryptionAlgorithmIdentifier keyAlgId = ktri.getKeyEncryptionAlgorithm();
                // The key encryption algorithm is rsaEncryption with explicit NULL parameters,
                // matching the RSA/ECB/PKCS1Padding wrap above.
                keyAlgId.getAlgorithm().copy (Identifiers.rsaEncryption);
                keyAlgId.getParameters().setActual (new Null ("null"));

                mEnvelopedData.getRecipientInfos().addComponent (recipientInfo);
            }
        }
        catch (NoSuchPaddingException e)
        {
            throw new SMIMEException (e);
        }
        catch (NoSuchProviderException e)
        {
            throw new SMIMEException ("Unable to find provider: "
                + mProvider, e);
        }
        catch (IllegalBlockSizeException e)
        {
            throw new SMIMEException (e);
        }
        catch (InvalidKeyException e)
        {
            throw new SMIMEException (e);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new SMIMEException (e);
        }
        catch (CertificateException e)
        {
            throw new SMIMEException (e);
        }
        catch (DecodeException e)
        {
            throw new SMIMEException (e);
        }
    }

    /** Set up the session key, including creation of the initialization
      * vector. Also updates the ASN.1 encode object.
      *
      * @return The SecretKey that will be used to perform the encryption.
      * @exception SMIMEException wrapper for all sorts of fun!!
      */
    private SecretKey setupSessionKey()
        throws SMIMEException
    {
        SecretKey sessionKey = null;

        // The algorithm comes from the capabilities merged by addRecipient, so recipients must be
        // added before encrypt().
        final Algorithm algorithm = mCapabilities.getPreferredEncryption();
        final String algorithmName = algorithm.getName();
        final int keylength = algorithm.getKeySize();

        try
        {
            final KeyGenerator keyGenerator =
                KeyGenerator.getInstance (algorithmName);
            try
            {
                // If the size is rejected, only DESede at 168 retries with 192. Any other rejected
                // size leaves the generator uninitialized, so it uses the provider's default size.
                keyGenerator.init (keylength);
            }
            catch (IllegalArgumentException e)
            {
                if (keylength == 168
                    && algorithmName.equals ("DESede"))
                    keyGenerator.init (192);
            }
            sessionKey = keyGenerator.generateKey();

            // the mInnerData is set using the setData() method
            final Cipher sessionCipher =
                getCipher
                    (algorithmName + "/CBC/PKCS5Padding");
            // No IV is passed, so the cipher generates one itself; it must be read back from this
            // same cipher with getIV() below.
            sessionCipher.init (Cipher.ENCRYPT_MODE, sessionKey);
            // setData() must have been called first; the encrypted bytes replace any earlier
            // content.
            final byte [] encryptedData =
                sessionCipher.doFinal (mInnerData);
            mEnvelopedData
                .getEncryptedContentInfo()
                .getEncryptedContent()
                .setValue (encryptedData);
            final ContentEncryptionAlgorithmIdentifier ceai =
                mEnvelopedData.getEncryptedContentInfo().getContentEncryptionAlgorithm();
            // The algorithm OID is derived from the Java name, so getEncryptionAlgorithm and
            // decrypt map it back the same way.
            ceai.getAlgorithm().copy (AlgorithmMapperKojak.getAlgorithmId (algorithmName));

            if (algorithmName.equalsIgnoreCase ("RC2"))
            {
                final RC2CBCParameter param = new RC2CBCParameter ("rc2cbcParameter");

                param.getIv().setValue (sessionCipher.getIV());

                // Only 40, 64 and 128 bit RC2 keys are encodable. Any other size throws here,
                // after the content has already been encrypted and stored.
                switch (keylength)
                {
                    // 40 bit key
                    case 40:
                        param.getRc2ParameterVersion().setValue
                            (AsnInteger.makeValue (160));
                        break;

                    // 64 bit key
                    case 64:
                        param.getRc2ParameterVersion().setValue
                            (AsnInteger.makeValue (120));
                        break;

                    // 128 bit key
                    case 128:
                        param.getRc2ParameterVersion().setValue
                            (AsnInteger.makeValue (58));
                        break;

                    default:
                        throw new SMIMEException
                            (keylength + " is an invalid RC2 key size");
                }
                ceai.getParameters().setActual (param);
            }
            else
            {
                // For DES and DESede the parameters are the bare IV, which decrypt reads back as
                // an octet string.
                final IV iv = new IV ("iv");
                iv.setValue (sessionCipher.getIV());
                ceai.getParameters().setActual (iv);
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new SMIMEException ("Unable to find needed algorithm", e);
        }
        catch (NoSuchPaddingException e)
        {
            throw new SMIMEException (e);
        }
        catch (InvalidKeyException e)
        {
            throw new SMIMEException (e);
        }
        catch (IllegalBlockSizeException e)
        {
            throw new SMIMEException (e);
        }
        catch (BadPaddingException e)
        {
            throw new SMIMEException (e);
        }
        catch (NoSuchProviderException e)
        {
            throw new SMIMEException ("Unable to find provider: "
                + mProvider, e);
        }

        return sessionKey;
    }

    /**
     * Maps attribute OIDs to the ASN.1 classes used when decoding attribute values.
     */
    public class AuthAttrTypeMapper
        implements TypeMapper
    {
        private TypeMapper mClientTypeMapper;

        public AuthAttrTypeMapper()
        {
            this (null);
        }

        public AuthAttrTypeMapper (TypeMapper clientTypeMapper)
        {
            mClientTypeMapper = clientTypeMapper;
        }

        public Class getActualClass (ObjectIdentifier oid)
        {
            Class  actualClass = null;
            // A class returned by the client mapper overrides the built-in mapping for the same
            // OID.
            if (mClientTypeMapper != null)
            {
                actualClass = mClientTypeMapper.getActualClass (oid);
            }

            if (actualClass == null)
            {
                if (oid.equals (com.zentenex.asn1.pkcs9.Identifiers.contentType))
                {
                    // The class is loaded on first use and cached in the shared static field. A
                    // concurrent first use may load it twice but stores the same class.
                    actualClass = (contentTypeClass != null) ? contentTypeClass
                        : (contentTypeClass = loadClass ("com.zentenex.asn1.cms.ContentType"));
                }
                else if (oid.equals (com.zentenex.asn1.pkcs9.Identifiers.messageDigest))
                {
                    actualClass = (octetStringClass != null) ? octetStringClass
                        : (octetStringClass = loadClass ("com.zentenex.asn1.OctetString"));
                }
                else if (oid.equals (com.zentenex.asn1.pkcs9.Identifiers.signingTime))
                {
                    actualClass = (timeClass != null) ? timeClass
                        : (timeClass = loadClass ("com.zentenex.asn1.x509.Time"));
                }
                else if (oid.equals (com.zentenex.asn1.smime.Identifiers.smimeCapabilities))
                {
                    actualClass = (smimeCapabilitiesClass != null) ? smimeCapabilitiesClass
                        : (smimeCapabilitiesClass = loadClass ("com.zentenex.asn1.smime.SMIMECapabilities"));
                }
            }

            // Returns null for OIDs that neither the client mapper nor the four built-in attribute
            // types know.
            return actualClass;
        }
    }

} // end of EnvelopedDataContentInfo
