package com.zentenex.asn1;

import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * A SEQUENCE. Subclasses declare their components, in order, with add(),
 * optional() and tagged(); each component is a live child object that
 * callers change in place.
 */
public class AsnSequence extends AbstractAsnObject {

    /** The universal tag to give tagged() for an EXPLICIT tag. */
    public static final int EXPLICIT = 0;

    /**
     * Declaration order is encoding order; subclasses add fields in their initialisers, which run
     * after this constructor and in textual order.
     */
    private final Vector mFields = new Vector();

    /**
     * tag -1 means untagged; universalTag EXPLICIT means an explicit tag, any other value an
     * IMPLICIT tag over that universal type.
     */
    private static class Field {
        AbstractAsnObject child;
        int tag;
        int universalTag;
        boolean optional;
    }

    public AsnSequence(String name) {
        super(name);
    }

    /** Adds a required component. */
    public <T extends AbstractAsnObject> T add(T child) {
        return field(child, -1, EXPLICIT, false);
    }

    /** Adds an untagged optional component; only the last may be one. */
    public <T extends AbstractAsnObject> T optional(T child) {
        // fromAsn1() matches untagged fields by position only, so an untagged optional field
        // followed by others would take the next field's element.
        return field(child, -1, EXPLICIT, true);
    }

    /**
     * Adds an optional component with a context tag.
     *
     * @param universalTag EXPLICIT, or for an IMPLICIT tag the universal tag
     * of the component's type (BERTags.SET, BERTags.OCTET_STRING...).
     */
    public <T extends AbstractAsnObject> T tagged(int tag, int universalTag, T child) {
        return field(child, tag, universalTag, true);
    }

    private <T extends AbstractAsnObject> T field(T child, int tag, int universalTag, boolean optional) {
        Field f = new Field();
        f.child = child;
        f.tag = tag;
        f.universalTag = universalTag;
        f.optional = optional;
        mFields.add(f);
        return child;
    }

    /**
     * Empty optional components (no value, or an empty SET or SEQUENCE) are
     * left out.
     */
    public ASN1Encodable toAsn1() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (int i = 0; i < mFields.size(); i++) {
            Field f = (Field) mFields.get(i);
            ASN1Encodable a = f.child.toAsn1();
            // An empty SET or SEQUENCE in an optional field is treated as absent and left out; an
            // absent required field fails the encoding.
            if (a == null || f.optional && isEmpty(a)) {
                if (!f.optional)
                    throw new IllegalStateException(f.child.mName + " in " + mName + " has no value");
                continue;
            }
            // The first argument of DERTaggedObject is true for an explicit tag.
            v.add(f.tag < 0 ? a : new DERTaggedObject(f.universalTag == EXPLICIT, f.tag, a));
        }
        return new DERSequence(v);
    }

    public void fromAsn1(ASN1Encodable asn1) {
        ASN1Sequence seq = ASN1Sequence.getInstance(asn1);
        // n counts the input elements consumed; absent optional fields do not advance it.
        int n = 0;
        for (int i = 0; i < mFields.size(); i++) {
            Field f = (Field) mFields.get(i);
            ASN1Encodable a = n < seq.size() ? seq.getObjectAt(n) : null;
            if (f.tag >= 0) {
                // A tagged field takes the element only if its context tag matches; otherwise the
                // field is absent and the element stays for the next field.
                if (a instanceof ASN1TaggedObject && ((ASN1TaggedObject) a).hasContextTag(f.tag)) {
                    ASN1TaggedObject t = (ASN1TaggedObject) a;
                    a = f.universalTag == EXPLICIT ? t.getExplicitBaseObject()
                        : t.getBaseUniversal(false, f.universalTag);
                } else {
                    a = null;
                }
            } else if (a == null && !f.optional) {
                throw new IllegalArgumentException(f.child.mName + " missing in " + mName);
            }
            // A field found absent is not reset and keeps whatever value it had before.
            if (a != null) {
                f.child.fromAsn1(a);
                n++;
            }
        }
        // Elements left over after the last field, such as an unknown tag at the end, reject the
        // whole sequence.
        if (n < seq.size())
            throw new IllegalArgumentException("Unexpected component in " + mName);
    }

    /**
     * Only SET and SEQUENCE values can be empty in this sense; an empty OCTET STRING is still
     * written.
     */
    private static boolean isEmpty(ASN1Encodable a) {
        return a instanceof ASN1Sequence && ((ASN1Sequence) a).size() == 0
            || a instanceof ASN1Set && ((ASN1Set) a).size() == 0;
    }
}
