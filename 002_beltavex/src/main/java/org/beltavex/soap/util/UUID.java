/*
 * Holds a 128-bit identifier in four parts, fills them from one shared java.util.Random in
 * generate, and prints them as 8-4-4-16 hexadecimal digits. The nil instance has every part zero.
 */
package org.beltavex.soap.util;

import java.util.Random;

/**
 * Implements something like UUID
 */
public class UUID {
    private int          d1;       /* 00-03 */
    private short        d2;       /* 04-05 */
    private short        d3;       /* 06-07 */
    private byte[]       d4;       /* 08-15 */

	static public final UUID nil = new UUID(0,(short)0, (short)0
									  ,(new byte[] {0,0,0,0,0,0,0,0})  );
	static Random random = new Random();

	/**
	 * Generate a new UUID.  The current implementation is not
	 * per the specification.  It uses java.util.Random to
	 * produce a 128 bit number.
	 */
	static public UUID generate() {
		int t1;
		int d1;
		int d2;
		int d3;
		byte[] d4 =  new byte[8];

		d1 = (int)(random.nextInt()%65536);
		d1 += (int)(random.nextInt()%65535*65535);

		d2 = random.nextInt();

		d3 = random.nextInt();

		for (int c=0; c<4; c++) {
			t1 = random.nextInt();
			// Each of the four random ints supplies two of the eight d4 bytes, and the byte casts
			// keep only the low 8 bits of each remainder.
			d4[c*2] = (byte)(t1 % 256);
			d4[c*2+1] = (byte)((t1/256) % 256);
		}
		// The short casts keep the low 16 bits of d2 and d3.
		return new UUID(d1, (short)(d2%65536), (short)(d3%65536), d4);
	}

    public UUID() {
		d1 = 0;
		d2 = 0;
		d3 = 0;
		d4 = new byte[] {0,0,0,0,0,0,0,0};
 	}

    public UUID(int d1, short d2, short d3, byte[] d4) {
		this.d1 = d1;
		this.d2 = d2;
		this.d3 = d3;

		// Copies the first eight bytes so later changes to the caller's array do not affect this
		// object; a d4 shorter than eight elements throws ArrayIndexOutOfBoundsException.
		this.d4 = new byte[8];
		for (int c=0; c<8; c++) {
			this.d4[c] = d4[c];
		}
    }
    public String toString() {
		// A negative d1 already yields eight two's-complement hex digits, so padding only affects
		// small non-negative values, e.g. 255 becomes "000000ff".
		String temp1 = Integer.toHexString(d1);
		while (temp1.length() < 8) {
			temp1 = new String("0") + temp1;
		}
		String temp2;
		if (d2 < 0) {
			// Adding 65536 shows a negative short as its unsigned value, e.g. -1 becomes 65535,
			// printed as "ffff".
			temp2 = Integer.toHexString(d2+65536);
		} else {
			temp2 = Integer.toHexString(d2);
		}
		while (temp2.length() < 4) {
			temp2 = new String("0") + temp2;
		}

		String temp3;
		if (d3 < 0) {
			temp3 = Integer.toHexString(d3+65536);
		} else {
			temp3 = Integer.toHexString(d3);
		}
		while (temp3.length() < 4) {
			temp3 = new String("0") + temp3;
		}

		// For nil the finished string is "00000000-0000-0000-0000000000000000".
		String temp = temp1 + "-" + temp2 + "-" + temp3 + "-";

		for (int c=0; c<d4.length; c++) {
			String temp4;
			if (d4[c] < 0) {
			    // Bytes get the same unsigned view: -1 plus 256 gives 255, written "ff", and 10 is
			    // padded to "0a".
			    temp4 = Integer.toHexString(d4[c]+256);
			} else {
			    temp4 = Integer.toHexString(d4[c]);
			}
			while (temp4.length() < 2) {
			    temp4 = new String("0") + temp4;
			}

			temp += temp4;
		} // end for

		return temp;
    }

	static public void main(String[] args) {
		for (int c=0; c<100; c++) {
			System.out.println(UUID.generate().toString());
		}
	}

} // end UUID
