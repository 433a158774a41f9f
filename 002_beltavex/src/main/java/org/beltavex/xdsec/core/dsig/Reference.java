/*
 * Computes and checks the digest of an XML Signature Reference element through one static
 * pipeline. Decryption transforms run first, then the URI is resolved to a DataObject, each
 * Transform is applied in document order, the result becomes bytes, and the DigestMethod algorithm
 * digests them. processReference appends the Base64 digest to DigestValue, while verifyReference
 * compares it with the text stored there.
 */
package org.beltavex.xdsec.core.dsig;

import java.security.NoSuchAlgorithmException;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.com.Validity;
import org.beltavex.xdsec.core.exception.DataObjectNotFoundException;
import org.beltavex.xdsec.core.exception.DigestException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.AlgorithmFactory;
import org.beltavex.xdsec.extension.algorithm.DigestAlgorithm;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.beltavex.xdsec.extension.algorithm.transform.DecryptionTransform;
import org.beltavex.xdsec.extension.resource.ResourceResolver;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.Log;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Reference {
	
	/**
	 * default constructor, prevent instantiation of this class
	 *
	 */
	private Reference(){		
	}
	
	/**
	 * Appends rather than replaces, so any text already inside DigestValue stays and the element
	 * should be empty beforehand.
	 */
	public static void processReference(
			Element reference, 
			String baseURI, 
			ResourceResolver uriResolver,
			AlgorithmFactory algFactory, 
			Element sig) 
	throws DataObjectNotFoundException, 
		TransformationException, 
		DigestException, 
		NoSuchAlgorithmException
	{
		Log.setMsg("get into function processReference");
		byte[] value = URIToDigestValue(reference, baseURI, uriResolver, algFactory, sig);

		String base64Value = JavaUtils.Base64Encode(value);

		Document doc = reference.getOwnerDocument();
		// The Reference must contain a DigestValue element, since the lookup result is used
		// directly.
		Element digestValue = XMLUtils.getElementInXMLSigNS(reference, Constant.TAG_DIGESTVALUE_NAME);
		digestValue.appendChild(doc.createTextNode(base64Value));

		Log.setMsg("exit function processReference");
	}

	/**
	 * Runs the same pipeline and reports a Validity with no description; a mismatch, a missing
	 * stored value or an empty computed digest give false, while resolution, transform and digest
	 * failures surface as exceptions.
	 */
	public static Validity verifyReference(
			Element reference, 
			String baseURI,
			ResourceResolver uriResolver,
			AlgorithmFactory algFactory,
			Element sig)
	throws 
		DataObjectNotFoundException,
		TransformationException,
		NoSuchAlgorithmException,
		DigestException 
	{
		Log.setMsg("get into function VerifyReference.");
		byte[] value = URIToDigestValue(reference, baseURI, uriResolver, algFactory, sig);

		// An empty array arises, for example, when algFactory is null and the Reference has no
		// Transform children, so URIToDigestValue returns before digesting.
		if (null == value || 0 == value.length) {
			Log.setMsg("no digest value computed for reference");
			return new Validity(false);
		}

		String newValue = JavaUtils.Base64Encode(value);

		Log.setMsg("Caculate Digest Value");
		Element el = XMLUtils.getElementInXMLSigNS(reference, Constant.TAG_DIGESTVALUE_NAME);
		String oldValue = XMLUtils.getTextValueOfElement(el);

		// The comparison is on the Base64 text with all whitespace and line breaks removed from
		// the stored DigestValue.
		return null != oldValue && newValue.equals(oldValue.replaceAll("\\s", "")) 
			? new Validity(true) 
			: new Validity(false);
	}

	/**
	 * Resolves the referenced data, applies its transforms and digests the result.
	 * 
	 * @return the digest value, or an empty array if no algorithm factory is given
	 * @throws DigestException if the DigestMethod element is missing
	 * @throws NoSuchAlgorithmException if the digest algorithm is unknown
	 */
	private static final byte [] URIToDigestValue(
			Element reference, 
			String baseURI,
			ResourceResolver uriResolver,
			AlgorithmFactory algFactory,
			Element sig)
	throws 
		DataObjectNotFoundException,
		TransformationException,
		DigestException, 
		NoSuchAlgorithmException 
	{
		// Runs before processURI so decryption transforms take effect ahead of resolving the
		// referenced data.
		processDecryptionTransforms(reference, algFactory);
		
		//Get the Data Object
		byte[] input = null;
		Log.setStartTime("processURI");
		DataObject data = processURI(reference, baseURI, uriResolver);
		Log.setEndTime("processURI");
		
		//Get the Output from transform
		Log.setStartTime("processTransforms");
		input = processTransforms(reference, data, algFactory, sig);
		Log.setEndTime("processTransforms");
		Log.setMsg("----------------- after transform -----------------");
		// Decodes the bytes with the platform default charset only for logging.
		Log.setMsg(new String(input));
		Log.setMsg("---------------------------------------------------");
		
		//Get the digest value of the output
		Element digest = XMLUtils.getElementInXMLSigNS(reference,Constant.TAG_DIGESTMETHOD_NAME);
		if (null == digest) {
			Log.setMsg("digestmethod element is null");
			throw new DigestException("digestmethod element is null");
		}

		String algUri = digest.getAttribute(Constant.ATT_ALGORITHM);
		if(null == algUri){
			Log.setMsg("shit, attribute algorithm not found in element digest.");
			throw new DigestException("attribute algorithm not found");
		}
		
		// Returns an empty array instead of a digest when no factory is given; earlier steps touch
		// the factory only when Transform elements exist.
		if(null == algFactory){
			Log.setMsg("alg factory is null");
			return new byte[0];
		}
		
		DigestAlgorithm algDigest = algFactory.createDigestMethod(algUri);

		if (null == algDigest)
			throw new NoSuchAlgorithmException("no such digest algorithm");
			
		algDigest.setParameter(digest);

		Log.setMsg("to digest...length of input is " + input.length);
		Log.setStartTime("digest");
		byte[] rtn = algDigest.digest(input);

		Log.setMsg("get digest value, get out of function reference.uritodigestvalue");
		Log.setEndTime("digest");

		return rtn;
	}
	
	/**
	 * Reads the URI attribute node, which is null when the attribute is absent, and lets the
	 * resolver interpret it against baseURI; a null result becomes DataObjectNotFoundException.
	 */
	public static DataObject processURI(Element reference, String baseURI, ResourceResolver uriResolver) throws DataObjectNotFoundException{
		DataObject data = null;
					
		Log.setMsg("get into function reference.uritodigestvalue");
		// Resolve the URI attribute of the reference to a data object
		Attr uri = reference.getAttributeNode(Constant.ATT_URI);
		data = uriResolver.processURI(uri, baseURI);
	
		if (null == data) {
			Log.setMsg("failue to get data object");
			throw new DataObjectNotFoundException();
		}

		Log.setMsg("process uri reference ,get data object.");

		return data;
	}
	
	/**
	 * Each transform's output DataObject feeds the next, so document order is processing order;
	 * with no Transform elements the resolved data is converted unchanged.
	 */
	public static byte[] processTransforms(
			Element reference, 
			DataObject data, 
			AlgorithmFactory algFactory,
			Element sig) 
	throws TransformationException, NoSuchAlgorithmException
	{
		NodeList trans = reference.getElementsByTagNameNS(
				Constant.NS_XMLDSIG_NAME, 
				Constant.TAG_TRANSFORM_NAME);

		// Falls back to a namespace-unaware lookup when no Transform exists in the signature
		// namespace; both lookups search all descendants.
		if (null ==trans || 0 >= trans.getLength())
				trans = reference.getElementsByTagName(Constant.TAG_TRANSFORM_NAME);
			
		// For each Transform element, get the algorithm from its URI
		// through the factory and apply it to the data
		try { 
			// Any failure here, including the NoSuchAlgorithmException thrown for an unknown
			// algorithm, is caught below and rethrown as TransformationException.
			for (int i = 0, length = trans.getLength();i<length;i++) {
				Element tran = (Element) trans.item(i);
				
				TransformAlgorithm alg = algFactory.createTransformMethod(
						tran.getAttribute(Constant.ATT_ALGORITHM));
				if (null == alg)
					throw new NoSuchAlgorithmException("no such transformation algorithm");
	
				Log.setStartTime(alg.getURI());
				Log.setMsg("Processing Transform " + String.valueOf(i) + "  " +alg.getURI());
				alg.setParameter(tran);
				data = alg.transform(data, sig);
	
				Log.setEndTime(alg.getURI());
			}
		}catch (Exception e){
			e.printStackTrace();
			Log.setMsg(e.getMessage());
			throw new TransformationException();
		}
			
		Log.setMsg("Transform data");
		// Output the data 
		byte[] input = null;
		Log.setStartTime("canonicalizeNodeList");
		// The final type picks the conversion: node lists and nodes are canonicalized, a stream is
		// read fully, a byte array is used as is, and an unknown type gives an empty array. A null
		// type throws here and becomes TransformationException.
		try{
			if (data.getType().equals(Constant.DAT_TYPE_NODELIST))
				input = XMLUtils.canonicalizeNodeList(data.getNodeList(), false);
			else if (data.getType().equals(Constant.DAT_TYPE_NODE))
				input = XMLUtils.canonicalizeNode(data.getDataNode(), false);
			else if (data.getType().equals(Constant.DAT_TYPE_STREAM)){										
				input = JavaUtils.getBytesFromStream(data.getDataStream());
			}else if (data.getType().equals(Constant.DAT_TYPE_BYTE))
				input = data.getBytes();
			else{
				Log.setMsg("unknown data type in data object");
				return new byte[0];
			}						
		}catch(Exception e){
			e.printStackTrace();
			throw new TransformationException();
		}
		Log.setEndTime("canonicalizeNodeList");
		// A null result, such as a byte-type DataObject holding no array, also maps to an empty
		// array, so callers never receive null.
		if(null == input){
			Log.setMsg("failue to get data bytes.");
			return new byte[0]; 
		}
			
		Log.setMsg("get data bytes.");
		return input;
	}
	
	/**
	 * Applies only Transform elements whose Algorithm equals the decryption URI, ignoring case;
	 * each gets a new instance from the factory, set up with its element and run through the
	 * argument-less transform().
	 */
	public static void processDecryptionTransforms(Element reference, AlgorithmFactory algFactory) 
	throws TransformationException, NoSuchAlgorithmException{
		NodeList trans = reference.getElementsByTagNameNS(
				Constant.NS_XMLDSIG_NAME, 
				Constant.TAG_TRANSFORM_NAME);

		if (null ==trans || 0 >= trans.getLength())
				trans = reference.getElementsByTagName(Constant.TAG_TRANSFORM_NAME);
			
		// Apply only the decryption transforms
		for (int i = 0,size = trans.getLength();i < size;i++) {
			Element tran = (Element) trans.item(i);
			if (tran.getAttribute(Constant.ATT_ALGORITHM).equalsIgnoreCase(Constant.ALG_DECTRANSFORM_URI)){
				// The cast requires the factory to return a DecryptionTransform for this URI; any
				// other type throws ClassCastException.
				DecryptionTransform alg = (DecryptionTransform)algFactory.createTransformMethod(Constant.ALG_DECTRANSFORM_URI);
				if (null == alg)
					throw new NoSuchAlgorithmException("no such transformation algorithm");

				Log.setMsg("Processing Transform " + String.valueOf(i) + "  " +alg.getURI());
				alg.setParameter(tran);
				alg.transform();
			}
		}

	}
		
}
