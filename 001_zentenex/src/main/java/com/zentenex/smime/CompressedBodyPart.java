/*
 * A MIME body part whose content is a CMS compressedData message, built either by deflating an
 * existing part or multipart or by decoding received bytes. Its data handler wraps a
 * CompressedDataContentInfo, which produces the encoded bytes when the part is written and
 * inflates them on request. The content cannot be replaced after construction.
 */
package com.zentenex.smime;

import com.zentenex.asn1.DecodeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataHandler;
import javax.mail.IllegalWriteException;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class CompressedBodyPart
extends MimeBodyPart {

	private final static String NAG_TEXT = "\n\nCompressed with a trial version of the ZenteNex S/MIME library.\nhttp://www.zentenex.com/smime/";
	/**
	 * Content type given to parts created for sending; the byte-array constructor uses the
	 * caller's type instead.
	 */
	private final static String CONTENT_TYPE = "application/pkcs7-mime; smime-type=compressed-data";
	
    private CompressedDataContentInfo mCompressedDataContentInfo;
    private boolean mReadOnly = false;
	
    private CompressedBodyPart(String contentType) 
    throws MessagingException
    {
        mCompressedDataContentInfo = new CompressedDataContentInfo(contentType);
        try {
            // If the part refuses the data handler, the failure is recorded in mReadOnly instead
            // of being thrown.
            setDataHandler(new DataHandler(mCompressedDataContentInfo));
        }
        catch (IllegalWriteException e) {
            mReadOnly = true;
        }
        catch (IllegalStateException e) {
            mReadOnly = true;
        }
    }
    
    public CompressedBodyPart(MimeBodyPart bodyPart) 
    throws MessagingException, SMIMEException
    {
        this (bodyPart, -1);
    }
    
    /**
     * @param compressionLevel 0 to 9, or -1 for the default level
     */
    public CompressedBodyPart(MimeBodyPart bodyPart, int compressionLevel) 
    throws MessagingException, SMIMEException
    {
        this(CONTENT_TYPE);
        // The value -1 selects Deflater's default level, and values outside -1..9 throw before any
        // compression happens.
        if (compressionLevel < -1 || compressionLevel > 9) throw new IllegalArgumentException("Compression level must be between 0 and 9, inclusive");
        
        // Headers are compressed together with the body so the receiver can rebuild the whole
        // part.
        mCompressedDataContentInfo.setData(MimeUtils.getBytesWithHeaders(bodyPart), compressionLevel);
    }
    
    public CompressedBodyPart(MimeMultipart mm) 
    throws MessagingException, SMIMEException
    {
        this(mm, -1);
    }

    /**
     * @param compressionLevel 0 to 9, or -1 for the default level
     */
    public CompressedBodyPart(MimeMultipart mm, int compressionLevel) 
    throws MessagingException, SMIMEException
    {
        this(CONTENT_TYPE);
        if (compressionLevel < -1 || compressionLevel > 9) throw new IllegalArgumentException("Compression level must be between 0 and 9, inclusive");
        
        // The multipart is wrapped in a part so that its Content-Type, including the boundary, is
        // carried into the compressed bytes.
        MimeBodyPart bodyPart = new MimeBodyPart();
        bodyPart.setContent(mm, ((Multipart) mm).getContentType());
        mCompressedDataContentInfo.setData(MimeUtils.getBytesWithHeaders(bodyPart), compressionLevel);
    }
    
    public CompressedBodyPart(byte[] bytes, String contentType)
    throws MessagingException
    {
        this(contentType);
        try {
            mCompressedDataContentInfo.decode(bytes);
        }
        catch (DecodeException e) {
            // Decode failures are rethrown as MessagingException carrying the decoder's message.
            throw new MessagingException("Unable to decode ASN.1 compressed data - " + e.getMessage());
        }
    }
	
    public MimeBodyPart getUncompressedBodyPart() 
    throws MessagingException
    {
        try {
            byte[] uncompressedBytes = mCompressedDataContentInfo.decompress();
            // The inflated bytes are parsed as headers plus body, the same shape the compressing
            // constructors store.
            return new MimeBodyPart(new ByteArrayInputStream(uncompressedBytes));
        }
        catch (IOException e) {
            throw new SMIMEException("Unable to create BodyPart from bytes", e);
        }
    }
    
    public Object getUncompressedContent()
    throws MessagingException
    {
        try {
            return getUncompressedBodyPart().getContent();
        }
        catch (IOException ioe) {
            throw new SMIMEException("Problem parsing MIME content", ioe);
        }
    }

    public void setContent(Object o, String type) {
    	// Both setContent overloads throw, which keeps the handler set in the constructor.
    	throw new UnsupportedOperationException("To set the content of a CompressedBodyPart, create a new one");
    }

    public void setContent(Multipart m) {
    	throw new UnsupportedOperationException("To set the content of a CompressedBodyPart, create a new one");
    }

    public void writeTo(OutputStream out)
    throws MessagingException, IOException {
        // updateHeaders sets Content-Type and related headers from the data handler before
        // writing. MimeBodyPart.writeTo does not call it on its own, so a standalone part would
        // otherwise lack them.
        updateHeaders();
        super.writeTo(out);
    }
}
