/*
 * Turns an X509Data element into a public key by selecting its xmldsig-namespace child elements
 * with an XPath query and building certificates through the platform CertificateFactory. Each
 * X509Certificate child replaces the current certificate with its parse result. The SKI,
 * IssuerSerial and SubjectName branches fill in a certificate only while none has been found. On
 * success the certificate is also kept in the public cert field and its public key is returned;
 * otherwise the result is null.
 */
package org.beltavex.xdsec.extension.keyinfo;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.beltavex.xdsec.core.exception.KeyResolverException;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.Log;
import org.beltavex.xdsec.util.XMLUtils;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Processes an X509Data element and returns the public key of the
 * certificate found in it. Only X509Certificate children yield a
 * certificate; SKI, IssuerSerial and SubjectName are not resolved.
 */
public class X509DataProcessorImpl implements X509DataProcessor {
    
    /**
     * Holds the certificate behind the most recent successful getKey; a call that finds no
     * certificate leaves the previous value in place.
     */
    public X509Certificate cert = null;

    /**
     * getKey
     * 
     * @param key the X509Data element
     * @param ispublic whether a public key is wanted
     * @return the key
     * @exception InvalidKeyException
     * @exception NoSuchAlgorithmException
     */
    public Key getKey(final Node key, boolean ispublic) throws InvalidKeyException,
                                                   NoSuchAlgorithmException {
    	Element x509data = null;
    	
    	Log.setMsg("X509DataProcessorImpl.getKey():get into this function.");
    	
    	if(key instanceof Element) x509data = (Element) key;
    	
    	NodeList x509childNodes = null;
    	
    	Log.setMsg("X509DataProcessorImpl.getKey():get all child nodes of x509data.");
    	
    	try{
    		// The context element binds the prefix "ds" to the xmldsig namespace, so "./ds:*"
    		// matches only element children in that namespace.
    		Element nscontext = XMLUtils.createXSecCtx(x509data.getOwnerDocument(), "ds", Constant.NS_XMLDSIG_NAME);
    		x509childNodes = XPathAPI.selectNodeList(x509data, "./ds:*", nscontext);
    	}catch(Exception ex){
    		System.err.println(ex);
    	}
    	
    	Log.setMsg("X509DataProcessorImpl.getKey():");
    
    	// This local shadows the field; the field is assigned only at the end, and only on
    	// success.
    	X509Certificate cert = null;

        X509Certificate oldCert = null;

    	for(int i = 0; i < x509childNodes.getLength(); i++)
        {
    		if(x509childNodes.item(i) instanceof Element)
        	{
    			Element subKey = (Element) x509childNodes.item(i);
    			// Exceptions from one child, including KeyResolverException from a bad
    			// certificate, are logged, and the loop goes on to the next child with cert
    			// unchanged.
    			try
        		{
        			// The assignment is unconditional, so a later certificate child replaces an
        			// earlier one, and one whose parsing returns null clears it.
        			if( subKey.getLocalName().equals(Constant.TAG_X509CERTIFICATE_NAME) )
        			{
        				Log.setMsg("X509DataProcessorImpl.getKey():find a certificate.");
        				cert = processCertificate(subKey);
        				Log.setMsg("X509DataProcessorImpl.getKey():get a key from certificate.");
        			}
        			else if( subKey.getLocalName().equals(Constant.TAG_X509SKI_NAME) )
        			{
        				Log.setMsg("X509DataProcessorImpl.getKey():find a ski");
        				// The cert == null guard keeps these lookups from replacing a certificate
        				// already found.
        				if (cert == null) cert = processSki(subKey);
        				Log.setMsg("X509DataProcessorImpl.getKey():get a key from ski");
        			}
                
                	else if( subKey.getLocalName().equals( Constant.TAG_X509ISSUERSERIAL_NAME ))
                	{
	                	Log.setMsg("X509DataProcessorImpl.getKey():find a issuerserial");
                		if (cert == null) cert = processIssuerSerial(subKey);
	                	Log.setMsg("X509DataProcessorImpl.getKey():get a key from issuerserial");
                	}
                
                	else if( subKey.getLocalName().equals( Constant.TAG_X509SUBJECTNAME_NAME ))
                	{
                		Log.setMsg("X509DataProcessorImpl.getKey():find a subjectname");
                		if (cert == null) cert = processSubjectName(subKey);
                		Log.setMsg("X509DataProcessorImpl.getKey():get a key from subjectname");
                	}
        		}
        		catch( Exception e){
        			Log.setMsg("X509DataProcessorImpl.getKey():catch exception.");
        		}
        	}
    	}
        
    	if(cert != null)
    	{
    		this.cert = cert;
		
    		Log.setMsg("X509DataProcessorImpl.getKey():get the key, exit...");
    		// ispublic is not consulted; the certificate's public key is returned either way.
    		return cert.getPublicKey();
    	}
    	else
    	{
    		Log.setMsg("X509DataProcessorImpl.getKey(): fail to get a valid key, exit...");
    		return null;
    	}
    }
    
    private X509Certificate processCertificate(Element x509cert)
            throws KeyResolverException{
    	
        if (x509cert == null) {
            return null;
        }

        // The element's bytes come from XMLUtils.getBytesFromElement and are parsed as one
        // certificate of the type named by Constant.JCA_CERT_ID.
        try {
            CertificateFactory certFact = CertificateFactory.getInstance(Constant.JCA_CERT_ID);
            
            X509Certificate cert =
                (X509Certificate) certFact.generateCertificate(
                    new ByteArrayInputStream(XMLUtils.getBytesFromElement(x509cert)));
            
            return cert;
        } catch (CertificateException ex) {
            // A CertificateException, meaning the bytes did not form a certificate, becomes
            // KeyResolverException, while any other exception gives null; getKey treats both as no
            // certificate for this child.
            throw new KeyResolverException("generic.EmptyMessage");  
        }catch(Exception ex){
        	return null;
        }
        
        
    }
    
    private X509Certificate processSubjectName(Element subjectName)
    						throws KeyResolverException{
    	return null;
    }
    
    private X509Certificate processIssuerSerial(Element issuerSerial)
    						throws KeyResolverException{
    	return null;
    }
    
    /**
     * Get the certificate identified by an X509SKI element.
     * Not implemented; always returns null.
     * 
     * @param ski the X509SKI element
     * @return the certificate, or null
     * @throws KeyResolverException
     */
    public X509Certificate processSki(Element ski) throws KeyResolverException{ 
    	return null ;
	}
}
