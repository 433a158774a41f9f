/*
 * Static helpers shared by the message and data-content-handler code: splitting a qualified name
 * at its colon, reading the first value of a MIME header, finding a charset in a content type,
 * making a default XSLT Transformer, copying headers between SAAJ MimeHeaders, JavaMail body parts
 * and attachments, and converting between Locale and xml:lang text. The class holds no mutable
 * state; the shared empty iterator has no fields.
 */
package org.beltavex.soap.message;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

public final class Utils {

    private Utils() {
    }

    /**
     * Splits at the first colon only, so "env:Server" gives {"env", "Server"}, "a:b:c" gives {"a",
     * "b:c"}, and an unprefixed "Server" gives {"", "Server"}; a null qname throws
     * NullPointerException from indexOf.
     */
    public static final String[] splitQName(String qname) {
        int division = qname.indexOf(':');
        if(division < 0){
            // no prefix
            return new String[]{"", qname};
        }
        return new String[]{qname.substring(0, division), 
                qname.substring(division + 1)};
    }

    /**
     * Returns null both when the header is absent and when it maps to an empty array; any later
     * values are ignored.
     */
    static final String getFirstMimeHeader(MimeHeaders hds, String header){
        String [] values = hds.getHeader(header);
        if(null != values && 0 < values.length){
            return values[0];
        }
        return null;
    }
    
    /**
     * "text/plain; charset=UTF-8" yields "UTF-8", while "text/plain" with no charset parameter
     * falls back to the file.encoding system property; text that MimeType cannot parse becomes an
     * IllegalArgumentException.
     */
    public static final String getCharset(String contentType){
        String charset = null;
        try{
            MimeType mt = new MimeType(contentType);
            charset = mt.getParameter("charset");
        }catch(MimeTypeParseException e){
            throw new IllegalArgumentException(e.getMessage());
        }
        if(null == charset){
            charset = System.getProperty("file.encoding");
        }
        return charset;
    }
    
    public static final Transformer getTransformer() 
    throws TransformerConfigurationException {
        // A new factory and Transformer are made on each call, so no Transformer instance is
        // shared between callers.
        TransformerFactory tf = TransformerFactory.newInstance();
        return tf.newTransformer();
    }
    
    static final void copyMimeHeaders(MimeHeaders headers, MimeBodyPart mbp) 
    throws MessagingException {
        MimeHeader mh;
        for (Iterator it = headers.getAllHeaders(); it.hasNext(); ) {
            mh = (MimeHeader) it.next();
            // addHeader keeps repeated names, so every value of a header appears in the body part,
            // in iterator order.
            mbp.addHeader(mh.getName(), mh.getValue());
        }
    }
    
    static final void copyMimeHeaders(MimeBodyPart mbp, AttachmentPart attach) 
    throws MessagingException {
        Header hdr = null;
        for (Enumeration headerEnum = 
             mbp.getAllHeaders(); headerEnum.hasMoreElements(); ) {
             hdr = (Header) headerEnum.nextElement();
            attach.addMimeHeader(hdr.getName(), hdr.getValue());
        }        
    }
    
    /**
     * Locale("en", "US") becomes "en-US"; a locale with an empty country gives only the language,
     * e.g. "en".
     */
    public static final String localeToXmlLang(Locale locale)
    {
        String xmlLang = locale.getLanguage();
        String country = locale.getCountry();

        if (!"".equals(country)) {
            xmlLang = xmlLang + '-' + country;
        }

        return xmlLang;
    }

    public static final Locale xmlLangToLocale(String xmlLang)
    {
        if (null == xmlLang) {
            return null;
        }
        // A hyphen is searched for first, then an underscore, so "en-US" and "en_US" both give
        // Locale("en", "US"), "fr" gives Locale("fr", ""), and "en-US-x" keeps "US-x" as the
        // country.
        int index = xmlLang.indexOf("-");
        if (-1 == index) {
            index = xmlLang.indexOf("_");
        }
        if (-1 == index) {
            return new Locale(xmlLang, "");
        }
        String language = xmlLang.substring(0, index);
        String country = xmlLang.substring(index+1);
        return new Locale(language, country);
    }
    
    /**
     * Always empty: hasNext is false, next throws NoSuchElementException and remove throws
     * IllegalStateException, so one instance can be shared.
     */
    static final Iterator NULL_ITERATOR = new Iterator() {
        public void remove() {
            throw new IllegalStateException();
        }
        public boolean hasNext() {
            return false;
        }
        public Object next() {
            throw new NoSuchElementException();
        }
    };
}
