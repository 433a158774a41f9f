package org.beltavex.xdsec.util;

/**
 * Class AlgorithmType <br>
 */
class AlgorithmType {
	/** signature type */
	static String ALG_SIGNATURE = Constant.TAG_SIGNATUREMETHOD_NAME;

	/** canonicalization type */
	static String ALG_CANONICALIZATION = Constant.TAG_CANONICALIZATIONMETHOD_NAME;

	/** transform type */
	static String ALG_TRANSFORM = Constant.TAG_TRANSFORM_NAME;

	/** digest type */
	static String ALG_DIGEST = Constant.TAG_DIGESTMETHOD_NAME;
}
