package com.zentenex.asn1.cms;

import com.zentenex.asn1.x509.AlgorithmIdentifier;

/**
 * KeyEncryptionAlgorithmIdentifier ::= AlgorithmIdentifier
 */
public class KeyEncryptionAlgorithmIdentifier extends AlgorithmIdentifier {

    public KeyEncryptionAlgorithmIdentifier(String name) {
        super(name);
    }
}
