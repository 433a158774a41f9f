/*
 * Wraps and unwraps symmetric key bytes under a key-encryption key, chosen by the uri field: a
 * triple-DES scheme, or AES key wrap with a 128, 192 or 256-bit KEK. The AES path runs six rounds
 * over 64-bit blocks with an 8-byte register seeded from mAesIv, and on unwrap it checks that this
 * value comes back. The triple-DES path appends an 8-byte SHA-1 checksum, encrypts under a
 * cipher-chosen IV, reverses the bytes and encrypts again under mIV; unwrap undoes this and checks
 * the checksum. getCipherParameters builds the IV parameters, which only the triple-DES path uses.
 */
package org.beltavex.xdsec.extension.algorithm;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.beltavex.xdsec.core.exception.DecryptException;
import org.beltavex.xdsec.core.exception.EncryptException;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.Log;

public class SymmetricKeyWrapAlgorithmImpl extends SymmetricKeyWrapAlgorithm
{
	private static byte[] mIV = new byte[]{(byte) 0x4A, (byte) 0xDD, (byte) 0xA2, (byte) 0x2C, (byte) 0x79, (byte) 0xE8, (byte) 0x21, (byte) 0x05};
	/**
	 * Unwrapping must reproduce these bytes in the register exactly, or the data is rejected.
	 */
	private static byte[] mAesIv = new byte[]{(byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6};
	

	/**
	 * AES URIs require a KEK whose encoded length matches them (16, 24 or 32 bytes); a URI
	 * matching none of the four returns null.
	 */
	public byte[] encrypt(byte[] data, Key kek) throws EncryptException
	{
		if(uri.equals(Constant.ALG_KW3DES_URI))
		{
			return kw3DES(data, kek);
		}else if(uri.equals(Constant.ALG_KWAES128_URI))
		{
			if(kek.getEncoded().length!=128/8)
				throw new EncryptException("invalid key, should be 128 bit");
			
			return kwAES(data, kek,Constant.ALG_AES128_URI);
		}else if(uri.equals(Constant.ALG_KWAES192_URI))
		{
			if(kek.getEncoded().length!=192/8)
				throw new EncryptException("invalid key, should be 192 bit");
			
			return kwAES(data, kek,Constant.ALG_AES192_URI);
		}else if(uri.equals(Constant.ALG_KWAES256_URI))
		{
			if(kek.getEncoded().length!=256/8)
				throw new EncryptException("invalid key, should be 256 bit");
			
			return kwAES(data, kek,Constant.ALG_AES256_URI);
		}
		
		return null;
	}

	public byte[] decrypt(byte[] data, Key kek) throws DecryptException
	{
		if(uri.equals(Constant.ALG_KW3DES_URI))
		{
			return unkw3DES(data, kek);
		}else if(uri.equals(Constant.ALG_KWAES128_URI))
		{
			if(kek.getEncoded().length!=128/8)
				throw new DecryptException("invalid key, should be 128 bit");
			
			return unkwAES(data, kek,Constant.ALG_AES128_URI);
		}else if(uri.equals(Constant.ALG_KWAES192_URI))
		{
			if(kek.getEncoded().length!=192/8)
				throw new DecryptException("invalid key, should be 192 bit");
			
			return unkwAES(data, kek,Constant.ALG_AES192_URI);
		}else if(uri.equals(Constant.ALG_KWAES256_URI))
		{
			if(kek.getEncoded().length!=256/8)
				throw new DecryptException("invalid key, should be 256 bit");
			
			return unkwAES(data, kek,Constant.ALG_AES256_URI);
		}
		
		return null;
	}
	
	/**
	 * bufA is the register, bufR holds the n blocks rewritten at each step, bufB is the 16-byte
	 * AES block and bufC is the output of keyData.length + 8 bytes.
	 */
	private byte[] kwAES(byte[] keyData,Key kek,String aesAlg) throws EncryptException
	{
		//密钥长度检查
		//1 密钥的长度，也就是n必须不小于64。
		//2 密钥的长度以8字节(等于64位)为单位。
		if((keyData.length<=0) || (keyData.length%8!=0))
		{
			// Rejects empty input and any length that is not made of whole 8-byte blocks.
			throw new EncryptException("invalid keydata length");
		}
		
		try
		{
			int inLen = keyData.length;
			int n = inLen/8;	//密钥长度64n位，n>=1
			
			byte[] bufP = new byte[keyData.length];	//密钥数据
			byte[] bufR = new byte[keyData.length];	//64位长度分组
			byte[] bufC = new byte[keyData.length+8];	//加密数据
			byte[] bufB = new byte[16];
			byte[] bufA = new byte[8];
			
			Log.setStartTime("kwAES_getInstance");
			Cipher aesCipher = getCipherInstance();
			Log.setEndTime("kwAES_getInstance");
			
			Log.setStartTime("kwAES_init");
			aesCipher.init(Cipher.ENCRYPT_MODE, kek);
			Log.setEndTime("kwAES_init");
			
			System.arraycopy(keyData, 0, bufP, 0, keyData.length);
			
			//n=1特殊处理
			if(n==1)
			{
				// A single block is wrapped by one encryption of register || key, with no rounds.
				Log.setStartTime("kwAES_Wrap");
				byte[] buf = new byte[16];
				System.arraycopy(mAesIv, 0, buf, 0, mAesIv.length);
				System.arraycopy(bufP, 0, buf, mAesIv.length, bufP.length);
				
				byte[] result = aesCipher.doFinal(buf);
				Log.setEndTime("kwAES_Wrap");
				return result;
			}else if(n>1)
			{
				System.arraycopy(mAesIv, 0, bufA, 0, bufA.length);
				System.arraycopy(bufP, 0, bufR, 0, bufP.length);
				
				Log.setStartTime("kwAES_Wrap");
				int t = 0;
				// Six passes over n blocks make 6n steps with t running 1..6n; j = 1, i = 2 and n
				// = 3 give t = 5.
				for(int j = 0; j<=5; j++)
				{
					for(int i = 1; i<=n; i++)
					{
						t = i+j*n;
						
						System.arraycopy(bufA, 0, bufB, 0, bufA.length);
						System.arraycopy(bufR, 8*(i-1), bufB, bufA.length, 8);
						
						byte[] buf = aesCipher.doFinal(bufB);
						// Copying back lets bufB give the new register from its first 8 bytes and
						// the new R[i] from its last 8.
						System.arraycopy(buf, 0, bufB, 0, bufB.length);
						
						// XORs t into the register as a big-endian 64-bit number, with its lowest
						// byte going into bufA[7]; for t below 256 only bufA[7] differs from bufB.
						for(int k = 7; k>=0; k--)
						{
							bufA[k] = (byte)(t^bufB[k]);
							t = t>>>8;
						}
						System.arraycopy(bufB, 8, bufR, 8*(i-1), 8);
					}
				}
				// 16 bytes of key data thus yield 24 bytes: the register followed by the blocks.
				System.arraycopy(bufA, 0, bufC, 0, 8);
				System.arraycopy(bufR, 0, bufC, 8, bufR.length);
				Log.setEndTime("kwAES_Wrap");
				return bufC;
			}
		}catch (InvalidKeyException ex)
		{
			throw new EncryptException("invalid key exception");
		}
		catch (BadPaddingException ex)
		{
			throw new EncryptException("bad padding exception");
		}
		catch (IllegalBlockSizeException ex)
		{
			throw new EncryptException("illegal block size exception");
		}
		
		return null;
	}
	
	private byte[] kw3DES(byte[] data, Key kek) throws EncryptException
	{
		if(!uri.equals(Constant.ALG_KW3DES_URI)) return null;

		try
		{
			//(1)用WK表示明文key
			//(2)计算WK的摘要md,并且截取前八个字节
			//(3)将8个字节的截取后的结果附加到WK后面得到CK
			DigestAlgorithmImpl algHash = new DigestAlgorithmImpl();
			algHash.setURI(Constant.ALG_SHA1_URI);

			byte[] cks = JavaUtils.getBytes(algHash.digest(data),0,8);
			byte[] wkcs = JavaUtils.combine2Bytes(data,cks);

			//(4)使用TRIPLEDES加密算法和对称密钥KEK对CK加密；加密时的初始向量IV由加密器产生
			Cipher cipher = getCipherInstance();
			
			cipher.init(Cipher.ENCRYPT_MODE, kek);
			// Read after init, this is the IV the cipher picked for this encryption; it is
			// prepended so unkw3DES can recover it.
			byte[] iv = cipher.getIV();
			byte[] temp1 = cipher.doFinal(wkcs);
			
			//(5)将上一步得到的结果附在IV的后面得到TEMP1
			byte[] temp2 = JavaUtils.combine2Bytes(iv,temp1);

			//(6)将TEMP1码翻转后得到TEMP2
			byte[] temp3 = JavaUtils.reverseBytes(temp2);

			//(7)使用TRIPLEDES加密算法和对称密钥KEK对TEMP2加密；加密时的初始向量IV = 4ADDA22C79E82105
			AlgorithmParameters algp = getCipherParameters(mIV);
			// The same cipher is reinitialised with the fixed mIV for the outer encryption of the
			// reversed bytes.
			cipher.init(Cipher.ENCRYPT_MODE, kek, algp);
			byte[] result = cipher.doFinal(temp3);
			return result;
		}
		catch(InvalidAlgorithmParameterException ex)
		{
			throw new EncryptException("invalid algorithm parameter exception");
		}
		catch(BadPaddingException ex)
		{
			Log.setMsg(ex.getMessage());
			throw new EncryptException("bad padding exception");
		}
		catch(IllegalBlockSizeException ex)
		{
			Log.setMsg(ex.getMessage());
			throw new EncryptException("illegal block size exception");
		}
		catch(InvalidKeyException ex)
		{
			Log.setMsg(ex.getMessage());
			throw new EncryptException("invalid key exception");
		}
	}

	/**
	 * Input must exceed 8 bytes and be whole blocks, since it holds the register plus n blocks; 24
	 * bytes give n = 2 and a 16-byte result.
	 */
	private byte[] unkwAES(byte[] keyData, Key kek,String aesAlg) throws DecryptException
	{
		//(密钥长度检查)
		//1 密钥的长度，也就是n必须不小于64。
		//2 密钥的长度以8字节(等于64位)为单位。
		if((keyData.length<=8) || (keyData.length%8!=0))
		{
			throw new DecryptException("invalid keydata length");
		}
		
		try
		{
			int inLen = keyData.length;
			int n = inLen/8-1;	//密钥长度64n位，n>=1
			
			byte[] bufP = new byte[keyData.length-8];	//密钥数据
			byte[] bufR = new byte[keyData.length-8];	//64位长度分组
			byte[] bufC = new byte[keyData.length];	//加密数据
			byte[] bufB = new byte[16];
			byte[] bufA = new byte[8];
			
			Log.setStartTime("unkwAES_getInstance");
			Cipher aesCipher = getCipherInstance();
			Log.setEndTime("unkwAES_getInstance");
			
			Log.setStartTime("unkwAES_init");
			aesCipher.init(Cipher.DECRYPT_MODE, kek);
			Log.setEndTime("unkwAES_init");
			
			System.arraycopy(keyData, 0, bufC, 0, keyData.length);
			
			//n=1特殊处理
			if(n==1)
			{
				// Decrypting the 16 bytes leaves the register in the first half and the key in the
				// second; the register must match mAesIv.
				Log.setStartTime("unkwAES_UnWrap");
				
				aesCipher.doFinal(bufC);
				System.arraycopy(aesCipher.doFinal(bufC), 0, bufB, 0, bufB.length);
				System.arraycopy(bufB, 8, bufP, 0, bufP.length);
				
				int ii = 0;
				for(ii = 0; ii<8; ii++)
				{
					if(bufB[ii] != mAesIv[ii])
						break;
				}
				
				if(ii<8)
					throw new DecryptException("decrypt data check fail");
				
				Log.setEndTime("unkwAES_UnWrap");
				return bufP;
				
			}else if(n>1)
			{
				Log.setStartTime("unkwAES_UnWrap");
				
				System.arraycopy(bufC, 0, bufA, 0, bufA.length);
				System.arraycopy(bufC, 8, bufR, 0, bufR.length);
				
				// Runs the wrap steps backwards, with t going from 6n down to 1, and XORs t into
				// the register before each decryption rather than after.
				for(int j = 5; j>=0; j--)
				{
					for(int i = n; i>=1; i--)
					{
						int t = i+j*n;
						
						for(int k = 7; k>=0; k--)
						{
							bufA[k] ^= (byte)t;
							t = t>>>8;
						}
						
						System.arraycopy(bufA, 0, bufB, 0, 8);
						System.arraycopy(bufR, 8*(i-1), bufB, 8, 8);
						
						// The decrypted block's first half becomes the earlier register and its
						// second half the earlier R[i].
						System.arraycopy(aesCipher.doFinal(bufB), 0, bufB, 0, bufB.length);
						System.arraycopy(bufB, 0, bufA, 0, 8);
						System.arraycopy(bufB, 8, bufR, 8*(i-1), 8);
					}
				}
				System.arraycopy(bufR, 0, bufP, 0, bufR.length);
				
				// After all steps the register must equal mAesIv again, or the unwrap throws
				// instead of returning the blocks.
				int index = 0;
				for(index = 0; index<8; index++)
				{
					if(bufA[index] != mAesIv[index])
						break;
				}
				
				if(index<8)
					throw new DecryptException("decrypt data check fail");
				
				Log.setEndTime("unkwAES_UnWrap");
				
				return bufP;
			}
		}catch (InvalidKeyException ex)
		{
			throw new DecryptException("invalid key");
		}
		catch (BadPaddingException ex)
		{
			throw new DecryptException("bad padding exception");
		}
		catch (IllegalBlockSizeException ex)
		{
			throw new DecryptException("illegal block size exception");
		}

		return null;
	}
	
	/**
	 * Accepts only 40-byte input under the triple-DES URI and returns null otherwise; steps (8) to
	 * (12) undo kw3DES in reverse.
	 */
	private byte[] unkw3DES(byte[] data, Key kek) throws DecryptException
	{
		if(!uri.equals(Constant.ALG_KW3DES_URI)) return null;
		
		if(data.length != 40) return null;
		
		try
		{
			//(8)用TRIPLEDES加密算法对TEMP1进行解密，所用密钥为KEK、初始向量为4ADDA22C79E82105
			Cipher cipher = getCipherInstance();
			AlgorithmParameters algp = getCipherParameters(mIV);
			cipher.init(Cipher.DECRYPT_MODE, kek, algp);
			byte[] temp3 = cipher.doFinal(data);

			//(9)将解密结果码翻转后得到TEMP2
			byte[] temp2 = JavaUtils.reverseBytes(temp3);

			//(10)取TEMP2的头八个字节为IV,其余节为TEMP1
			byte[] iv = new byte[8];
			byte[] temp1 = new byte[temp2.length - 8];
			// After reversal the inner IV sits in the first 8 bytes, so temp2 is split there.
			JavaUtils.decompose2Bytes(temp2,iv,temp1,8);

			//(11)用KEK和IV解密TEMP1得到CK
			algp = getCipherParameters(iv);
			cipher.init(Cipher.DECRYPT_MODE, kek, algp);
			byte[] wkcs = cipher.doFinal(temp1);

			//(12)校验CS(CK的后八个字节)
			byte[] cks = new byte[8];
			byte[] wk = new byte[wkcs.length-8];
			// The last 8 bytes are the checksum and the rest is the key.
			JavaUtils.decompose2Bytes(wkcs,wk,cks,wk.length);

			DigestAlgorithmImpl algHash = new DigestAlgorithmImpl();
			algHash.setURI(Constant.ALG_SHA1_URI);

			byte[] cks2 = JavaUtils.getBytes(algHash.digest(wk),0,8);
			// A zero from compare2Bytes counts as a match; a mismatch returns null rather than
			// throwing.
			if(JavaUtils.compare2Bytes(cks,cks2) == 0)
				return wk;
			else
				return null;
		}
		catch(InvalidAlgorithmParameterException ex)
		{
			throw new DecryptException("invalid algorithm parameter exception");
		}
		catch(BadPaddingException ex)
		{
			throw new DecryptException("bad padding exception");
		}
		catch(IllegalBlockSizeException ex)
		{
			throw new DecryptException("illegal block size excepiton");
		}
		catch(InvalidKeyException ex)
		{
			throw new DecryptException("invalid key exception");
		}
	}

	/**
	 * Cuts the algorithm id at its first slash for the KeyGenerator lookup; returns null when the
	 * algorithm or provider is missing.
	 */
	public Key generateKey()
	{
		String salgname = getAlgId();
		int index = salgname.indexOf("/");
		if(index > 0)
			salgname = salgname.substring(0,index);

		Key key = null;
		try
		{
			KeyGenerator keyg = getProvider() == null ? KeyGenerator.getInstance(salgname) : KeyGenerator.getInstance(salgname, getProvider());
			key = keyg.generateKey();
		}
		catch (NoSuchProviderException ex)
		{
		}
		catch (NoSuchAlgorithmException ex)
		{
		}
		return key;
	}

	public Key generateKey(byte[] keyData)
	{
		Key key = null;
		key = new SecretKeySpec(keyData, getAlgName());
		return key;
	}

	/**
	 * Only the triple-DES wrap URI has parameters, an 8-byte IV; -1 marks every other URI.
	 */
	private int getParamLength()
	{
		int length;
		if(uri.equals(Constant.ALG_KW3DES_URI))
			length = 8;
		else
			length = -1;
		return length;
	}
	
	private AlgorithmParameters getCipherParameters(byte[] data)
	{
		int length = getParamLength();
		// For AES URIs, or data shorter than the IV, no parameters are built.
		if(length < 0 || length > data.length)
			return null;
		byte[] params = JavaUtils.getBytes(data,0,length);
		
		AlgorithmParameters algParam = null;
		try
		{
			// Both branches use the algorithm id up to its first slash, and the provider is passed
			// only when one is set; a failed lookup or init leaves the result null.
			if(getProvider() == null)
				algParam = AlgorithmParameters.getInstance(getAlgId().split("/")[0]);
			else
			{
				String salgname2 = getAlgId();
				int index = salgname2.indexOf("/");
				if(index > 0)
					salgname2 = salgname2.substring(0,index);
				
				algParam = AlgorithmParameters.getInstance(salgname2, getProvider());
			}
			algParam.init(params);
		}
		catch (NoSuchAlgorithmException e)
		{
		}
		catch (NoSuchProviderException ex)
		{
		}
		catch (IOException ex)
		{
		}
		return algParam;
	}
}
