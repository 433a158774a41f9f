/*
 * Sends the SOAP request held in a message context by HTTP POST and stores the parsed reply back
 * in the same context. The request's MIME headers, including a SOAPAction chosen from context
 * properties, are copied onto the connection before the message body is written. The status code
 * then decides whether a ServiceException is raised or the body is read. Any exception inside is
 * rethrown wrapped in a JAXRPCException. Only the http scheme does any work; other schemes return
 * without setting a response.
 */
package org.beltavex.soap.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ServiceException;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.util.SOAPUtils;

public class Transport {

	public void request(URL serviceEndpointAdd, MessageContext msgContext) {
		String protocol = serviceEndpointAdd.getProtocol();
		if (protocol == null) {
			throw new JAXRPCException("Protocol must be set.");
		}

		if (protocol.equalsIgnoreCase("http")) {
			String host = serviceEndpointAdd.getHost();
			int port = serviceEndpointAdd.getPort();
			HttpURLConnection connection;
			try {
				connection = (HttpURLConnection) serviceEndpointAdd
						.openConnection();

				connection.setAllowUserInteraction(true);
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "text/xml");

				// The use flag is unboxed, so it must be stored as a Boolean; a missing flag
				// raises a NullPointerException, which the catch below wraps. When the flag is
				// false, the header is sent as an empty quoted string.
				if ((Boolean) msgContext
						.getProperty(Call.SOAPACTION_USE_PROPERTY)) {
					msgContext.getRequestMessage().getMimeHeaders().setHeader(
							"SOAPAction", msgContext.getProperty(
									Call.SOAPACTION_URI_PROPERTY).toString());
				} else {
					msgContext.getRequestMessage().getMimeHeaders().setHeader(
							"SOAPAction", "\"\"");
				}
				// This copy runs after SOAPAction is set so that header is included; a header
				// named Content-Type here would replace the text/xml value set above.
				Iterator iter = msgContext.getRequestMessage().getMimeHeaders()
						.getAllHeaders();
				while (iter.hasNext()) {
					MimeHeader header = (MimeHeader) iter.next();
					connection.setRequestProperty(header.getName(), header
							.getValue());
				}

				OutputStream contentOut = connection.getOutputStream();
				msgContext.getRequestMessage().writeTo(contentOut);
				contentOut.flush();
				contentOut.close();

				// flags to confirm the exception type
				boolean isReqFailed = false;
				connection.connect();
				// Codes of 500 and above go on to be read as SOAP faults. Codes 401 and 404 throw
				// named errors, and codes below 200 or from 300 to 499 throw a generic one. For
				// example, 302 throws and 503 continues.
				int statusCode = connection.getResponseCode();
				// for server fault
				if (connection.getResponseCode() == 500) {
					isReqFailed = true;
				} else if (connection.getResponseCode() == 401) {
					throw new ServiceException("http.client.unauthorized");
				} else if (connection.getResponseCode() == 404) {
					throw new ServiceException("http.server.not.found");
				} else if (statusCode < 200
						|| (statusCode >= 300 && statusCode < 500)) {
					throw new ServiceException("Unknow Exception");
				} else if (statusCode >= 500) {
					isReqFailed = true;
				}

				InputStream resStream = null;
				if (connection.getResponseCode() == 401) {
					// for client error
					throw new ServiceException("http.client.unauthorized");
				} else if (connection.getResponseCode() == 404) {
					throw new ServiceException("http.server.not.found");
				} else if ((statusCode < 200) || (statusCode >= 300)
						&& (statusCode < 500)) {
					throw new ServiceException("Unknow Exception");
				} else {
					// HttpURLConnection throws from getInputStream on error codes, so 5xx bodies
					// come from the error stream, which may be null.
					if (connection.getResponseCode() >= 500) {
						resStream = connection.getErrorStream();
					} else {
						resStream = connection.getInputStream();
					}
					MimeHeaders headers = new MimeHeaders();
					// Index 0 holds the status line, whose key is null, so keys start at 1; the
					// first null key after that ends the loop.
					for (int i = 1;; ++i) {
						String key = connection.getHeaderFieldKey(i);
						if (key == null) {
							break;
						}
						String value = connection.getHeaderField(i);
						headers.addHeader(key, value);
					}
					byte[] resBytes = (byte[]) null;
					int tmpByte = 0;
					int size = 0;
					// The body is buffered fully into memory, and a null stream yields an empty
					// body.
					if (resStream != null) {
						ByteArrayOutputStream tmpStream = new ByteArrayOutputStream();
						int i = 0;
						while (true) {
							tmpByte = resStream.read();
							if (tmpByte == -1) {
								size = i;
								break;
							}
							tmpStream.write(tmpByte);
							i++;
						}
						resBytes = tmpStream.toByteArray();

					} else {
						resBytes = new byte[0];
					}
					ByteArrayInputStream resByteStream = new ByteArrayInputStream(
							resBytes);

					// The response headers go to the factory with the bytes so that its content
					// type guides parsing.
					SOAPMessage resMessage = SOAPUtils.MESSAGEFACTORY_INSTANCE
							.createMessage(headers, resByteStream);
					msgContext.setResponseMessage(resMessage);
					resStream.close();
				}
			} catch (Exception e) {
				// ServiceExceptions from the status checks are wrapped here too, so callers only
				// ever see JAXRPCException.
				throw new JAXRPCException(e);
			}

		} else if (protocol.equalsIgnoreCase("mailto")) {
			// mailto transport is not supported
		}
	}
}
