/*
 * Symmetric block encryption whose output is the cipher's IV followed by the ciphertext, and whose
 * decryption reads that IV back from the front of its input. encrypt lets the cipher choose the IV
 * at init; decrypt asks getParamLength how many leading bytes hold the IV for the current URI,
 * turns them into AlgorithmParameters in getCipherParameters, then decrypts the rest. The two
 * generateKey methods either make a fresh key through KeyGenerator or wrap given bytes, both named
 * by the part of algId before the first '/'.
 */
package org.beltavex.xdsec.extension.algorithm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.beltavex.xdsec.core.exception.DecryptException;
import org.beltavex.xdsec.core.exception.EncryptException;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.Log;

public class BlockEncryptionAlgImpl extends BlockEncryptionAlgorithm {

    public BlockEncryptionAlgImpl() {}

    /**
     * encrypt method
     * @param data - byte[], plain data to be encrypted ( should NOT padded!)
     * @param key - Key
     */
    public byte[] encrypt(byte[] data, Key key) throws EncryptException {
        try {
            Log.setStartTime("dataencrypt_getInstance");
            Cipher cipher = getCipherInstance();
            Log.setEndTime("dataencrypt_getInstance");

            Log.setStartTime("dataencrypt_init");
            // No parameters are passed, so the cipher generates its own IV when its mode needs
            // one, and that IV has to be written out for decrypt to work.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            Log.setEndTime("dataencrypt_init");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] iv = cipher.getIV();
            // getIV is null for modes without an IV, and the output is then the ciphertext alone.
            if(null != iv)
                baos.write(iv, 0, iv.length); // output iv.

            Log.setStartTime("dataencrypt_encrypt");
            byte[] finalPart = cipher.doFinal(data);
            if(null != finalPart && 0 < finalPart.length)
                baos.write(finalPart, 0, finalPart.length);
            // The layout is IV then ciphertext, so a 16-byte AES IV and 32 ciphertext bytes give a
            // 48-byte result.
            byte[] result = baos.toByteArray();
            baos.close();
            Log.setEndTime("dataencrypt_encrypt");

            return result;
        } catch(Exception ex) { 
            // Only the message is kept; the original exception is not attached as a cause.
            throw new EncryptException(ex.getMessage());
        }
    }

    /**
     * decrypt method
     * @param data - byte[], ciphered data to be decrypted, should NOT encoded!
     * @param key - Key
     */
    public byte[] decrypt(byte[] data, Key key) throws DecryptException {
        try {
            Log.setStartTime("datadecrypt_getInstance");
            Cipher cipher = getCipherInstance();
            Log.setEndTime("datadecrypt_getInstance");

            // Reads the IV from the same leading bytes that are stripped below, so both steps rely
            // on getParamLength.
            AlgorithmParameters algParam = getCipherParameters(data);

            Log.setStartTime("datadecrypt_init");
            cipher.init(Cipher.DECRYPT_MODE, key, algParam);
            Log.setEndTime("datadecrypt_init");


            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Log.setStartTime("datadecrypt_decrypt");
            int length = getParamLength();
            // skip the leading iv bytes
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            // For a 48-byte AES input the length is 16 and the 32 bytes after it are decrypted;
            // for an unlisted URI the length is -1, and for input shorter than the IV the bounds
            // go negative, so either case throws here and ends as DecryptException.
            payload.write(data,length,data.length-length);
            data = payload.toByteArray();
            payload.close();
            byte[] finalPart = cipher.doFinal(data);
            if(null != finalPart && 0 < finalPart.length)
                baos.write(finalPart, 0, finalPart.length);
            byte[] result = baos.toByteArray();
            baos.close();
            Log.setEndTime("datadecrypt_decrypt");

            return result;
        } catch (Exception ex) {
            throw new DecryptException(ex.getMessage());
        }
    }

    public Key generateKey() {
        String salgname = getAlgId();
        // Keeps only the name before the first '/', so 'AES/CBC/PKCS5Padding' becomes 'AES',
        // because KeyGenerator takes an algorithm name rather than a transformation.
        int i = salgname.indexOf("/");
        if (0 < i) {
            salgname = salgname.substring(0,i);
        }
        Key key = null;
        try {
            KeyGenerator keyg = KeyGenerator.getInstance(salgname, getProvider());
            key = keyg.generateKey();
        } catch (NoSuchProviderException ex) {
        } catch (NoSuchAlgorithmException ex) {
        }
        return key;
    }

    public Key generateKey(byte[] keyData) {
        Key key = null;
        // The raw bytes become the key as given, and SecretKeySpec throws IllegalArgumentException
        // for null or empty keyData.
        key = new SecretKeySpec(keyData, getAlgName());
        return key;
    }


    /**
     * Gives the number of leading IV bytes for each URI: 8 for DES, 16 for every AES key size
     * since AES uses a 16-byte block, and -1 for any other URI.
     */
    private int getParamLength() {
        int length =0;
        int INSTANT_LENGTH = 16;
        if(uri.equals(Constant.ALG_DES_URI)){
                length = 8;
        } else if (uri.equals(Constant.ALG_AES128_URI)) {
                length = INSTANT_LENGTH;
        } else if (uri.equals(Constant.ALG_AES192_URI)) {
                length = INSTANT_LENGTH;
        } else if (uri.equals(Constant.ALG_AES256_URI)) {
                length = INSTANT_LENGTH;
        } else {
                length = -1;
        }
        return length;
    }

    private AlgorithmParameters getCipherParameters(byte[] data) {
        int length = getParamLength();
        // Null is returned when the URI has no IV length or the data is too short to hold one.
        if( (0 <= length) && (length <= data.length) ) {
            AlgorithmParameters algParam = null;
            byte[] params;
            try {
                params = JavaUtils.getBytes(data, 0, length);

                if (null == getProvider()) {
                    algParam = AlgorithmParameters.getInstance(getAlgId().split("/")[0]);
                } else {
                    String salgname = getAlgId();
                    int i = salgname.indexOf("/");
                    if (0 < i) {
                        salgname = salgname.substring(0,i);
                    }

                    algParam = AlgorithmParameters.getInstance(salgname, getProvider());
                }

                // Lookup and init failures are swallowed below, so algParam can come back null or
                // uninitialised, and the problem only surfaces at cipher.init.
                algParam.init(params);
            } catch ( NoSuchAlgorithmException e) {
            } catch (NoSuchProviderException ex) {
            } catch (IOException ex) {
            }
            return algParam;
        }
        return null;
    }
}
