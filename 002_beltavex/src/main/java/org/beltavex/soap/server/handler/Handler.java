/*
 * Contract for a chain handler: a type name, setup from its WSDD configuration, process and
 * postProcess on a shared MessageContext, and cleanup.
 */
package org.beltavex.soap.server.handler;

import javax.xml.namespace.QName;

import org.beltavex.soap.server.MessageContext;

public interface Handler {

	void setType(String type);

	String getType();

	QName[] getHeaders();

	void init(org.beltavex.soap.wsdd.Handler wsddHandler) throws Exception;

	void cleanup();

	void process(MessageContext msgContext) throws Exception;

	void postProcess(MessageContext msgContext) throws Exception;
}
