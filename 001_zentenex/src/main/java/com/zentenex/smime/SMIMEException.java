package com.zentenex.smime;

import javax.mail.MessagingException;

/**
 * Common base class of exceptions thrown by the SMIME library. Currently this
 * just inherits the checked MessagingException.
 */
public class SMIMEException extends MessagingException {
	public SMIMEException() {
	}

	/**
	 * Convenience constructor to wrap other Exceptions in.
	 */
	public SMIMEException(Exception e) {
		// Reuses the wrapped exception's message as this one's message.
		super(e.getMessage(), e);
	}

	public SMIMEException(String message) {
		super(message);
	}

	public SMIMEException(String message, Exception cause) {
		super(message, cause);
	}
}
