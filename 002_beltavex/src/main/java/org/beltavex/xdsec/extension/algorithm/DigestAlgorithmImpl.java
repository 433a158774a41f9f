/*
 * Computes digests with one MessageDigest, created on first use from algId and the optional
 * provider, then reset before each later digest or length query.
 */
package org.beltavex.xdsec.extension.algorithm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

class DigestAlgorithmImpl extends DigestAlgorithm {
    private MessageDigest mDigest = null;

    public byte[] digest(byte[] input) { buildAlg(); return mDigest.digest(input); }

    public int getOutputLength() { buildAlg(); return mDigest.getDigestLength(); }

    /**
     * If the lookup fails, mDigest stays null and the caller's next call throws
     * NullPointerException.
     */
    private void buildAlg() {
        try {
          if(mDigest == null) {
            if(getProvider()==null)
              mDigest = MessageDigest.getInstance(getAlgId());
            else 
              mDigest = MessageDigest.getInstance(getAlgId(),getProvider());
          } else 
            mDigest.reset();
        } catch (NoSuchAlgorithmException e) {
        } catch(NoSuchProviderException ex) {
        }
    }
}
