/*
 * HTTP implementation of Transport over servlet requests and responses. process copies each
 * request header into a MimeHeaders, records the protocol name, builds the request SOAPMessage
 * from those headers and the body stream, and stores it in the MessageContext. postProcess takes
 * the MessageContext's response message, sets the HTTP status from any fault, sets the content
 * type, copies the message's MIME headers and writes the message to the response stream. Failures
 * inside the try blocks become TransportException.
 */
package org.beltavex.soap.server.transport.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.server.transport.Transport;
import org.beltavex.soap.server.transport.TransportContext;
import org.beltavex.soap.server.transport.TransportException;
import org.beltavex.soap.util.Constants;
import org.beltavex.soap.util.SOAPUtils;

public class HTTPTransport implements Transport {
	/**
	 * Status used when the fault code's local name equals Constants.FAULT_CODE_SENDER; any other
	 * fault gets ERR_STATE_OTHER.
	 */
	public static final int ERR_STATE_SENDER = 400;
	public static final int ERR_STATE_OTHER = 500;
	public HTTPTransport(){
	}
    /**
     * process the SoapMessage Receive
     */
    public void process(TransportContext transportContext, MessageContext messageContext) throws TransportException{
		// The cast sits outside the try, so a context of another type throws ClassCastException
		// unwrapped.
		HTTPTransportContext httpTC = (HTTPTransportContext)transportContext;
		HttpServletRequest req = httpTC.getHttpServletRequest();

		// Taken from the context rather than the request, so it is null unless the caller set it.
		messageContext.setTransportProtocol(httpTC.getProtocolName());
		MimeHeaders mimeHeaders = new MimeHeaders();
		Enumeration enumHeaderName = req.getHeaderNames();
		// getHeaderNames may return null, for instance from HttpServletRequestImpl before headers
		// are set; the message is then built with no headers.
		if (null != enumHeaderName){
			while(enumHeaderName.hasMoreElements()){
				String strHeaderName = (String)enumHeaderName.nextElement();
				// Only the first value of each name is copied. With HttpServletRequestImpl, a name
				// stored twice is listed twice, so its first value is added twice.
				mimeHeaders.addHeader(strHeaderName, req.getHeader(strHeaderName));
			}
		}
		messageContext.setMimeHeaders(mimeHeaders);

        InputStream in = null;
        try {
            in = req.getInputStream();
            MessageFactory mf = SOAPUtils.MESSAGEFACTORY_INSTANCE;

            // The factory reads the copied headers, notably Content-Type, to decide how the stream
            // is parsed.
            SOAPMessage soapMsg = mf.createMessage(mimeHeaders, in);
            messageContext.setRequestMessage(soapMsg);
            // The results are discarded; these calls make parse errors in the envelope or
            // attachments show up here, inside the try, as TransportException.
            soapMsg.getSOAPBody();
            soapMsg.getAttachments();
        }
        catch(Exception ex){
            throw new TransportException(ex);
        }
	}
    /**
     * post process the SoapMessage Send
     */
    public void postProcess(TransportContext transportContext, MessageContext messageContext) throws TransportException{
		HTTPTransportContext httpTC = (HTTPTransportContext)transportContext;
        HttpServletResponse res = httpTC.getHttpServletResponse();

        OutputStream outputStream = null;
        try {
            // A null response message leads to a NullPointerException on the next call, caught and
            // wrapped by the last catch.
            SOAPMessage soapMessage = messageContext.getResponseMessage();
            if (soapMessage.getSOAPBody().hasFault()){
                int errorState = -1;
                SOAPFault soapFault = soapMessage.getSOAPBody().getFault();
                Name faultCodeName = soapFault.getFaultCodeAsName();
                if (faultCodeName.getLocalName().equals(Constants.FAULT_CODE_SENDER)){
                    errorState = HTTPTransport.ERR_STATE_SENDER;
                }
                else {
                    errorState = HTTPTransport.ERR_STATE_OTHER;
                }
                // Set before anything is written; when the body has no fault, the container's
                // default status stays.
                res.setStatus(errorState);
            }

            String strContentType = "multipart/related;type=text/xml";
            // A message with at least one attachment is sent as multipart; otherwise it is sent as
            // UTF-8 XML.
            if (soapMessage.getAttachments().hasNext()){
                res.setContentType(strContentType);
            }
            else {
                res.setContentType("text/xml;charset=UTF-8");
            }

			MimeHeaders mimeHeaders = soapMessage.getMimeHeaders();
            Iterator itMimeHeaders = mimeHeaders.getAllHeaders();
            while(itMimeHeaders.hasNext()){
                MimeHeader mimeHeader = (MimeHeader)itMimeHeaders.next();
                // The message's own MIME headers are added after the content type is set; a
                // Content-Type among them replaces it, since only the message's one carries the
                // multipart boundary.
                if (mimeHeader.getName().equalsIgnoreCase("Content-Type"))
                    res.setContentType(mimeHeader.getValue());
                else
                    res.addHeader(mimeHeader.getName(), mimeHeader.getValue());
            }

            outputStream = res.getOutputStream();
            soapMessage.writeTo(outputStream);
            // Closing here completes the response body; an IOException from the write or the close
            // becomes a TransportException.
            outputStream.close();
        }
        catch(SOAPException ex){
            throw new TransportException(ex);
        }
        catch(IOException ex){
            throw new TransportException(ex);
        }
        catch(Exception ex){
            throw new TransportException(ex);
        }
	}
}
