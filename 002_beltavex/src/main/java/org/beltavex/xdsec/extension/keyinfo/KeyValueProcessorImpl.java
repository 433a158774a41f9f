/*
 * Rebuilds an RSA or DSA public key from the XML Signature KeyValue element it is given. getKey
 * looks at the element children in order and hands the first DSAKeyValue or RSAKeyValue one to
 * getDSAKey or getRSAKey. Those methods read the Base64 component values, turn them into unsigned
 * big integers and let the platform KeyFactory build the key. Missing or unknown components raise
 * InvalidKeySpecException, which getKey rethrows as InvalidKeyException with the same message.
 */
package org.beltavex.xdsec.extension.keyinfo;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.Log;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the default implementation that processes an keyValue element. The
 * default is to process RSA and DSA KeyValues using the java Crypto API
 * Basically it decodes the xml to regenerate the PublicKey .. it is up to the
 * user to determine if this key is approriate.
 * 
 */
public class KeyValueProcessorImpl implements KeyValueProcessor {

    /**
     * getKey
     * 
     * @param node the KeyValue element
     * @param ispublic whether a public key is wanted
     * @return the key
     * @exception InvalidKeyException
     * @exception NoSuchAlgorithmException
     */
    public Key getKey(final Node node, boolean ispublic )
                                            throws InvalidKeyException,
                                                   NoSuchAlgorithmException {

    	// ispublic is not consulted; the result is always a public key or null.
    	Key key = null;
    	
    	Log.setMsg("DefaultKeyValueProcessor.getKey, in ...");
    	
        // Given the type generate the key and return it.
        if (node == null || !(node instanceof Element))
            return null;
        
        NodeList children = node.getChildNodes();
        
        // Only the first RSA or DSA child is processed because each branch breaks out of the loop;
        // a KeyValue with neither, or with only other elements, returns null.
        for(int i = 0; i < children.getLength(); i ++){
        	Node child = children.item(i);
        	if(child instanceof Element){
        		String type = child.getLocalName();
    	
		        if (type.equals(Constant.TAG_DSAKEY_NAME)) {
		        	try{
		        		Log.setMsg("DefaultKeyValueProcessor.getKey, process DSA Key");
		        		key = getDSAKey((Element) child);
		        	}catch(InvalidKeySpecException e){
		                // The wrap keeps the interface's throws clause while passing on the spec
		                // message, e.g. "No P element in the DSAKeyValue element.".
		                throw new InvalidKeyException(e.getMessage());
		        	}
		        	Log.setMsg("DefaultKeyValueProcessor.getKey, get DSA Key");
		        	break;
		        }
		        if (type.equals(Constant.TAG_RSAKEY_NAME)) {
		            try{
		            	Log.setMsg("DefaultKeyValueProcessor.getKey, process rsakey");
		            	key = getRSAKey((Element) child);
		            }catch(InvalidKeySpecException e){
		                throw new InvalidKeyException(e.getMessage());
		            }
		            Log.setMsg("DefaultKeyValueProcessor.getKey, get rsakey");
		            break;
		        }
        	}
        }
        
        
        Log.setMsg("DefaultKeyValueProcessor.getKey, exit ...");
        return key;
    }

    /**
     * Finds Modulus and Exponent through the XMLUtils lookup and rejects either one if it is
     * missing or not in the xmldsig namespace before building an RSAPublicKeySpec.
     */
    Key getRSAKey(Element rsakv) throws InvalidKeySpecException, NoSuchAlgorithmException {
        BigInteger modulus = null;
        BigInteger exponent = null;

        Element el = XMLUtils.getElementInXMLSigNS(rsakv, Constant.TAG_RSAKEY_MODULUS);
        if (el == null) {
           throw new InvalidKeySpecException(
           "No Modulus element in the RSAKeyValue element.");
        }
        if (!XMLUtils.isXmldsig(el.getNamespaceURI())) {
           throw new InvalidKeySpecException(
              "Unknown element: " + el.getNodeName());
        }
        // Signum 1 reads the decoded bytes as an unsigned big-endian magnitude, so a leading byte
        // 0x80 counts as 128 rather than making the value negative; e.g. bytes 01 00 01 give
        // 65537.
        modulus =
           new BigInteger(1,JavaUtils.Base64Decode(XMLUtils.getTextValueOfElement(el)));

        el = XMLUtils.getElementInXMLSigNS(rsakv, Constant.TAG_RSAKEY_EXPONENT);
        if (el == null) {
           throw new InvalidKeySpecException(
           "No Exponent element in the RSAKeyValue element.");
        }
        if (!XMLUtils.isXmldsig(el.getNamespaceURI())) {
           throw new InvalidKeySpecException(
              "Unknown element: " + el.getNodeName());
        }
        exponent =
           new BigInteger(1,JavaUtils.Base64Decode(XMLUtils.getTextValueOfElement(el)));

        KeyFactory fact = KeyFactory.getInstance("RSA");
        Key key = fact.generatePublic(new RSAPublicKeySpec(modulus,exponent));
        return(key);
    }

    Key getDSAKey(Element dsakv) throws InvalidKeySpecException, NoSuchAlgorithmException {
        BigInteger p = null;
        BigInteger q = null;
        BigInteger g = null;
        BigInteger y = null;

        // Walks every child: non-element nodes such as whitespace are skipped, while an element
        // outside the xmldsig namespace or with an unknown local name aborts with
        // InvalidKeySpecException.
        for (Node  el = XMLUtils.getFirstChild2(dsakv);
        el!=null; el=XMLUtils.getNextSibling2(el)) {
           if (el.getNodeType() != Node.ELEMENT_NODE) { continue; }
           Element lval = (Element)el;
           if (!XMLUtils.isXmldsig(
              XMLUtils.getNamespace(lval))) {
              throw new InvalidKeySpecException(
                 "Unknown element: " + lval.getNodeName());
           }
           String lname = XMLUtils.getLocalPart(lval);
           // If a component appears twice, the later one overwrites the earlier value.
           if (lname.equals("P")) {
              p =
                 new BigInteger(1,JavaUtils.Base64Decode(XMLUtils.getTextValueOfElement(lval)));
           }
           else
           if (lname.equals("Q")) {
              q =
                 new BigInteger(1,JavaUtils.Base64Decode(XMLUtils.getTextValueOfElement(lval)));
           }
           else
           if (lname.equals("G")) {
              g =
                 new BigInteger(1,JavaUtils.Base64Decode(XMLUtils.getTextValueOfElement(lval)));
           }
           else
           if (lname.equals("Y")) {
              y =
                 new BigInteger(1,JavaUtils.Base64Decode(XMLUtils.getTextValueOfElement(lval)));
           }
           // J, Seed and PgenCounter are optional and ignored.
           else
              if (lname.equals("J") ||
                  lname.equals("Seed") ||
                  lname.equals("PgenCounter")) {
                 continue;
              }
           else {
              throw new InvalidKeySpecException(
              "Unknown element: " + lval.getNodeName());
           }
        }
        // All four of P, Q, G and Y must be present; these checks run after the loop, so the
        // children may appear in any order.
        if (p == null) {
           throw new InvalidKeySpecException(
           "No P element in the DSAKeyValue element.");
        }
        if (q == null) {
           throw new InvalidKeySpecException(
           "No Q element in the DSAKeyValue element.");
        }
        if (g == null) {
           throw new InvalidKeySpecException(
           "No G element in the DSAKeyValue element.");
        }
        if (y == null) {
           throw new InvalidKeySpecException(
           "No Y element in the DSAKeyValue element.");
        }
        KeyFactory fact = KeyFactory.getInstance("DSA");
        // DSAPublicKeySpec takes the public value y first, then p, q and g.
        Key key = fact.generatePublic(new DSAPublicKeySpec(y,p,q,g));
        return(key);
    }
}
