package org.beltavex.xdsec.util;

import org.beltavex.soap.util.Base64Utils;

/**
 * Base64 for the XML security classes, served by the engine's Base64Utils.
 */
public class Base64
{
	public static String encode(byte[] data)
	{
		return Base64Utils.base64Encode(data);
	}

	/**
	 * Only len bytes from off are encoded; for example, off 2 and len 3 encodes data[2] to
	 * data[4].
	 */
	public static String encode(byte[] data, int off, int len)
	{
		return Base64Utils.base64Encode(data, off, len);
	}

	public static byte[] decode(String encoded)
	{
		return Base64Utils.base64Decode(encoded);
	}
}
