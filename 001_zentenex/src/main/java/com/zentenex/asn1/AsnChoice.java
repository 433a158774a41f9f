package com.zentenex.asn1;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * A CHOICE or ANY. A subclass owns its alternative and picks the one to
 * decode into with choose(); a value no alternative takes is kept as it is,
 * and getActual() is then null.
 */
public class AsnChoice extends AbstractAsnObject {

    /**
     * Set by the last fromAsn1() or setActual(); null means the value kept in mRaw stands.
     */
    private AbstractAsnObject mActual;
    private final AbstractAsnObject mAlternative;
    private final Class mAlternativeAsn1Class;

    public AsnChoice(String name) {
        this(name, null, null);
    }

    /**
     * @param alternative The alternative that is decoded from values of the
     * given BouncyCastle class (ASN1Sequence.class...).
     */
    protected AsnChoice(String name, AbstractAsnObject alternative, Class asn1Class) {
        super(name);
        mAlternative = alternative;
        mAlternativeAsn1Class = asn1Class;
    }

    /**
     * @return The owned alternative, the same object each time.
     */
    protected AbstractAsnObject getAlternative() {
        return mAlternative;
    }

    /**
     * @return The selected alternative, or null.
     */
    public AbstractAsnObject getActual() {
        return mActual;
    }

    public void setActual(AbstractAsnObject actual) {
        mActual = actual;
    }

    /**
     * @return The value of the selected alternative, or else the kept value.
     */
    public Object getValue() {
        return mActual != null ? mActual.getValue() : super.getValue();
    }

    /**
     * @return The alternative to decode the given value into, or null to keep
     * the value as it is.
     */
    protected AbstractAsnObject choose(ASN1Encodable asn1) {
        // The one owned alternative is reused, so each decode overwrites the object earlier
        // callers got from getActual().
        return mAlternative != null && mAlternativeAsn1Class.isInstance(asn1) ? mAlternative : null;
    }

    public ASN1Encodable toAsn1() {
        return mActual != null ? mActual.toAsn1() : super.toAsn1();
    }

    public void fromAsn1(ASN1Encodable asn1) {
        // The raw value is stored first, so it is still there when choose() picks nothing.
        super.fromAsn1(asn1);
        // Reset on every decode, so an earlier setActual() does not survive it.
        mActual = choose(asn1);
        if (mActual != null)
            mActual.fromAsn1(asn1);
    }
}
