/*
 * Checked certificate exception that carries only a message.
 */
package com.zentenex.smime;

import java.security.cert.CertificateException;

public class CertificateNotPresentException
extends CertificateException {

    public CertificateNotPresentException(String message) {
        super(message);
    }

}
