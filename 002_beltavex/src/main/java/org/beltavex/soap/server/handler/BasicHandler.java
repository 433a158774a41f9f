/*
 * Base Handler whose lifecycle methods do nothing, for subclasses to override as needed. It keeps
 * the type and, in init, the WSDD handler; a subclass overriding init without calling super leaves
 * mWSDDHandler null.
 */
package org.beltavex.soap.server.handler;

import javax.xml.namespace.QName;

import org.beltavex.soap.server.MessageContext;

public class BasicHandler implements Handler {
	protected String mType = null;

	protected org.beltavex.soap.wsdd.Handler mWSDDHandler = null;

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	/**
	 * Null means this handler declares no headers.
	 */
	public QName[] getHeaders() {
		return null;
	}

	public void init(org.beltavex.soap.wsdd.Handler wsddHandler) {
		mWSDDHandler = wsddHandler;
	}

	public void cleanup() {

	}

	public void process(MessageContext msgContext) throws Exception {

	}

	public void postProcess(MessageContext msgContext) throws Exception {

	}
}
