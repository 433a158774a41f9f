package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnInteger;
import com.zentenex.asn1.AsnSequence;
import com.zentenex.asn1.OctetString;

/**
 * RC2CBCParameter ::= SEQUENCE { rc2ParameterVersion INTEGER, iv OCTET STRING }
 */
public class RC2CBCParameter extends AsnSequence {

    private final AsnInteger mRc2ParameterVersion = add(new AsnInteger("rc2ParameterVersion"));
    private final OctetString mIv = add(new OctetString("iv"));

    public RC2CBCParameter(String name) {
        super(name);
    }

    public OctetString getIv() {
        return mIv;
    }

    public AsnInteger getRc2ParameterVersion() {
        return mRc2ParameterVersion;
    }
}
