package com.zentenex.pki;

import com.zentenex.asn1.ObjectIdentifier;
import com.zentenex.asn1.cms.Identifiers;
import com.zentenex.asn1.x509.AlgorithmIdentifier;

import java.security.NoSuchAlgorithmException;

/**
 * Maps between JCA algorithm names and the object identifiers of the
 * algorithms the S/MIME library uses.
 */
public class AlgorithmMapperKojak {

    /** JCA name and object identifier of each known algorithm. */
    private static final Object[][] ALGORITHMS = {
        { "SHA1", Identifiers.sha_1 },
        { "MD5", Identifiers.md5 },
        { "RSA", Identifiers.rsaEncryption },
        { "DESede", Identifiers.des_ede3_cbc },
        { "RC2", Identifiers.rc2_cbc },
        { "DES", com.zentenex.asn1.pkcs7.Identifiers.desCBC },
    };

    /**
     * @param name A JCA name, such as "DESede", "RC2" or "DES" (case ignored).
     */
    public static ObjectIdentifier getAlgorithmId(String name)
    throws NoSuchAlgorithmException {
        for (int i = 0; i < ALGORITHMS.length; i++)
            if (((String) ALGORITHMS[i][0]).equalsIgnoreCase(name))
                return (ObjectIdentifier) ALGORITHMS[i][1];
        throw new NoSuchAlgorithmException("Unknown algorithm: " + name);
    }

    /**
     * @param signatureAlgorithm Such as "SHA1withRSA" or "MD5withRSA".
     * @return The identifier of the digest algorithm (SHA1 or MD5).
     */
    public static ObjectIdentifier getDigestAlgorithmId(String signatureAlgorithm)
    throws NoSuchAlgorithmException {
        return getAlgorithmId(signaturePart(signatureAlgorithm, 0).replace("-", ""));
    }

    /**
     * @param signatureAlgorithm Such as "SHA1withRSA".
     * @return The identifier of the signature's encryption algorithm (RSA).
     */
    public static ObjectIdentifier getEncryptionAlgorithmId(String signatureAlgorithm)
    throws NoSuchAlgorithmException {
        return getAlgorithmId(signaturePart(signatureAlgorithm, 1));
    }

    /**
     * @return The JCA name of the algorithm, such as "SHA1", "RSA" or "DESede".
     */
    public static String getJavaAlgorithm(ObjectIdentifier oid)
    throws NoSuchAlgorithmException {
        for (int i = 0; i < ALGORITHMS.length; i++)
            if (ALGORITHMS[i][1].equals(oid))
                return (String) ALGORITHMS[i][0];
        throw new NoSuchAlgorithmException("Unknown algorithm: " + oid);
    }

    public static String getJavaAlgorithm(AlgorithmIdentifier algorithm)
    throws NoSuchAlgorithmException {
        return getJavaAlgorithm(algorithm.getAlgorithm());
    }

    /**
     * @return The JCA signature name, such as "SHA1withRSA".
     */
    public static String getJavaAlgorithm(AlgorithmIdentifier digest, AlgorithmIdentifier signature)
    throws NoSuchAlgorithmException {
        return getJavaAlgorithm(digest) + "with" + getJavaAlgorithm(signature);
    }

    private static String signaturePart(String signatureAlgorithm, int part)
    throws NoSuchAlgorithmException {
        String[] parts = signatureAlgorithm.split("(?i)with");
        if (parts.length != 2)
            throw new NoSuchAlgorithmException("Not a signature algorithm: " + signatureAlgorithm);
        return parts[part];
    }
}
