package org.beltavex.soap.util;

import java.util.Base64;

/**
 * Base64 encoding and decoding; decoding accepts values wrapped over several lines.
 */
public class Base64Utils
{
	public static String base64Encode(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	public static String base64Encode(byte[] data, int off, int len)
	{
		// off and len follow copyOfRange: off=2, len=3 encodes bytes 2 to 4.
		return base64Encode(java.util.Arrays.copyOfRange(data, off, off + len));
	}

	public static byte[] base64Decode(String encoded)
	{
		// The MIME decoder skips line breaks and any other characters outside the base64 alphabet.
		return Base64.getMimeDecoder().decode(encoded);
	}
}
