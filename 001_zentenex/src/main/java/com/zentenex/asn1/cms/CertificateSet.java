/*
 * A SET OF CertificateChoices; each decoded element is built with the set's own name as its label.
 */
package com.zentenex.asn1.cms;

import com.zentenex.asn1.AsnList;

/**
 * CertificateSet ::= SET OF CertificateChoices
 */
public class CertificateSet extends AsnList {

    public CertificateSet(String name) {
        super(name, CertificateChoices.class, true);
    }

    public CertificateChoices getCertificateChoices(int index) {
        return (CertificateChoices) getComponent(index);
    }
}
