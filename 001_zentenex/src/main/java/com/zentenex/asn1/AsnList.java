package com.zentenex.asn1;

import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;

/**
 * A SET OF or SEQUENCE OF. Decoded components are made with the (String)
 * constructor of the component class. A SET is written in DER order.
 */
public class AsnList extends AbstractAsnObject {

    /**
     * Decoding replaces the contents with new objects, so references taken from getComponent()
     * before then no longer belong to the list.
     */
    private final Vector mComponents = new Vector();
    private final boolean mSet;
    private Class mComponentClass;

    public AsnList(String name, Class componentClass, boolean set) {
        super(name);
        mComponentClass = componentClass;
        mSet = set;
    }

    public void addComponent(AbstractAsnObject component) {
        mComponents.add(component);
    }

    /**
     * Adds a component and takes its class as the class of decoded components.
     */
    public void addComponent(AbstractAsnObject component, Class componentClass) {
        mComponentClass = componentClass;
        addComponent(component);
    }

    /**
     * Adds the component unless one with the same value is there already.
     */
    public void addUnique(AbstractAsnObject component) {
        // contains() goes through equals(), which compares encoded values, so an equal value of
        // another object or class counts as present.
        if (!mComponents.contains(component))
            addComponent(component);
    }

    public void clearComponents() {
        mComponents.clear();
    }

    public AbstractAsnObject getComponent(int index) {
        return (AbstractAsnObject) mComponents.get(index);
    }

    public int getComponentCount() {
        return mComponents.size();
    }

    public ASN1Encodable toAsn1() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (int i = 0; i < mComponents.size(); i++)
            v.add(getComponent(i).toAsn1());
        // DERSet sorts its elements by their encodings, so components of a SET need not be added
        // in any order.
        return mSet ? (ASN1Encodable) new DERSet(v) : new DERSequence(v);
    }

    public void fromAsn1(ASN1Encodable asn1) {
        // The form must match mSet; a SEQUENCE given to a SET list, or the reverse, throws before
        // anything changes.
        ASN1Encodable[] elements = mSet ? ASN1Set.getInstance(asn1).toArray()
            : ASN1Sequence.getInstance(asn1).toArray();
        // Cleared only after the outer type is checked; an element that fails to decode leaves the
        // list holding the ones before it.
        mComponents.clear();
        for (int i = 0; i < elements.length; i++) {
            // Every component gets the list's name, so its class needs a public (String)
            // constructor.
            AbstractAsnObject component = create(mComponentClass, mName);
            component.fromAsn1(elements[i]);
            mComponents.add(component);
        }
    }
}
