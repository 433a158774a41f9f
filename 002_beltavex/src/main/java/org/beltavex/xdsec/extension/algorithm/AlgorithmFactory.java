/*
 * Maps algorithm URIs to implementations in five tables, one each for signature, encryption,
 * digest, canonicalization and transform, and builds Algorithm objects from them on request. Each
 * entry is either a class name String, put there by the provider constructor or a register method,
 * or a ready Algorithm instance put there by an add method. Every create method goes through
 * createAlgorithm, which instantiates class names by reflection and returns stored instances
 * unchanged, and then casts the result to the kind asked for.
 */
package org.beltavex.xdsec.extension.algorithm;

import java.util.Hashtable;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.Log;

public class AlgorithmFactory {
    protected String provider;
    /**
     * Each table is keyed by URI string, and its values are class-name Strings or Algorithm
     * instances, which createAlgorithm tells apart with instanceof.
     */
    protected Hashtable signatureTable;
    protected Hashtable encryptionTable;
    protected Hashtable digestTable;
    protected Hashtable transformTable;
    protected Hashtable canonicalizerTable;

    // default algorithm factory: no provider and no algorithm tables.
    public AlgorithmFactory() {
        // With the tables left null, the add and register methods throw NullPointerException, so
        // they need an instance from the provider constructor.
        provider = null;
        signatureTable = null;
        encryptionTable = null;
        digestTable = null;
        transformTable = null;
        canonicalizerTable = null;
    }

    // algorithm factory for the given provider, filled with the built-in algorithms.
    public AlgorithmFactory(String iProvider) {
        provider = iProvider;
        // The built-in entries are class names, so each create call for them yields a new object.
        signatureTable = new Hashtable();
        signatureTable.put(Constant.ALG_RSAWITHSHA1_URI, Constant.ALG_RSAWITHSHA1_IMPL);
        signatureTable.put(Constant.ALG_DSAWITHSHA1_URI, Constant.ALG_DSAWITHSHA1_IMPL);
        signatureTable.put(Constant.ALG_HMAC_URI, Constant.ALG_HMAC_IMPL);
        
        encryptionTable = new Hashtable();
        encryptionTable.put(Constant.ALG_DES_URI, Constant.ALG_DES_IMPL);
        encryptionTable.put(Constant.ALG_AES128_URI, Constant.ALG_AES128_IMPL);
        encryptionTable.put(Constant.ALG_AES192_URI, Constant.ALG_AES192_IMPL);
        encryptionTable.put(Constant.ALG_AES256_URI, Constant.ALG_AES256_IMPL);
        encryptionTable.put(Constant.ALG_KW3DES_URI, Constant.ALG_KW3DES_IMPL);
        encryptionTable.put(Constant.ALG_KWAES128_URI, Constant.ALG_KWAES128_IMPL);
        encryptionTable.put(Constant.ALG_KWAES192_URI, Constant.ALG_KWAES192_IMPL);
        encryptionTable.put(Constant.ALG_KWAES256_URI, Constant.ALG_KWAES256_IMPL);
        encryptionTable.put(Constant.ALG_RSA15_URI, Constant.ALG_RSA15_IMPL);
        encryptionTable.put(Constant.ALG_RSAOAEP_URI, Constant.ALG_RSAOAEP_IMPL);

        digestTable = new Hashtable();
        digestTable.put(Constant.ALG_SHA1_URI, Constant.ALG_SHA1_IMPL);

        canonicalizerTable = new Hashtable();
        canonicalizerTable.put(Constant.ALG_CANONICALIZATION_URI, Constant.ALG_CANONICALIZATION_IMPL);
        canonicalizerTable.put(Constant.ALG_CANONICALIZATIONWC_URI, Constant.ALG_CANONICALIZATIONWC_IMPL);

        transformTable = new Hashtable();
        transformTable.put(Constant.ALG_C14N_TRAN_URI, Constant.ALG_C14N_TRAN_IMPL);
        transformTable.put(Constant.ALG_C14NWC_TRAN_URI, Constant.ALG_C14NWC_TRAN_IMPL);
        transformTable.put(Constant.ALG_BASE64_URI, Constant.ALG_BASE64_IMPL);
        transformTable.put(Constant.ALG_ENVELOPEDSIG_URI, Constant.ALG_ENVELOPEDSIG_IMPL);
        transformTable.put(Constant.ALG_XSLT_URI, Constant.ALG_XSLT_IMPL);
        transformTable.put(Constant.ALG_XPATH_URI, Constant.ALG_XPATH_IMPL);
        transformTable.put(Constant.ALG_XPATHFILTER2_URI, Constant.ALG_XPATHFILTER2_IMPL);
        transformTable.put(Constant.ALG_DECTRANSFORM_URI, Constant.ALG_DECTRANSFORM_IMPL);
    }

    /**
     * Stores the instance itself under its own URI and replaces any earlier entry for that URI, so
     * every later create call for that URI returns this same object; Hashtable rejects a null URI
     * with NullPointerException.
     */
    public void addSignatureMethod(SignatureAlgorithm sigAlg) {
        signatureTable.put(sigAlg.getURI(), sigAlg);
    }

    public void addEncryptionMethod(EncryptionAlgorithm encAlg) {
        encryptionTable.put(encAlg.getURI(), encAlg);
    }

    public void addCanonicalizationMethod(CanonicalizationAlgorithm canonicalizationAlg) {
        canonicalizerTable.put(canonicalizationAlg.getURI(), canonicalizationAlg);
    }

    public void addTransform(TransformAlgorithm transAlg) {
        transformTable.put(transAlg.getURI(), transAlg);
    }

    public void addDigestMethod(DigestAlgorithm digestAlg) {
        digestTable.put(digestAlg.getURI(), digestAlg);
    }

    /**
     * Stores a class name that is loaded on each create call, replacing any earlier built-in or
     * added entry for the same URI; the class must be loadable and have a public no-argument
     * constructor.
     */
    public void registerSignatureMethod(String uri, String classPath) {
        signatureTable.put(uri, classPath);
    }

    public void registerEncryptionMethod(String uri, String classPath) {
        encryptionTable.put(uri, classPath);
    }

    public void registerCanonicalizationMethod(String uri, String classPath) {
        canonicalizerTable.put(uri, classPath);
    }

    public void registerTransform(String uri, String classPath) {
        transformTable.put(uri, classPath);
    }

    public void registerDigestMethod(String uri, String classPath) {
        digestTable.put(uri, classPath);
    }

    /**
     * Returns null when the URI is unknown or the class cannot be built; a registered class that
     * is an Algorithm of another kind passes createAlgorithm and then fails here with
     * ClassCastException.
     */
    public SignatureAlgorithm createSignatureMethod(String uri) {
        return (SignatureAlgorithm)createAlgorithm(signatureTable, uri);
    }

    public EncryptionAlgorithm createEncryptionMethod(String uri) {
        return (EncryptionAlgorithm)createAlgorithm(encryptionTable, uri);
    }

    public CanonicalizationAlgorithm createCanonicalizationMethod(String uri) {
        return (CanonicalizationAlgorithm)createAlgorithm(canonicalizerTable, uri);
    }

    public DigestAlgorithm createDigestMethod(String uri) {
        return (DigestAlgorithm)createAlgorithm(digestTable, uri);
    }

    public TransformAlgorithm createTransformMethod(String uri) {
        return (TransformAlgorithm)createAlgorithm(transformTable, uri);
    }

    final private static Algorithm createAlgorithm(Hashtable table, String uri) {
        Log.enterFunc("AlgorithmFactory", "createAlgorithm");
        Log.setMsg("AlrotithmFactory.createAlgorithm,in...");
        Object obj = JavaUtils.searchHashtable(table, uri);
        if(null == obj) return null;

        Log.setMsg("AlrotithmFactory.createAlgorithm,get algorithm impl name");
        Algorithm alg = null;
        if( obj instanceof String ) {
            try {
                Log.setMsg("AlrotithmFactory.createAlgorithm,Algorithm Impl : " + (String)obj);
                // Any failure in loading, instantiating or casting the class is caught below and
                // leaves alg null, so the caller gets the same null as for an unknown URI.
                alg = (Algorithm)Class.forName((String)obj).newInstance(); // create algorithm object.
                // A new object takes the URI it was looked up by, so a built-in SHA-1 entry yields
                // an object whose getURI() equals Constant.ALG_SHA1_URI.
                alg.setURI(uri);
            } catch(Exception e) {
                Log.setMsg("AlrotithmFactory.createAlgorithm,catch exception");
            }
        } else { // obj instanceof Algorithm...
            // Stored instances are shared between callers and keep whatever URI and parameter
            // element they already hold.
            alg = (Algorithm)obj;
        }
        Log.setMsg("AlrotithmFactory.createAlgorithm, algorithm created.");
        Log.exitFunc();
        return alg;
    }
}
