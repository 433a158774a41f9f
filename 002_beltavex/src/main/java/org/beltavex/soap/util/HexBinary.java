package org.beltavex.soap.util;

/**
 * xsd:hexBinary encoding and decoding.
 */
public class HexBinary
{
	private static final String DIGITS = "0123456789ABCDEF";

	public static String encode(byte[] data)
	{
		StringBuffer sb = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++)
		{
			sb.append(DIGITS.charAt((data[i] >> 4) & 0xF));
			sb.append(DIGITS.charAt(data[i] & 0xF));
		}
		return sb.toString();
	}

	public static byte[] decode(String hex)
	{
		if (hex.length() % 2 != 0)
			throw new IllegalArgumentException(hex);
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return data;
	}
}
