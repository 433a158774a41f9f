/*
 * Keeps a UTCTime as the BouncyCastle ASN1UTCTime itself, so a decoded time re-encodes with its
 * original text; getValue() turns it into a Date.
 */
package com.zentenex.asn1;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DERUTCTime;

/**
 * A UTCTime. The decoded time is kept as it was written, so it encodes the
 * same again.
 */
public class UTCTime extends AbstractTimeObject {

    private ASN1UTCTime mTime;

    public UTCTime(String name) {
        super(name);
    }

    public Object getValue() {
        try {
            // getAdjustedDate widens the two-digit year: below 50 means 20yy, otherwise 19yy.
            return mTime == null ? null : mTime.getAdjustedDate();
        } catch (ParseException e) {
            // A malformed time passes decode() and only fails here, as an unchecked exception.
            throw new IllegalStateException("Invalid UTCTime " + mTime, e);
        }
    }

    public void setValue(Date value) {
        mTime = new DERUTCTime(value);
    }

    public ASN1Encodable toAsn1() {
        return mTime;
    }

    public void fromAsn1(ASN1Encodable asn1) {
        mTime = ASN1UTCTime.getInstance(asn1);
    }
}
