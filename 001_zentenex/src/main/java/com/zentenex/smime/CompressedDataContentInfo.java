/*
 * Holds a CMS ContentInfo whose content is a CompressedData structure, and serves its encoding as
 * a DataSource for CompressedBodyPart. For sending, setData deflates bytes into the encapsulated
 * content and getInputStream encodes the whole structure; for receiving, decode parses the bytes
 * and decompress inflates them. The trace switch that encode and decode set is static on the ASN.1
 * base class, so it affects every ASN.1 object.
 */
package com.zentenex.smime;

import com.zentenex.asn1.AbstractAsnObject;
import com.zentenex.asn1.AsnInteger;
import com.zentenex.asn1.DecodeException;
import com.zentenex.asn1.EncodeException;
import com.zentenex.asn1.cms.CompressedData;
import com.zentenex.asn1.cms.ContentInfo;
import com.zentenex.asn1.cms.Identifiers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.activation.DataSource;

class CompressedDataContentInfo
implements DataSource {

    private ContentInfo mContentInfo;
    private CompressedData mCompressedData;
    private String mContentType;
    
    public CompressedDataContentInfo(String contentType) 
    {
        mContentType = contentType;
        
        mCompressedData = new CompressedData("compressedData");
        
        // Version 0 and id-data as the encapsulated type are set up front, so an encoding needs
        // only setData.
        mCompressedData.getVersion().setValue( AsnInteger.makeValue(0) );
        
        mCompressedData.getEncapContentInfo().getEContentType().copy(
            Identifiers.id_data);
        
        mContentInfo = new ContentInfo("contentInfo");
        
        mContentInfo.getContentType().copy(
            com.zentenex.asn1.cms.Identifiers.id_ct_compressedData);
        // mCompressedData is the same object as this content, so later changes made through
        // setData appear in the encoding.
        mContentInfo.getContent().setActual(mCompressedData);
    }
    
    public void decode(byte[] data)
    throws DecodeException {
        // Tracing follows the debug flag reported by MimeUtils.
        decode(data, MimeUtils.isDebugMode());
    }

    public void decode(byte[] data, boolean trace)
    throws DecodeException
    {
        // A fresh ContentInfo replaces the current one, so earlier state is dropped even if
        // decoding fails.
        mContentInfo = new ContentInfo("contentInfo");
        
        AbstractAsnObject.setTraceEnable(trace);
        AbstractAsnObject.setTracePrefix(
            trace ? " < " : " ");
        mContentInfo.decode(data);
        
        // Only compressedData is accepted. On any other type mCompressedData becomes null, so
        // decompress and setData can't be used until a later decode succeeds.
        if (com.zentenex.asn1.cms.Identifiers.id_ct_compressedData.equals(
            mContentInfo.getContentType())) {
            mCompressedData = (CompressedData) mContentInfo.getContent().getActual();
        }
        else {
            mCompressedData = null;
            throw new DecodeException("contentType of decoded CMS message must be compressedData");
        }
    }
    
    public byte[] decompress() 
    throws IOException, SMIMEException
    {
        // Only zlib is accepted; any other algorithm OID is reported in the exception message.
        if (!mCompressedData.getCompressionAlgorithm().getAlgorithm().equals(com.zentenex.asn1.cms.Identifiers.id_alg_zlibCompress)) {
            throw new SMIMEException(mCompressedData.getCompressionAlgorithm().getAlgorithm() + " is not ZLIB, the only supported compression algorithm");
        }
        
        byte[] compressedBytes = (byte[]) mCompressedData.getEncapContentInfo().getEContent().getValue();
        // InflaterInputStream with its default Inflater expects the zlib wrapper that setData
        // writes. The loop copies one byte at a time until end of stream.
        InflaterInputStream iIn = new InflaterInputStream(new ByteArrayInputStream(compressedBytes));
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        
        int b = 0;
        while ((b = iIn.read()) != -1) bOut.write(b);
        
        return bOut.toByteArray();
    }
    
    public byte[] encode()
    throws EncodeException {
        return encode(MimeUtils.isDebugMode());
    }
    
    public byte[] encode(boolean traceEnable)
    throws EncodeException
    {

        AbstractAsnObject.setTraceEnable(traceEnable);
        AbstractAsnObject.setTracePrefix(
            traceEnable ? " > " : " ");
        return mContentInfo.encode();
    }

    public String getContentType() {
        return mContentType;
    }
    
    public InputStream getInputStream() 
    throws IOException 
    {
        try {
            // Each call encodes the current structure again, so the stream reflects the latest
            // setData.
            return new ByteArrayInputStream(encode());
        }
        catch (EncodeException e) {
            throw new IOException("Problem doing the ASN.1 encode: " + e.getMessage());
        }
    }
    
    public String getName() {
        return "EnvelopedDataContentInfo";
    }
    
    public OutputStream getOutputStream() 
    throws IOException
    {
        throw new UnsupportedOperationException("CompressedDataContentInfo does not support getOutputStream()");
    }
    
    public void setData(byte[] originalBytes, int compressionLevel)
    throws SMIMEException
    {
        
        try {
            ByteArrayInputStream bIn = new ByteArrayInputStream(originalBytes);
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            // Deflater's default mode writes the zlib header and checksum that decompress expects,
            // and a level outside -1..9 makes the Deflater constructor throw
            // IllegalArgumentException.
            DeflaterOutputStream dOut = new DeflaterOutputStream(bOut, new Deflater(compressionLevel));
            
            int b = 0;
            while ((b = bIn.read()) != -1) dOut.write(b);
            // Closing finishes the deflater and flushes the final block and checksum; reading bOut
            // before this would give truncated data.
            dOut.close();
            
            // The algorithm and content type are written again on every call, which also sets them
            // on a structure that came from decode.
            mCompressedData.getCompressionAlgorithm().getAlgorithm().copy( com.zentenex.asn1.cms.Identifiers.id_alg_zlibCompress );
            mCompressedData.getEncapContentInfo().getEContentType().copy( Identifiers.id_data );
            mCompressedData.getEncapContentInfo().getEContent().setValue( bOut.toByteArray() );
        }
        catch (IOException e) {
            // Only the in-memory streams can raise this, and it is wrapped as SMIMEException.
            throw new SMIMEException("Problem compressing data", e);
        }
    }
    
}
