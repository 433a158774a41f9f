/*
 * Decrypts the encrypted-data elements in the document that owns the transform's parameter
 * element, except those the parameter names. The no-argument transform first gathers the URI
 * attributes of the parameter's child elements. It then scans the document for encrypted-data
 * elements and decrypts each one whose Id is not named. To do so, it decrypts the element's first
 * encrypted key and uses those bytes as a DES key for the data. The DataObject overload returns
 * its input unchanged.
 */
package org.beltavex.xdsec.extension.algorithm.transform;

import java.io.IOException;
import java.security.Key;
import java.util.Vector;

import javax.crypto.spec.SecretKeySpec;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.enc.EncryptedData;
import org.beltavex.xdsec.core.enc.EncryptedKey;
import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DecryptionTransform extends TransformAlgorithm{
	public DataObject transform(DataObject input, Element sig)
		throws IOException, CanonicalizationException,
			TransformationException {
		return input;
	}

	public void transform() throws TransformationException {
		Element tran=getParameter();
		Vector tranURI=new Vector();
		tranURI.removeAllElements();
        NodeList exceptNode=tran.getChildNodes();
        for(int i=0;i<exceptNode.getLength();i++){
            if(exceptNode.item(i).getNodeType()==Node.ELEMENT_NODE){
                String uri=((Element)exceptNode.item(i)).getAttribute(Constant.ATT_URI);
                if(uri!=null){
                	tranURI.addElement(uri);
                }
            }
        }
		Document doc = tran.getOwnerDocument(); 
		// Matches by qualified name with the literal "xenc:" prefix, so encrypted-data elements
		// written with any other prefix are not found.
		NodeList encryptNode = doc.getElementsByTagName("xenc:"+Constant.ENC_ENCRYPTEDDATA_TAG);
			int length = encryptNode.getLength(); 
			for(int i=0;i<length;i++){
                String idstr = ((Element)encryptNode.item(i)).getAttribute(Constant.ATT_ID);
                // Exceptions are same-document references: an element with Id "d1" is skipped only
                // when some parameter child carries URI "#d1".
                if(idstr!=null && tranURI.contains("#"+idstr)){
                    // excepted by the transform, left encrypted
                }else{
                    Element decryptNode=(Element)encryptNode.item(i);
                    // Matched by namespace and local name, not prefix; only the first encrypted
                    // key inside the element is used.
                    Element encryptkey=(Element) decryptNode.getElementsByTagNameNS(Constant.NS_XMLENC_NAME, Constant.ENC_ENCRYPTEDKEY_TAG).item(0);
					byte []result=null;
                    try {
						EncryptedKey encKey = new EncryptedKey();
						encKey.setEncKey(encryptkey);
						Key key=null;
						result = encKey.decrypt(key,"");
					} catch (Exception e) {
						// without its key the data cannot be decrypted: the transform fails
						throw new TransformationException("xml.DecryptionTransform", null, e);
					}
                   	// The decrypted key bytes become the DES key for the element's content.
                   	SecretKeySpec mykey=new SecretKeySpec(result,"DES");
                   	
                   	
                   	EncryptedData encData = new EncryptedData();
                   	try {
						encData.setEncData(decryptNode);
						encData.decrypt(mykey,"",true);
					} catch (Exception e) {
						e.printStackTrace();
					}
   
                }
           }
     } 
	
}
