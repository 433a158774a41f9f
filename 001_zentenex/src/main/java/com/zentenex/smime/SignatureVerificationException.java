/*
 * Marks a failed signature check; SignedBodyPart.verify catches it to return false, while other
 * MessagingException failures become a CertificateException.
 */
package com.zentenex.smime;

/**
 * Thrown when a signature verification error is encountered. 
 */
public class SignatureVerificationException extends SMIMEException {

	public SignatureVerificationException() {
	}

	public SignatureVerificationException(Exception e) {
		// Reuses the wrapped exception's message as this exception's own message.
		super(e);
	}

	public SignatureVerificationException(String message) {
		super(message);
	}

	public SignatureVerificationException(String message, Exception cause) {
		super(message, cause);
	}

}
