package com.zentenex.asn1.x509;

import com.zentenex.asn1.AsnChoice;
import com.zentenex.asn1.UTCTime;

import org.bouncycastle.asn1.ASN1UTCTime;

/**
 * Time ::= CHOICE { utcTime UTCTime, generalTime GeneralizedTime }; a
 * GeneralizedTime is kept as decoded.
 */
public class Time extends AsnChoice {

    public Time() {
        this("time");
    }

    public Time(String name) {
        super(name, new UTCTime("utcTime"), ASN1UTCTime.class);
    }

    public UTCTime getUTCTime() {
        return (UTCTime) getAlternative();
    }
}
