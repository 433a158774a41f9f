package com.zentenex.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.util.ASN1Dump;

/**
 * Common base of the ASN.1 objects. The DER/BER work is done by
 * BouncyCastle: each object turns its value into a BouncyCastle ASN.1 object
 * (toAsn1) and takes it back from one (fromAsn1). A subclass that does not
 * model its type keeps the decoded BouncyCastle object as it is.
 */
public abstract class AbstractAsnObject implements AsnObject {

    /**
     * Static and unsynchronized, so the trace switch and prefix are shared by every object on
     * every thread.
     */
    private static boolean sTraceEnable = false;
    private static String sTracePrefix = " ";

    /** The TypeMapper of the ContentInfo being decoded on this thread. */
    protected static final ThreadLocal<TypeMapper> sTypeMapper = new ThreadLocal<TypeMapper>();

    /** The label of this object, used for tracing and in messages. */
    protected final String mName;

    /** The value of an object whose type is not modelled, or null. */
    protected ASN1Encodable mRaw;

    protected AbstractAsnObject(String name) {
        mName = name;
    }

    /**
     * Turns tracing of encode() and decode() on System.out on or off.
     */
    public static void setTraceEnable(boolean enable) {
        sTraceEnable = enable;
    }

    /**
     * Sets the text that starts each traced line.
     */
    public static void setTracePrefix(String prefix) {
        sTracePrefix = prefix;
    }

    /**
     * @return This object as a BouncyCastle ASN.1 object, or null if it has
     * no value (an absent optional part).
     */
    public ASN1Encodable toAsn1() {
        return mRaw;
    }

    /**
     * Takes the value of this object from a decoded BouncyCastle object.
     * Throws a RuntimeException if the object does not fit.
     */
    public void fromAsn1(ASN1Encodable asn1) {
        mRaw = asn1;
    }

    /**
     * @return The DER encoding of this object.
     */
    public byte[] encode() throws EncodeException {
        try {
            ASN1Encodable asn1 = toAsn1();
            // A null value means an absent optional part, so an object without a value is refused
            // rather than encoded as nothing.
            if (asn1 == null)
                throw new IllegalStateException(mName + " has no value");
            trace(asn1);
            return asn1.toASN1Primitive().getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new EncodeException("Unable to encode " + mName, e);
        } catch (RuntimeException e) {
            throw new EncodeException("Unable to encode " + mName, e);
        }
    }

    /**
     * Sets this object from its BER (or DER) encoding.
     */
    public void decode(byte[] data) throws DecodeException {
        try {
            ASN1Primitive asn1 = ASN1Primitive.fromByteArray(data);
            // The dump is printed before fromAsn1(), so it also shows input that then fails to
            // fit.
            trace(asn1);
            fromAsn1(asn1);
        } catch (IOException e) {
            throw new DecodeException("Unable to decode " + mName + ": " + e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new DecodeException("Unable to decode " + mName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Copies the value of another object into this one.
     */
    public void copy(AbstractAsnObject other) {
        // Goes through the BouncyCastle form, so other may be of another class as long as its
        // value fits this one.
        fromAsn1(other.toAsn1());
    }

    public Object getValue() {
        return mRaw;
    }

    /**
     * Objects are equal if their values are, whatever their classes.
     */
    public boolean equals(Object o) {
        // Only the encoded values are compared, so an ObjectIdentifier equals a ContentType
        // holding the same OID.
        if (!(o instanceof AbstractAsnObject))
            return false;
        ASN1Encodable mine = toAsn1();
        ASN1Encodable other = ((AbstractAsnObject) o).toAsn1();
        return mine == null ? other == null
            : other != null && mine.toASN1Primitive().equals(other.toASN1Primitive());
    }

    /**
     * Hashes the same primitive that equals() compares, so equal objects hash alike; an object
     * without a value hashes to 0.
     */
    public int hashCode() {
        ASN1Encodable asn1 = toAsn1();
        return asn1 == null ? 0 : asn1.toASN1Primitive().hashCode();
    }

    public String toString() {
        return String.valueOf(getValue());
    }

    /**
     * Creates an object of the given class with its (String) constructor, or
     * with its no-arg constructor if name is null.
     */
    protected static AbstractAsnObject create(Class c, String name) {
        // The class needs a public constructor of the matching form; a missing one, or one that
        // throws, ends in IllegalStateException.
        try {
            return (AbstractAsnObject) (name == null ? c.getConstructor().newInstance()
                : c.getConstructor(String.class).newInstance(name));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to create " + c.getName(), e);
        }
    }

    private void trace(ASN1Encodable asn1) {
        // The dump is only built when tracing is on.
        if (sTraceEnable)
            System.out.println(sTracePrefix + mName + "\n" + ASN1Dump.dumpAsString(asn1));
    }
}
