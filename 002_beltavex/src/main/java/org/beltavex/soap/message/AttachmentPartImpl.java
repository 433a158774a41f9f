/*
 * Holds one SOAP attachment: a MimeHeaders set plus an optional activation DataHandler carrying
 * the content. setContent and setDataHandler both replace the Content-Type header with the new
 * content's type. clearContent drops only the handler and leaves the headers unchanged. Without a
 * handler, getContent and getDataHandler throw SOAPException, while getSize returns 0. A static
 * initializer registers content handlers with the default MailcapCommandMap, and getMimePart
 * copies the handler and headers into a JavaMail MimeBodyPart.
 */
package org.beltavex.soap.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.MailcapCommandMap;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;

import org.beltavex.soap.util.i18n.Message;

/**
 * SOAP with attachments.
 */
final class AttachmentPartImpl extends AttachmentPart {
  private MimeHeaders headers;
  private DataHandler dataHandler;

  static {
    // This runs once, at class initialization. An exception here fails initialization, and later
    // uses of the class then fail too.
    CommandMap map = CommandMap.getDefaultCommandMap();
    if( !(map instanceof MailcapCommandMap) ) {
      throw new IllegalArgumentException(Message.getMessage( "SAAJ_E_ATTACH_INVALID_COMMANDMAP" ));
    }
    MailcapCommandMap mailMap = (MailcapCommandMap)map;

    // Each entry uses mailcap syntax, for example
    // text/xml;;x-java-content-handler=org.beltavex.soap.message.dch.XmlDCH. Registering on the
    // default map affects every DataHandler in the process, not just this part.
    String hndlrStr = ";;x-java-content-handler=";

    mailMap.addMailcap("text/xml"+ hndlrStr + "org.beltavex.soap.message.dch.XmlDCH");
    mailMap.addMailcap("application/soap+xml"+ hndlrStr+ "org.beltavex.soap.message.dch.XmlDCH");
    mailMap.addMailcap("text/plain"+ hndlrStr+ "org.beltavex.soap.message.dch.PlainTextDCH");
  }

  AttachmentPartImpl() {
    headers = new MimeHeaders();
    dataHandler = null;
  }

  public void removeAllMimeHeaders() {
    headers.removeAllHeaders();
  }

  public void removeMimeHeader(String header) {
    headers.removeHeader(header);
  }

  public String[] getMimeHeader(String name) {
    return headers.getHeader(name);
  }

  public Iterator getMatchingMimeHeaders(String[] names) {
    return headers.getMatchingHeaders(names);
  }

  public void setMimeHeader(String name, String value) {
    headers.setHeader(name, value);
  }

  public Iterator getAllMimeHeaders() {
    return headers.getAllHeaders();
  }

  public Iterator getNonMatchingMimeHeaders(String[] names) {
    return headers.getNonMatchingHeaders(names);
  }

  public void addMimeHeader(String name, String value) {
    headers.addHeader(name, value);
  }

  public DataHandler getDataHandler()
      throws SOAPException {
    if(null == dataHandler) {
      throw new SOAPException(Message.getMessage( "SAAJ_E_ATTACH_NO_CONTENT" ) );
    }

    return dataHandler;
  }

  public void setContent(Object object, String contentType) {
    // The object is wrapped as content of the given MIME type, and writing it relies on the
    // handler the command map holds for that type.
    dataHandler = new DataHandler(object, contentType);
    headers.setHeader("Content-Type", contentType);
  }

  public void setDataHandler(DataHandler dh) {
    if(null == dh) {
      throw new IllegalArgumentException(Message.getMessage( "SAAJ_E_ATTACH_NULL_DH" ) );
    }
    dataHandler = dh;
    headers.setHeader("Content-Type", dh.getContentType());
  }

  public Object getContent()
      throws SOAPException {
    if(null == dataHandler) {
      throw new SOAPException( Message.getMessage( "SAAJ_E_ATTACH_NO_CONTENT" ) );
    }

    try {
      return dataHandler.getContent();
    } catch(IOException ioe) {
      throw new SOAPException(Message.getMessage( "SAAJ_E_ATTACH_CANNOT_GETCONTENT" ), ioe);
    }
  }

  /**
   * Nothing is cached: each call writes the whole content into a memory buffer and counts the
   * bytes. A 3 MB attachment therefore needs a 3 MB buffer on every call.
   */
  public int getSize() throws SOAPException {
    if(null == dataHandler) {
      return 0;
    }

    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    try {
      dataHandler.writeTo(bout);
    } catch(IOException ioe) {
      throw new SOAPException("SAAJ_E_IOE", ioe);
    }
    return bout.size();
  }

  /**
   * Removes the content of this AttachmentPart object.
   * The MIME headers are left unchanged.
   * @see AttachmentPart#clearContent()
   */
  public void clearContent() {
    dataHandler = null;
  }

  /**
   * Returns true only when every header in hdrs has at least one value here that is equal ignoring
   * case. An empty hdrs therefore matches any part.
   */
  boolean hasHeaders(MimeHeaders hdrs) {
    Iterator iter = hdrs.getAllHeaders();
    while(iter.hasNext()) {
      MimeHeader hdr = (MimeHeader)iter.next();
      String name = hdr.getName();
      String value = hdr.getValue();
      boolean found = false;

      String values[] = headers.getHeader(name);
      if(null != values) {
        for(int j=0; j < values.length; j++ ) {
          if(value.equalsIgnoreCase(values[j])) {
            found = true;
            break;
          }
        }
      }

      if(!found) {
        return false;
      }
    }

    return true;
  }

  /**
   * converts this <CODE>AttachmentPart</CODE> object to a MimeBodyPart
   */
  MimeBodyPart getMimePart()
      throws SOAPException {
    MimeBodyPart mbp = new MimeBodyPart();
    // A MessagingException from setting the handler or copying the headers is wrapped in a
    // SOAPException.
    try {
      mbp.setDataHandler(dataHandler);
      Utils.copyMimeHeaders(headers, mbp);
    } catch(MessagingException me) {
      throw new SOAPException( Message.getMessage( "SAAJ_E_ATTACH_CANNOT_CONSTRUCT_MIMEBODYPART" ) ,
          me);
    }
    return mbp;
  }
}
