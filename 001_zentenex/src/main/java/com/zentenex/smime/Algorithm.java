/*
 * Immutable pairing of a cipher name with a key size in bits, returned by
 * Capabilities.getPreferredEncryption.
 */
package com.zentenex.smime;

public class Algorithm {

    private String mName;
    private int mKeySize;
    
    public Algorithm(String name, int keySize) {
        mName = name;
        mKeySize = keySize;
    }
    
    public int getKeySize() {
        return mKeySize;
    }
    
    public String getName() {
        return mName;
    }
    
    
}
