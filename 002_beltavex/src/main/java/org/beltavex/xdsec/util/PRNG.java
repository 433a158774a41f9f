package org.beltavex.xdsec.util;

import java.security.SecureRandom;

/**
 * The one random generator of the XML security classes.
 */
public class PRNG {
	private static final PRNG instance = new PRNG();

	/**
	 * A single SecureRandom is shared by all callers; SecureRandom is thread-safe, so no locking
	 * is needed here.
	 */
	private final SecureRandom random = new SecureRandom();

	private PRNG() {
	}

	public static PRNG getInstance() {
		return instance;
	}

	public SecureRandom getSecureRandom() {
		return random;
	}
}
