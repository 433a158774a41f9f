/*
 * Serves a byte array as a read-only Activation DataSource that exposes either all of the bytes or
 * only the body after parsed MIME headers. The constructors differ only in how they find the
 * content type and the start offset that getInputStream later skips.
 */
package com.zentenex.smime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMultipart;

public class ByteArrayDataSource
implements DataSource {

    private byte[] mBytes;
    private String mContentType;
    private int mStartIndex;
    private int mContentCalls = 0;
    
    public ByteArrayDataSource(MimeMultipart mm)
    throws IOException, MessagingException
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        // The serialized multipart begins directly with its parts, and its content type carries
        // the boundary needed to split them again.
        mm.writeTo(bOut);
        setData(bOut.toByteArray(), ((Multipart) mm).getContentType());
    }
    
    public ByteArrayDataSource(byte[] bytes)
    throws MessagingException
    {
        // read the headers to get the content type and the start of the body
        ByteArrayInputStream bIn = new ByteArrayInputStream(bytes);
        InternetHeaders headers = new InternetHeaders(bIn);
        // InternetHeaders reads up to the blank line after the headers, so the consumed count
        // gives the body offset. For example, a 100-byte array with 40 header bytes leaves
        // available() at 60, so the start is 40. A Content-Type header must be present, and only
        // its first value is used.
        setData(bytes, headers.getHeader("Content-Type")[0], bytes.length - bIn.available());
    }
    
    public ByteArrayDataSource(byte[] bytes, String contentType) {
        setData(bytes, contentType);
    }
    
    public String getContentType() {
        return mContentType;
    }
    
    public InputStream getInputStream() 
    throws IOException 
    {
        // Each call returns a new stream over the bytes from mStartIndex to the end.
        return new ByteArrayInputStream(mBytes, mStartIndex, mBytes.length - mStartIndex);
    }
    
    public String getName() {
        return "ByteArrayDataSource default name";
    }
    
    public OutputStream getOutputStream() 
    throws IOException 
    {
        throw new UnsupportedOperationException();
    }
    
    private void setData(byte[] bytes, String contentType) {
        setData(bytes, contentType, 0);
    }
    
    private void setData(byte[] bytes, String contentType, int start) {
        mBytes = bytes;
        mContentType = contentType;
        mStartIndex = start;
    }

}
