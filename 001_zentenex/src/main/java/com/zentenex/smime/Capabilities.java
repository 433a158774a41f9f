/*
 * Records which S/MIME content ciphers, and whether zlib compression, a party supports, and
 * converts to and from the ASN.1 SMIMECapabilities attribute. merge intersects two sets, so that
 * getPreferredEncryption then picks the strongest cipher both sides share. An instance made with
 * the no-argument constructor claims all six.
 */
package com.zentenex.smime;

import com.zentenex.asn1.smime.SMIMECapabilities;

import java.io.Serializable;

public class Capabilities
implements Serializable {

	private boolean mDES_EDE3 = true;
	private boolean mRC2_128 = true;
	private boolean mRC2_64 = true;
	private boolean mDES = true;
	private boolean mRC2_40 = true;
	private boolean mZLIB = true;

	/**
	 * Each flag is true only if the decoded attribute lists that OID, with the given RC2 key size
	 * where one is passed.
	 */
	protected Capabilities(SMIMECapabilities caps) {
        mDES_EDE3 = caps.hasSMIMECapability(com.zentenex.asn1.smime.Identifiers.dES_EDE3_CBC);
        mRC2_128 = caps.hasSMIMECapability(com.zentenex.asn1.smime.Identifiers.rC2_CBC, 128);
        mRC2_64 = caps.hasSMIMECapability(com.zentenex.asn1.smime.Identifiers.rC2_CBC, 64);
        mDES = caps.hasSMIMECapability(com.zentenex.asn1.pkcs7.Identifiers.desCBC);
        mRC2_40 = caps.hasSMIMECapability(com.zentenex.asn1.smime.Identifiers.rC2_CBC, 40);
        mZLIB = caps.hasSMIMECapability(com.zentenex.asn1.cms.Identifiers.id_alg_zlibCompress);
	}
	
    public Capabilities() {
	}
	
	/**
	 * Leaves zlib off, unlike the no-argument constructor.
	 */
	public Capabilities(boolean des_ede3, boolean rc2_128, boolean rc2_64, boolean des, boolean rc2_40) {
		mDES_EDE3 = des_ede3;
		mRC2_128 = rc2_128;
		mRC2_64 = rc2_64;
		mDES = des;
		mRC2_40 = rc2_40;
        mZLIB = false;
	}

	public Capabilities(boolean des_ede3, boolean rc2_128, boolean rc2_64, boolean des, boolean rc2_40, boolean zlib) {
		mDES_EDE3 = des_ede3;
		mRC2_128 = rc2_128;
		mRC2_64 = rc2_64;
		mDES = des;
		mRC2_40 = rc2_40;
        mZLIB = zlib;
	}

    /**
     * Compares all six flags; an object of any other type is unequal.
     */
    public boolean equals(Object o) {
        if (o instanceof Capabilities) {
            Capabilities c = (Capabilities) o;
            return 
                isDES_EDE3() == c.isDES_EDE3() &&
                isDES() == c.isDES() &&
                isRC2_128() == c.isRC2_128() &&
                isRC2_64() == c.isRC2_64() &&
                isRC2_40() == c.isRC2_40() &&
                isZLIB() == c.isZLIB();
        }
        return false;
    }
    
    public Algorithm getPreferredEncryption() {
        // Checks in strength order and returns the first supported cipher. With only RC2_64 and
        // DES set, the result is RC2 with 64 bits. If no flag is set, it falls back to DESede 168.
        if (mDES_EDE3) return new Algorithm("DESede", 168);
        if (mRC2_128) return new Algorithm("RC2", 128);
        if (mRC2_64) return new Algorithm("RC2", 64);
        if (mDES) return new Algorithm("DES", 56);
        if (mRC2_40) return new Algorithm("RC2", 40);
        return new Algorithm("DESede", 168);
    }
    
    public String getPreferredSignatureName() {
        return "SHA1withRSA";
    }
    
	public SMIMECapabilities getSMIMECapabilities()
	{
		// Entries are added in this fixed order, which puts DES ahead of 64-bit RC2, and only for
		// flags that are set.
		SMIMECapabilities caps = new SMIMECapabilities("smimeCapabilities");

		if (isDES_EDE3())
			caps.addSMIMECapability(com.zentenex.asn1.smime.Identifiers.dES_EDE3_CBC);
		if (isRC2_128())
			caps.addSMIMECapability(com.zentenex.asn1.smime.Identifiers.rC2_CBC, 128);
		if (isDES())
			caps.addSMIMECapability(com.zentenex.asn1.pkcs7.Identifiers.desCBC);
		if (isRC2_64())
			caps.addSMIMECapability(com.zentenex.asn1.smime.Identifiers.rC2_CBC, 64);
		if (isRC2_40())
			caps.addSMIMECapability(com.zentenex.asn1.smime.Identifiers.rC2_CBC, 40);
        if (isZLIB())
            caps.addSMIMECapability(com.zentenex.asn1.cms.Identifiers.id_alg_zlibCompress);

		return caps;
	}
	
    public boolean isDES() {
		return mDES;
	}
	
    public boolean isDES_EDE3()
    {
    	return mDES_EDE3;
    }
    
    public boolean isRC2_128()
    {
    	return mRC2_128;
    }
    
    public boolean isRC2_40() {
    	return mRC2_40;
    }
    
    public boolean isRC2_64()
    {
    	return mRC2_64;
    }

    public boolean isZLIB() {
        return mZLIB;
    }
    
    /**
     * Keeps a flag only if both sides have it: DESede true here and false in c leaves it false.
     * The argument itself is not changed.
     */
    public void merge(Capabilities c) {
        setDES_EDE3(isDES_EDE3() && c.isDES_EDE3()); 
        setDES(isDES() && c.isDES()); 
        setRC2_128(isRC2_128() && c.isRC2_128()); 
        setRC2_64(isRC2_64() && c.isRC2_64());
        setRC2_40(isRC2_40() && c.isRC2_40());
        setZLIB(isZLIB() && c.isZLIB());
    }

    public void setDES(boolean b) {
        mDES = b;
	}

    public void setDES_EDE3(boolean b)
    {
    	mDES_EDE3 = b;
    }
    
    public void setRC2_128(boolean b)
    {
    	mRC2_128 = b;
    }
    
    public void setRC2_40(boolean b)
    {
    	mRC2_40 = b;
    }
    
    public void setRC2_64(boolean b)
    {
    	mRC2_64 = b;
    }

    public void setZLIB(boolean b)
    {
        mZLIB = b;
    }
    
}
