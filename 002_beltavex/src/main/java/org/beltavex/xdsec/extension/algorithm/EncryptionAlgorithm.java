/*
 * Abstract base for ciphers that passes "Cipher" to JCEAlgorithm and declares encrypt, decrypt and
 * two ways to create keys.
 */
package org.beltavex.xdsec.extension.algorithm;

import java.security.Key;

import org.beltavex.xdsec.core.exception.DecryptException;
import org.beltavex.xdsec.core.exception.EncryptException;

public abstract class EncryptionAlgorithm extends JCEAlgorithm {
    public EncryptionAlgorithm() {super("Cipher");}

    public abstract byte[] encrypt(byte[] data,Key key) throws EncryptException;
    public abstract byte[] decrypt(byte[] data,Key key) throws DecryptException;
    public abstract Key generateKey();
    public abstract Key generateKey(byte[] keyData);

    /**
     * Returns the base name of algId before the first '/', keeping the whole id when there is no
     * '/' or it starts with one.
     */
    protected String getAlgName() {
        String salgname = getAlgId();
        int i = salgname.indexOf("/");
        if (i > 0) {
            salgname = salgname.substring(0,i);
        }
        return salgname;
    }
}
