/*
 * Signs and verifies byte arrays with DSA-SHA1, RSA-SHA1 or HMAC, chosen by comparing getURI with
 * known constants. DSA and RSA share one JCA Signature path, and only for DSA is the value
 * converted between the JCA's DER form and a flat 40-byte r||s. The HMAC path may truncate its
 * output to a length given under the para element, and HMAC verification recomputes that value and
 * compares.
 */
package org.beltavex.xdsec.extension.algorithm;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.Mac;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.Log;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

class SignatureAlgorithmImpl extends SignatureAlgorithm
{
	/**
	 * Both DSA and RSA land in one helper, which tests the URI again to pick the output form; an
	 * unmatched URI returns null.
	 */
	public byte[] sign(byte[] input, Key key) throws InvalidKeyException, SignatureException
	{
		byte[] result = null;

		if(getURI().equals(Constant.ALG_DSAWITHSHA1_URI))
		{
			result = signWithRSAorDSA(input,key);
		}
		else if(getURI().equals(Constant.ALG_RSAWITHSHA1_URI))
		{
			result = signWithRSAorDSA(input,key);
		}
		else if(getURI().equals(Constant.ALG_HMAC_URI))
		{
			result = signWithHMac(input,key);
		}
		return result;
	}

	public boolean verify(byte[] sigvalue, byte[] input, Key key) throws InvalidKeyException, SignatureException
	{
		boolean result = false;

		if(getURI().equals(Constant.ALG_DSAWITHSHA1_URI))
		{
			result = verifyWithRSAorDSA(sigvalue,input,key);
		}
		else if(getURI().equals(Constant.ALG_RSAWITHSHA1_URI))
		{
			result = verifyWithRSAorDSA(sigvalue,input,key);
		}
		else if(getURI().equals(Constant.ALG_HMAC_URI))
		{
			result = verifyWithHMac(sigvalue,input,key);
		}
		return result;
	}

	/**
	 * The key is cast to PrivateKey, so any other key type fails with a ClassCastException before
	 * signing starts.
	 */
	protected byte[] signWithRSAorDSA(byte[] input, Key key) throws InvalidKeyException, SignatureException
	{
		Log.setStartTime("signWithRSAorDSA_getInstance");
		Signature sig = getSignatureInstance();
		Log.setEndTime("signWithRSAorDSA_getInstance");
		sig.initSign((PrivateKey)key);
		sig.update(input);

		if(getURI().equals(Constant.ALG_DSAWITHSHA1_URI))
		{
			// The JCA yields a DER SEQUENCE of two INTEGERs; this flattens it to a 20-byte r
			// followed by a 20-byte s.
			byte[] data = decodeRSfromASN1(sig.sign());
			return data;
		}
		else if(getURI().equals(Constant.ALG_RSAWITHSHA1_URI))
		{
			Log.setStartTime("signWithRSAorDSA_sign");
			byte[] data = sig.sign();
			Log.setEndTime("signWithRSAorDSA_sign");
			return data;
		}
		return null;
	}

	/**
	 * Mirror of signWithRSAorDSA with a PublicKey; for DSA the flat value is rebuilt as DER before
	 * it is checked.
	 */
	public boolean verifyWithRSAorDSA(byte[] sigvalue, byte[] input, Key key) throws InvalidKeyException, SignatureException
	{
		Log.setStartTime("verifyWithRSAorDSA_Instance");
		Signature sig = getSignatureInstance();
		Log.setEndTime("verifyWithRSAorDSA_Instance");
		Log.setStartTime("verifyWithRSAorDSA_init");
		sig.initVerify((PublicKey)key);
		Log.setEndTime("verifyWithRSAorDSA_init");
		Log.setStartTime("verifyWithRSAorDSA_update");
		sig.update(input);
		Log.setEndTime("verifyWithRSAorDSA_update");

		if(getURI().equals(Constant.ALG_DSAWITHSHA1_URI))
		{
			Log.setStartTime("verifyWithRSAorDSA_verify");
			boolean validate = sig.verify(encodeRSinASN1(sigvalue));
			Log.setEndTime("verifyWithRSAorDSA_verify");
			return validate;
		}
		else if(getURI().equals(Constant.ALG_RSAWITHSHA1_URI))
		{
			Log.setStartTime("verifyWithRSAorDSA_verify");
			boolean validate = sig.verify(sigvalue);
			Log.setEndTime("verifyWithRSAorDSA_verify");
			return validate;
		}
		return false;
	}

	/**
	 * Returns null when the algorithm or the named provider is not found.
	 */
	private Signature getSignatureInstance()
	{
		Signature sig = null;
		try
		{
			if(getProvider() == null)
				sig = Signature.getInstance(getAlgId());
			else
				sig = Signature.getInstance(getAlgId(), getProvider());

		}
		catch (NoSuchAlgorithmException e)
		{
		}
		catch (NoSuchProviderException ex)
		{
		}
		return sig;
	}

	/**
	 * Encodes a 40-byte r||s as SEQUENCE { INTEGER r, INTEGER s }; any other length prints a
	 * message and returns null.
	 */
	private static byte[] encodeRSinASN1(byte[] rs)
	{
		if (rs.length != 40)
		{
			System.err.println("encodeRSinASN1 : DEBUG: r and s: " + rs.length +" Byte");
			return null;
		}

		// encode the sequence tag 0x30 (SEQ + <tlen>)
		int rlength = 20;
		int slength = 20;
		// A set top bit would read as negative in DER, so that value gets one extra leading zero
		// byte, which the zero-filled array supplies and the offset skips.
		if(rs[0] < 0) rlength ++;
		if(rs[20] < 0) slength ++;

		// E.g. rs[0] = 0x80 and rs[20] = 0x10 give rlength 21, a 47-byte result and a sequence
		// length byte of 45.
		byte[] result = new byte[rlength+slength+6];
		result[0] = 48;	// <SEQ tag>
		result[1] = (byte) (rlength + slength + 4);

		int offset = 2;

		// encode the first integer 'r' <TINT> <rlen> <r>
		result[offset++] = 0x02;
		result[offset++] = (byte) rlength;
		offset += rlength - 20;
		System.arraycopy(rs, 0, result, offset, 20);
		offset += 20;

		// encode the second integer 's' <TINT> <slen> <s>
		result[offset++] = 0x02;
		result[offset++] = (byte) slength;
		offset += slength - 20;
		System.arraycopy(rs, 20, result, offset, 20);

		return result;
	}

	/**
	 * Reads lengths as single bytes at fixed places: r's at index 3, and s's just after r's bytes
	 * and the second tag.
	 */
	private static byte[] decodeRSfromASN1(byte[] asn)
	{
		// SEQ - TAG - LEN so offset will be 2

		// 1. INTEGER
		// TAG - LEN
		int rlength = asn[3];
		int slength = asn[4 + rlength + 1];

		byte[] result = new byte[40];

		// data starts its R at 4

		int srcoffset = 4;
		int destoffset = 0;

		// Each value is right-aligned in its 20-byte slot: a 21-byte INTEGER drops its leading
		// byte, and a 19-byte one lands at slot offset 1 with a zero before it.
		if(rlength > 20)
			srcoffset += (rlength - 20);
		else if(rlength < 20)
			destoffset += 20 - rlength;

		System.arraycopy(asn, srcoffset, result, destoffset, ((rlength < 20)?rlength:20));

		// now srcoffset points to the value of s
		srcoffset = 4 + rlength + 2; // 2 for TAG 'TINT' and LEN 'SLEN' of s
		destoffset = 20;

		if(slength > 20)
			srcoffset += (slength - 20);
		else if(slength < 20)
			destoffset += 20 - slength;

		System.arraycopy(asn, srcoffset, result, destoffset, ((slength < 20)?slength:20));

		return result;
	}

	protected boolean verifyWithHMac(byte[] sigValue, byte[] input, Key key) throws InvalidKeyException, SignatureException
	{
		Log.setStartTime("verifyWithHMac_verify");
		byte[] veriValue = signWithHMac(input,key);
		Log.setEndTime("verifyWithHMac_verify");
		// The recomputed value is already truncated, so sigValue must have that truncated length
		// to match.
		return MessageDigest.isEqual(veriValue, sigValue);
	}

	protected byte[] signWithHMac(byte[] input, Key key) throws InvalidKeyException, SignatureException
	{
		setAlgType("Mac");
		Mac mac = null;
		byte[] result = null;

		try
		{
			Log.setStartTime("signWithHMac_getInstance");
			if(getProvider() == null)
				mac = Mac.getInstance(getAlgId());
			else
				mac = Mac.getInstance(getAlgId(), getProvider());
			Log.setEndTime("signWithHMac_getInstance");
			Log.setStartTime("signWithHMac_init");
			mac.init(key);
			Log.setEndTime("signWithHMac_init");
			Log.setStartTime("signWithHMac_update");
			mac.update(input);
			Log.setEndTime("signWithHMac_update");
			Log.setStartTime("signWithHMac_doFinal");
			result = mac.doFinal();
			Log.setEndTime("signWithHMac_doFinal");
			int iOutputLength = getHMACOutputLength();
			// The length must reach both 80 bits and half the MAC size: for a 20-byte MAC, 79
			// throws and 96 keeps 12 bytes, while 0 (no length given) or 160 and up keeps the full
			// MAC.
			if((iOutputLength > 0) && (iOutputLength < 160))
			{
				if(iOutputLength < Math.max(80, result.length * 8 / 2))
					throw new SignatureException("HMACOutputLength " + iOutputLength + " is below the minimum allowed length");
				result = reduceBitLength(result, iOutputLength);
			}
		}
		catch (NoSuchAlgorithmException e)
		{
		}
		catch (NoSuchProviderException ex)
		{
		}
		return result;
	}

	/**
	 * Returns the integer text of the first HMACOutputLength element in the XML-DSig namespace
	 * under para, or 0 when para has no children or any lookup, cast or parse fails.
	 */
	private int getHMACOutputLength()
	{
		int length = 0;
		if((para!=null) && (para.getChildNodes()!=null) && (para.getChildNodes().getLength()>0))
		{
			try
			{
				//find the output length field
				Element hmaclengthElt = (Element)para.getElementsByTagNameNS(Constant.NS_XMLDSIG_NAME, Constant.TAG_HMACOUTPUTLENGTH_NAME).item(0);

				//find its text content
				Text hmaclength = (Text) hmaclengthElt.getChildNodes().item(0);

				if(hmaclength != null)
					length = Integer.parseInt(hmaclength.getData());
			}
			catch(Exception ex)
			{
			}
		}
		return length;
	}

	/**
	 * Keeps the first length bits: whole bytes are copied, and a partial byte keeps only its top
	 * abits bits; length 100 gives 12 whole bytes plus one byte with its high four bits.
	 */
	private static byte[] reduceBitLength(byte[] completeResult, int length)
	{
		int bytes = length / 8;
		int abits = length % 8;
		byte[] strippedResult = new byte[bytes + ((abits == 0) ? 0 : 1)];
		System.arraycopy(completeResult, 0, strippedResult, 0, bytes);
		if (abits > 0)
		{
			byte[] MASK =
				{0x00, (byte) 0x80, (byte) 0xC0, (byte) 0xE0, (byte) 0xF0, (byte) 0xF8, (byte) 0xFC, (byte) 0xFE};
			strippedResult[bytes] = (byte) (completeResult[bytes] & MASK[abits]);
		}
		return strippedResult;
	}
}
