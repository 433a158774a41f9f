/*
 * Converts bytes to hex text and back. Encode emits uppercase digits, decode accepts either case,
 * and odd-length input throws.
 */
package org.beltavex.soap.util;

import java.util.HexFormat;

/**
 * xsd:hexBinary encoding and decoding.
 */
public class HexBinary
{
	public static String encode(byte[] data)
	{
		return HexFormat.of().withUpperCase().formatHex(data);
	}

	public static byte[] decode(String hex)
	{
		return HexFormat.of().parseHex(hex);
	}
}
