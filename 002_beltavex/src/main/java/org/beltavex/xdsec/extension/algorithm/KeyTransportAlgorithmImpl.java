package org.beltavex.xdsec.extension.algorithm;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.beltavex.xdsec.core.exception.DecryptException;
import org.beltavex.xdsec.core.exception.EncryptException;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.Log;
import org.beltavex.xdsec.util.PRNG;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * 密钥传输算法实现类
 * <p>
 * 这里实现的密钥传输算法依于编程语言的默认提供者来实现
 * <p>
 * 目前只支持PKCS1.5和OAEP密钥传输填补格式的RSA算法
 *
 */
public class KeyTransportAlgorithmImpl extends KeyTransportAlgorithm
{
	public KeyTransportAlgorithmImpl()
	{}

	/*
	 * parameters: encrypted key data and the key(asymmetric key) used in encryption.
	 * key: asymmetric key, 如RSA公钥
	 * ACTION: encrypt keyData with key
	 * return: 密钥密文的二进制数据(字节数据)
	 */
	/**
	 * 密钥传输加密算法
	 * <p>
	 * 这个实现的密钥传输算法阐述为：编程语言的提供者中的RSA
	 * <p>
	 * 该实现支持PKCS1.5的填补密钥数据格式
	 *
	 * @param skey 被加密的密钥，密文为存放对方用于数据加密的密钥密文
	 * @param key 加密密钥
	 *
	 * @return 密钥密文的二进制数据(字节数据)
	 *
	 * @exception EncryptException 加密异常
	 */
	public byte[] encrypt(byte[] skey, Key key)throws EncryptException
	{
		try
		{
			//use the default provider to encrypt session key
			Cipher cipher = getCipherInstance();

			cipher.init(Cipher.ENCRYPT_MODE, key);
			int emLen = cipher.getBlockSize();

			//PKCS1 template
			byte[] block= null;
			// Padding is built here rather than by the cipher, so the mapped JCE transformation
			// must not pad again. Both routines fill exactly emLen bytes, with emLen taken from
			// the block size the provider reports.
			if (getURI().equals(Constant.ALG_RSA15_URI))
				block = encryptPKCS1(skey, emLen);
			//OAEP template
			else if (getURI().equals(Constant.ALG_RSAOAEP_URI))
				block = encryptOAEP(skey, emLen);

			return cipher.doFinal(block, 0, block.length);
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

	/*
	 * parameters: encrypted key data and the key(asymmetric key) used in decryption.
	 * return: 原密钥数据形成的二进制数据(字节数据)
	 */
	/**
	 * 密钥传输解密算法
	 * <p>
	 * 这个实现的密钥传输算法阐述为：编程语言的提供者中的RSA
	 * <p>
	 * 该实现支持PKCS1.5的填补密钥数据格式
	 *
	 * @param ekey 待解密的密钥密文
	 * @param key 解密密钥
	 *
	 * @return 原密钥的二进制数据(字节数据)
	 *
	 * @exception DecryptException 解密异常
	 */
	public byte[] decrypt(byte[] ekey, Key key)throws DecryptException
	{
		byte[] block = null;
		try
		{
			//use the default provider to decrypt session key
			Cipher cipher = getCipherInstance();
			cipher.init(Cipher.DECRYPT_MODE, key);
			block = cipher.doFinal(ekey, 0, ekey.length);
			//the raw RSA output drops leading zero octets; restore the k-1 octets the padding was made for
			if (block.length < ekey.length - 1)
			{
				byte[] em = new byte[ekey.length - 1];
				System.arraycopy(block, 0, em, em.length - block.length, block.length);
				block = em;
			}
		}
		catch(BadPaddingException ex)
		{
			throw new DecryptException("bad padding exception");
		}
		catch(IllegalBlockSizeException ex)
		{
			throw new DecryptException("illegale block size exception");
		}
		catch(InvalidKeyException ex)
		{
			throw new DecryptException("invalid key exception");
		}

		byte[] out = null;

		// OAEP 格式
		if (getURI().equals(Constant.ALG_RSAOAEP_URI))
		{
			// For a URI that is neither OAEP nor PKCS1, out stays null and null is returned.
			out = decryptOAEP(block);
		}
		// PKCS1格式
		else if (getURI().equals(Constant.ALG_RSA15_URI))
		{
			out = decryptPKCS1(block);
		}

		return out;
	}

	/**
	 * 对对称密钥进行加密，密钥传输密钥是非对称加密的密钥
	 * <p>
	 * 在XML加密规范中密钥传输加密算法是用来加密应用数据加密密钥的
	 *
	 * @param skey 欲加密的密钥
	 * @param key 加密密钥
	 *
	 * @return 密钥密文的二进制数据(字节数据)
	 */
	/*
	 * parameters: encrypted key data and the key(asymmetric key) used in encryption.
	 * key: asymmetric key, 如RSA公钥
	 * ACTION: encrypt keyData with key
	 * return: 密钥密文的二进制数据(字节数据)
	 */
	public byte[] encrypt(Key skey, Key key)throws EncryptException
	{
		byte[] keyData = skey.getEncoded();
		return encrypt(keyData, key);
	}

	/**
	 * 生成密钥传输密钥算法的密钥
	 * <p>
	 * 留待子类实现
	 *
	 * @return 生成的新密钥
	 */
	public Key generateKey()
	{
		// This always returns null, so callers must create transport keys themselves.
		return null;
	}

	/**
	 * 根据字节数组产生对称密钥
	 * <p>
	 * 根据密钥传输密钥算法中加/解密后的密钥的二进制数据形成对称密钥
	 * 对称密钥用来加密数据，密钥传输密钥来加密对称密钥
	 *
	 * @param rawKey 原始密钥数据
	 *
	 * @return 由原始数据形成的密钥
	 */
	public Key generateKey(byte[] rawKey)
	{
		//DO NOTHING
		return null;

	}

	/**
	 * 根据PKCS1协议对密钥数据进行填补
	 *
	 * @param keyData 密钥数据
	 * @param emLen 填补后比特串长度
	 *
	 * @return byte[] 填补后的密钥数据
	 *
	 * @exception EncryptException 加密异常
	 */
	public byte[] encryptPKCS1(byte[] keyData, int emLen)throws EncryptException
	{
		return pkcsEncode(keyData, emLen);
	}

	/**
	 * PKCS1解填充
	 * <p>
	 * 去掉解密后数据中的PKCS1填充数据
	 *
	 * @param keyData 解密后的填充数据
	 *
	 * @return 原始密钥数据
	 *
	 * @exception DecryptException 解密异常
	 */
   public byte[] decryptPKCS1(byte[] keyData)throws DecryptException
   {
	   return PKCS1Decode(keyData);
    }

	/*
	 * RSA PKCS encode     E(0,2,PS,0,M)  PKCS1.5
	 * PS为伪随机数非零
	 */
	private byte[] pkcsEncode(byte[] msg, int emLen)throws EncryptException
	{
		// The 10 bytes reserved are the type byte, at least 8 nonzero padding bytes and the zero
		// separator. For example, emLen 128 allows at most 118 message bytes.
		if (msg.length > emLen - 10)
		{
			throw new EncryptException("data too long exception");
		}

		SecureRandom random = PRNG.getInstance().getSecureRandom();
		byte[] block = new byte[emLen];
		//产生一个填充数据，可能包含有'0'。这是不符合PKCS1.5标准的
		random.nextBytes(block);


		// The block is 02 || PS || 00 || M with no leading zero octet. This matches the k-1 length
		// that decrypt restores before calling PKCS1Decode.
		block[0] = 2;
		//把填充数据中的'0'替换成非零随机数
		for (int i = 1; i < block.length - msg.length - 1; i++)
		{
			// Each zero in the padding range (indices 1 to length-msg.length-2) is redrawn until
			// it is nonzero, so the first zero after index 0 is always the separator.
			while (block[i] == 0)
			{
				block[i] = (byte)random.nextInt();
			}
		}

		//后插入0'
		block[block.length - msg.length - 1] = 0;

		System.arraycopy(msg, 0, block, block.length - msg.length, msg.length);
		return block;
	}

	private byte[] PKCS1Decode(byte[] em)throws DecryptException
	{
		if (em.length < 10)
		{
			throw new DecryptException("invalid key exception");
		}
		if (em[0] != 2)
		{
			throw new DecryptException("invalid key exception");
		}

		int start = 1;

		// This looks for the first zero after the type byte. If there is none, start reaches
		// em.length, and after the increment the check below rejects it.
		while(start != em.length)
		{
			if (em[start] == 0)
			{
				break;
			}

			start++;
		}

		start++;
		// start below 10 means fewer than 8 padding bytes. A separator at index 9 gives start 10,
		// which is accepted. A separator in the last byte leaves an empty message, which is
		// rejected.
		if ((start >= em.length) || (start < 10))
		{
			throw new DecryptException("invalid key exception");
		}
		byte[] result = new byte[em.length - start];
		System.arraycopy(em, start, result, 0, result.length);
		return result;
	}

	/**
	 * 根据OAEP协议对密钥数据进行填补
	 *
	 * @param keyData 密钥数据
	 * @param emLen 填补后比特串长度
	 *
	 * @return byte[] 填补后的密钥数据
	 *
	 * @exception EncryptException 加密异常
	 */
	public byte[] encryptOAEP(byte[] keyData, int emLen)throws EncryptException
	{
		String algHash=null;
		String str=null;

	//Get parameters
		try {
			// 取出paramter信息
			Element eEncMethod = getParameter();

			// 取出杂凑算法
			Element digestMethodElt = (Element)eEncMethod.getElementsByTagNameNS(
			Constant.NS_XMLENC_NAME, "DigestMethod").item(0);
	        // A missing DigestMethod element or Algorithm attribute makes this lookup throw, which
	        // is reported as EncryptException.
	        Attr attrDigest = digestMethodElt.getAttributeNode("Algorithm");
			algHash =attrDigest.getNodeValue();

			//取出OAEPparams A.2.1
	    	Element eOAEP = (Element)eEncMethod.getElementsByTagNameNS(
			Constant.NS_XMLENC_NAME, "OAEPparams").item(0);

	        // Get the string data
			str = XMLUtils.getTextValueOfElement(eOAEP);
	        // Base64 encoded
			str = XMLUtils.stripWhitespace(str);

		}catch (Exception e) {
	        throw new EncryptException("xml document access exception");
	    }

		// The Base64-decoded OAEPparams become the label P, and the DigestMethod URI selects the
		// hash used for pHash and the MGF.
		return OAEPEncode(keyData, JavaUtils.Base64Decode(str), emLen, algHash);
	}

	/**
	 * OAEP解填充
	 * <p>
	 * 去掉解密后数据中的OAEP填充数据，得到原始的数据(可用于生成对称密钥)
	 *
	 * @param keyData 解密后的填充数据
	 *
	 * @return 原始密钥数据
	 *
	 * @exception DecryptException 解密异常
	 */
	public byte[] decryptOAEP(byte[] keyData)throws DecryptException
	{
		String algHash=null;
		String str=null;

	//Get parameters
		try {
			// 取出paramter信息
			Element eEncMethod = getParameter();

			// 取出杂凑算法
			Element digestMethodElt = (Element)eEncMethod.getElementsByTagNameNS(
			Constant.NS_XMLENC_NAME, "DigestMethod").item(0);
	        Attr attrDigest = digestMethodElt.getAttributeNode("Algorithm");
			algHash =attrDigest.getNodeValue();

			//取出OAEPparams A.2.1
	    	Element eOAEP = (Element)eEncMethod.getElementsByTagNameNS(
			Constant.NS_XMLENC_NAME, "OAEPparams").item(0);

	        // Get the string data
			str = XMLUtils.getTextValueOfElement(eOAEP);
	        // Base64 encoded
			str = XMLUtils.stripWhitespace(str);

		}catch (Exception e) {
	        throw new DecryptException("xml documnet access exception");
	    }

		return	OAEPDecode(keyData, JavaUtils.Base64Decode(str), algHash);
	}


	/*
	 * RSA OAEP encode     from RFC2437
	 */
	private byte[] OAEPEncode(byte[] msg, byte[] p, int emLen, String algHash)throws EncryptException
	{
		/*
		 * 1.IF the length of M is greater than k - 2hLen - 1 output "message too long " and stop.
		 */
		DigestAlgorithmImpl digest = new DigestAlgorithmImpl();
		digest.setURI(algHash);
		int hLen = digest.getOutputLength();
		// Worked example: emLen 128 with a 20-byte digest allows at most 128-40-1 = 87 message
		// bytes. Anything longer would make the PS array size negative.
		if (msg.length > emLen - (2 * hLen) - 1)
		{
			throw new EncryptException("data too long exception");
		}
		/*
		 * 2.Generate an octet string PS consisting of k-mLen-2hLen-1 zero octets.
		 *   The length of PS may be zero.
		 */
		byte[] ps = new byte[emLen - msg.length - 2 * hLen - 1];
		for (int i = 0; i < ps.length; i++)
			ps[i] = 0;
		/*
		 * 3.Let pHash = Hash(P), an octet string of length hLen
		 */
		byte[] pHash = digest.digest(p);
		/*
		 * 4.Concatenate pHash,PS,the single octet 01,and M to form a data block
		 * DB of length k-hLen-1
		 * DB = pHash || PS || 01 || M
		 */
		byte[] DB = new byte[pHash.length + ps.length + 1 + msg.length];
		System.arraycopy(pHash, 0, DB, 0, pHash.length);
		System.arraycopy(ps, 0, DB, pHash.length, ps.length);
		DB[pHash.length + ps.length] =  1;
		System.arraycopy(msg, 0, DB, pHash.length + ps.length + 1, msg.length);
		/*
		 * 5.Generate hLen octets of random data seed
		 */
		SecureRandom random = PRNG.getInstance().getSecureRandom();
		byte[] seed = new byte[hLen];
		random.nextBytes(seed);
		/*
		 * 6.Let dbMask = MGF(seed, k - hLen - 1)
		 */
		byte[] dbMask = maskGeneratorFunc1(seed, emLen - hLen, digest);
		/*
		 * 7.Let maskedDB = DB /xor dbMask
		 */
		byte[] maskedDB = new byte[DB.length];
		// DB and dbMask are both emLen-hLen bytes long: hLen + (emLen-m-2hLen-1) + 1 + m. With
		// emLen 128 and hLen 20 that is 108.
		for (int i = 0; i < DB.length; i++)
			maskedDB[i] = (byte)(DB[i] ^ dbMask[i]);
		/*
		 * 8.Let seedMask = MGF(maskedDB, hLen)
		 */
		byte[] seedMask = maskGeneratorFunc1(maskedDB, hLen, digest);
		/*
		 * 9.Let maskedSeed = seed /xor seedMask
		 */
		byte[] maskedSeed = new byte[seed.length];
		for (int i = 0; i < seed.length; i++)
			maskedSeed[i] = (byte)(seed[i] ^ seedMask[i]);
		/*
		 * 10.Let EM = maskedSeed || maskedDB
		 */
		byte[] em = new byte[maskedSeed.length + maskedDB.length];
		// EM is exactly emLen bytes, the masked seed followed by the masked DB (20 + 108 = 128),
		// with no leading zero octet.
		System.arraycopy(maskedSeed, 0, em, 0, maskedSeed.length);
		System.arraycopy(maskedDB, 0, em, maskedSeed.length, maskedDB.length);

		return em;
	}

	private byte[] OAEPDecode(byte[] em, byte[] p, String algHash)throws DecryptException
	{
		/*
		 * 1.I f the length of M is greater than k-hLen-1 or k is greater than k2 -11;the length of
		 *   EM(em.length) is less than 2 * hLen + 1, output "decryption error"  and stop
		 */
		DigestAlgorithmImpl digest = new DigestAlgorithmImpl();
		digest.setURI(algHash);
		int hLen = digest.getOutputLength();
		// No leading octet is split off. em starts directly with maskedSeed, the same layout
		// OAEPEncode produces.
		if (em.length < 2 * hLen + 1)
			throw new DecryptException("oaep decode exception");
		/*
		 * 2.Let Y be the leading on eoctet of EM，Let maskedSeed be the next hLen octets of EM，
		 *   Let maskedDB be the remaining k - hLen - 1 octets of EM
		 */
		byte[] maskedSeed = new byte[hLen];
		byte[] maskedDB = new byte[em.length - hLen];
		System.arraycopy(em, 0, maskedSeed, 0, hLen);
		System.arraycopy(em, hLen, maskedDB, 0, em.length - hLen);
		/*
		 * 3.Let seedmask = MGF(MaskedDB, hLen)
		 */
		byte[] seedMask = maskGeneratorFunc1(maskedDB, hLen, digest);
		/*
		 * 4.Let seed = maskedSeed /seedMask
		 */
		byte[] seed = new byte[maskedSeed.length];
		for (int i = 0; i < seed.length; i++)
			seed[i] = (byte)(maskedSeed[i] ^ seedMask[i]);
		/*
		 * 5.Let dbMask = MGF(seed, k - hLen - 1)
		 */
        byte[] dbMask = maskGeneratorFunc1(seed, em.length - hLen, digest);
		/*
		 * 6.Let DB = maskedDB /xor dbMask
		 */
		byte[] DB = new byte[maskedDB.length];
		for (int i = 0; i < DB.length; i++)
			DB[i] = (byte)(maskedDB[i] ^ dbMask[i]);
		/*
		 * 7.Let pHash = Hash(P), an octet string of length hLen
		 */
		byte[] pHash = digest.digest(p);
		/*
		 * 8.Separate DB into an octet string PHash' of length hLen,a (possibly empty)
		 *   octet string PS consisting of consecutive zero octets,and a message M
		 *   as DB = PHash' || PS || 01 || M
		 *	                                                return M
		 */
	    byte[] pHash2 = new byte[hLen];
		System.arraycopy(DB, 0, pHash2, 0, hLen);
		int index = hLen;

		// The scan starts right after pHash' and stops at the first 01 octet.
		while(index < DB.length)
		{
			if (DB[index] == 1)
			{
				break;
			}

			index++;
		}
		index++;
		// This rejects both a missing 01 and a 01 in the last byte. For example, DB length 108
		// with 01 at index 107 gives index 108, which means an empty message.
		if (index >= DB.length)
			throw new DecryptException("oaep decode exception");

		byte[] msg = new byte[DB.length - index];
		System.arraycopy(DB, index, msg, 0, DB.length - index);
		// The label hash is compared only after the message is located. A mismatch raises the same
		// exception as a missing separator.
		for (int i = 0; i < pHash.length; i++)
		if (pHash[i] != pHash2[i])
			throw new DecryptException("oaep decode exception");

		return msg;
	}


	/*
	 * Octet String Primitive, transforms a non-negiative integer to an
	 * octet string in big endian representation
	 * The length of the octet string is provided by sp.length
	 */
	static void ItoOSP(int i, byte[] sp)
	{
		// This always writes 4 bytes, so sp needs at least 4 entries. Example: 258 becomes 00 00
		// 01 02.
		sp[0] = (byte)(i >>> 24);
        sp[1] = (byte)(i >>> 16);
        sp[2] = (byte)(i >>> 8);
        sp[3] = (byte)(i >>> 0);
	}

	/*
	 * Input :
	 * Z      octet string
	 * l      the desired length
	 *
	 * Output : Mask   byte array of length l
	 */
	static byte[] maskGeneratorFunc1(byte[] Z, int length, DigestAlgorithm Hash)
	{
		/*
		 * Step 2.Let counter be an octet string of length 4 with the initial value 0.
		 */
		int hLen = Hash.getOutputLength();

		// The mask is H(Z||C0) || H(Z||C1) || ..., where each counter is a 4-byte big-endian
		// suffix, truncated to length.
		int counter = 0;

		byte[] mask = new byte[length];
		byte[] C = new byte[4];
		/*
		 * Step 3.For i from 0 to [l/hLen]-1 do the following
		 * create OCTET STRING of C, of length hLen
		 */
		byte[] buf = new byte[Z.length + 4];

		// The do-while always copies one full hash block, so length must be at least hLen. Both
		// OAEP callers pass hLen or emLen-hLen, which satisfy this.
		do
		{
			  //ItoOSP(string from 00000 to 'counter', C)
			ItoOSP(counter, C);
			//MGF B.2.1只是说这样，在该包中T=MGF(Z,L)中的Z 是不变的
			System.arraycopy(Z, 0, buf, 0, Z.length);
			System.arraycopy(C, 0, buf, Z.length, C.length);
			byte[] hashBuf = Hash.digest(buf);
			System.arraycopy(hashBuf, 0, mask, counter * hLen, hLen);

			//next
			counter ++;
		} while(counter < length / hLen);


		// This handles a partial last block. Example: length 108 and hLen 20 give 5 full blocks
		// (100 bytes), then 8 bytes taken from the hash with counter 5.
		if(counter * hLen < length)
		{
			ItoOSP(counter, C);

			System.arraycopy(Z, 0, buf, 0, Z.length);
			System.arraycopy(C, 0, buf, Z.length, C.length);
			byte[] hashBuf = Hash.digest(buf);
			System.arraycopy(hashBuf, 0, mask, counter * hLen, mask.length - counter * hLen);
		}

		return mask;
	}
}
