/*
 * Represents a ds:Signature inside the Security header and the signing and verifying around it.
 * The signed parts are kept as QNames. toElement finds the first element with each name and gives
 * it a wsu:Id if it has none. It then emits a reference to that Id with a canonicalization
 * transform, plus a KeyInfo that points at the security token through a SecurityTokenReference.
 * The built element is cached, so toElement must run before sign. verify works on that cached
 * element and afterwards records the token the key processor resolved. Parsing an existing element
 * recovers the algorithm and the referenced parts from SignedInfo.
 */
package org.beltavex.soap.soapsec;

import java.security.Key;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.soapsec.securitytoken.SecurityTokenReference;
import org.beltavex.soap.soapsec.securitytoken.SecurityTokenReferenceKeyType;
import org.beltavex.soap.soapsec.securitytoken.keyprocessor.SecurityTokenKeyProcessor;
import org.beltavex.soap.soapsec.securitytoken.keyprocessor.SecurityTokenReferenceKeyProcessor;
import org.beltavex.soap.util.UUID;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.xdsec.core.com.Validity;
import org.beltavex.xdsec.syntax.dsig.XReference;
import org.beltavex.xdsec.syntax.dsig.XSignature;
import org.beltavex.xdsec.syntax.dsig.XTransform;
import org.beltavex.xdsec.syntax.keyinfo.XKeyInfo;
import org.beltavex.xdsec.util.Constant;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Signature extends SOAPSecurityElement
{
	// Attributes
	private Vector vSignParts = new Vector();
	/**
	 * Defaults to RSA with SHA-1; the token constructor replaces this with the token's own sign
	 * algorithm.
	 */
	private String signatureMethod = Constants.ALG_RSAWITHSHA1_URI;

	private SecurityToken securityToken = null;
	private SecurityTokenKeyProcessor securityTokenKeyProcessor = null;

	// Constructors //
	public Signature()
	{
		super();
		this.namespaceURI = "http://www.w3.org/2000/09/xmldsig#";
		this.localName = "Signature";
		this.prefix = "ds";

		// Default sign parts
		vSignParts.add(Constants.PARTINFO_BODY);
		// Body and Timestamp are signed by default; removeSignPart can drop them and addSignPart
		// can add more.
		vSignParts.add(Constants.PARTINFO_TIMESTAMP);
	}

	/**
	 * For outgoing signatures. The token supplies the algorithm, the signing key unless a key
	 * processor is set, and the target of the KeyInfo reference.
	 */
	public Signature(SecurityToken securityToken)
	{
		this();
		this.securityToken = securityToken;
		this.signatureMethod = securityToken.getSignAlgorithm();
	}

	public Signature(Element eSignature) throws SOAPException
	{
		// This constructor calls the base constructor rather than this(), so the default Body and
		// Timestamp parts are not added. The part list holds only what the element actually
		// references.
		super(eSignature);
		Vector SignInfos = XMLUtils.getChildElementsByNS(eSignature,
				Constant.NS_XMLDSIG_NAME, Constant.TAG_SIGNEDINFO_NAME);
		// Vector.firstElement throws NoSuchElementException when the element has no SignedInfo
		// child; the same holds for SignatureMethod below.
		Element eSignInfo = (Element) SignInfos.firstElement();

		Vector SignMethods = XMLUtils.getChildElementsByNS(eSignInfo,
				Constant.NS_XMLDSIG_NAME, Constant.TAG_SIGNATUREMETHOD_NAME);
		Element eSignMethod = (Element) SignMethods.firstElement();
		this.signatureMethod = eSignMethod.getAttribute(Constant.ATT_ALGORITHM);

		Vector References = XMLUtils.getChildElementsByNS(eSignInfo,
				Constant.NS_XMLDSIG_NAME, Constant.TAG_REFERENCE_NAME);
		for(int i = 0; i < References.size(); i++)
		{
			Element eReference = (Element) References.get(i);
			String uri = eReference.getAttribute(Constant.ATT_URI);
			// Only same-document references such as "#abc" are resolved. The target's namespace
			// and local name become the part, so a reference to a Body with Id "abc" adds the Body
			// QName. Other URIs are skipped.
			if(uri.startsWith("#"))
			{
				Element ePart = XMLUtils.getElementById(eSignature
						.getOwnerDocument(), uri.substring(1));
				vSignParts.add(new QName(ePart.getNamespaceURI(), ePart
						.getLocalName()));
			}
		}
	}

	// Getter & Setters

	public String getSignatureMethod()
	{
		return signatureMethod;
	}

	public void setSignatureMethod(String signatureMethod)
	{
		this.signatureMethod = signatureMethod;
	}

	public SecurityToken getSecurityToken()
	{
		return securityToken;
	}

	public void setSecurityToken(SecurityToken securityToken)
	{
		this.securityToken = securityToken;
	}

	public void addSignPart(QName partInfo)
	{
		// Duplicates are ignored. QName equality compares only the namespace URI and the local
		// part, not the prefix.
		if(!vSignParts.contains(partInfo))
		{
			vSignParts.add(partInfo);
		}
	}

	public QName[] getSignParts()
	{
		QName[] pis = new QName[vSignParts.size()];
		vSignParts.toArray(pis);
		return pis;
	}

	public boolean isSigningPart(QName part)
	{
		for(int i = 0; i < vSignParts.size(); i++)
		{
			if(vSignParts.get(i).equals(part))
			{
				return true;
			}
		}
		return false;
	}

	public QName removeSignPart(QName partInfo)
	{
		// Returns the QName if it was in the list, otherwise null.
		return vSignParts.remove(partInfo) ? partInfo : null;
	}

	public SecurityTokenKeyProcessor getSecurityTokenKeyProcessor()
	{
		return this.securityTokenKeyProcessor;
	}

	public void setSecurityTokenKeyProcessor(SecurityTokenKeyProcessor securityTokenProcessor)
	{
		this.securityTokenKeyProcessor = securityTokenProcessor;
	}

	/**
	 * Searches only the document. A part that exists only in a Security header not yet attached to
	 * doc is not found here; the two-argument overload adds that fallback.
	 */
	public Element toElement(Document doc) throws SOAPException
	{
		// Prepare signature object
		XSignature xsig = new XSignature(doc);
		xsig.setSignatureMethod(signatureMethod);

		// Process parts
		for(int i = 0; i < vSignParts.size(); i++)
		{
			QName partInfo = (QName) vSignParts.get(i);
			// Find Element
			NodeList nlParts = doc.getElementsByTagNameNS(partInfo
					.getNamespaceURI(), partInfo.getLocalPart());
			// A part that cannot be found is raised as a client fault rather than skipped, so
			// every listed part must exist before serialization.
			if(null == nlParts || nlParts.getLength() <= 0)
			{
				throw new SOAPException(Constants.FAULT_CODE_CLIENT,
						"\ufffd\ufffd\u01e9\ufffd\ufffd\u052a\ufffd\ufffd" + partInfo.getNamespaceURI() + ":"
						+ partInfo.getLocalPart() + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			}
			Element ePart = (Element) nlParts.item(0);
			
			// Find Id
			String partId = XMLUtils.getElementWSUId(ePart);
			// An existing wsu:Id is reused, such as the "Id-" value a new Timestamp carries.
			// Otherwise a UUID is generated and written onto the part element itself, which
			// changes the document.
			if(partId == null)
			{
				// Generate Id
				partId = UUID.generate().toString();
				// Attach as attribute
				String wsuIdTagName = "wsu:Id";
				ePart.setAttribute(wsuIdTagName, partId);
			}

			// Add reference
			XReference xref = xsig.createReference();
			xref.setURI("#" + partId);
			// Add transforms
			XTransform xtrans = xref.createTransform();
			// Each reference lists the canonicalization algorithm as its only transform.
			xtrans.setURI(Constant.ALG_CANONICALIZATION_URI);
			xref.addTransform(xtrans);
			// Add Reference
			xsig.addReference(xref);
		}

		// Put key info
		XKeyInfo xkeyinfo = xsig.createKeyInfo();
		// The KeyInfo does not embed the key. It carries a SecurityTokenReference to
		// this.securityToken, which is null if no token was given.
		SecurityTokenReference securityTokenReference = new SecurityTokenReference();
		securityTokenReference.addReference(this.securityToken);
		xkeyinfo.addAnyKey(new SecurityTokenReferenceKeyType(securityTokenReference));
		xsig.addKeyInfo(xkeyinfo);

		// Store element Object
		this.element = xsig.toElement();
		// The cached element is what sign and verify operate on.
		return this.element;
	}


	/**
	 * Same as toElement(doc), except that a part missing from the document is looked up under
	 * eSecurity. Security.toElement calls this overload with the header it is building.
	 */
	public Element toElement(Document doc, Element eSecurity) throws SOAPException
	{
		// Prepare signature object
		XSignature xsig = new XSignature(doc);
		xsig.setSignatureMethod(this.signatureMethod);

		// Process parts
		for(int i = 0; i < vSignParts.size(); i++)
		{
			QName partInfo = (QName) vSignParts.get(i);
			// Find Element, falling back to the Security header itself
			NodeList nlParts = doc.getElementsByTagNameNS(partInfo
					.getNamespaceURI(), partInfo.getLocalPart());
			if(null == nlParts || nlParts.getLength() <= 0)
			{
				// Example: a Timestamp added to the header before this Signature is already
				// appended to eSecurity, so it is found here even though the header is not in doc
				// yet.
				nlParts = eSecurity.getElementsByTagNameNS(partInfo
						.getNamespaceURI(), partInfo.getLocalPart());
			}
			if(null == nlParts || nlParts.getLength() <= 0)
			{
				throw new SOAPException(Constants.FAULT_CODE_CLIENT,
						"\ufffd\ufffd\u01e9\ufffd\ufffd\u052a\ufffd\ufffd" + partInfo.getNamespaceURI() + ":"
						+ partInfo.getLocalPart() + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			}
			// Only the first matching element is signed
			Element ePart = (Element) nlParts.item(0);
			
			// Find Id
			String partId = XMLUtils.getElementWSUId(ePart);
			if(partId == null)
			{
				// Generate Id
				partId = UUID.generate().toString();
				// Attach as attribute
				String wsuIdTagName = "wsu:Id";
				ePart.setAttribute(wsuIdTagName, partId);
			}

			// Add reference
			XReference xref = xsig.createReference();
			xref.setURI("#" + partId);
			// Add transforms
			XTransform xtrans = xref.createTransform();
			xtrans.setURI(Constant.ALG_CANONICALIZATION_URI);
			xref.addTransform(xtrans);
			// Add Reference
			xsig.addReference(xref);
		}

		// Put key info
		XKeyInfo xkeyinfo = xsig.createKeyInfo();
		SecurityTokenReference securityTokenReference = new SecurityTokenReference();
		securityTokenReference.addReference(this.securityToken);
		xkeyinfo.addAnyKey(new SecurityTokenReferenceKeyType(securityTokenReference));
		xsig.addKeyInfo(xkeyinfo);

		// Store element Object
		this.element = xsig.toElement();
		return this.element;
	}

	/**
	 * Sign the element this object represents, using the security token.
	 * 
	 * @throws org.beltavex.soap.soapsec.SOAPException
	 */
	public void sign() throws SOAPException
	{
		// Make sure the element has been generated
		if(this.element == null)
		{
			// sign works on the element cached by toElement, so calling it first is required.
			throw new SOAPException(Constants.FAULT_CODE_CLIENT,
					"\u00fb\ufffd\ufffd\ufffd\ufffd\ufffdSignature\u052a\ufffd\u0623\ufffd\ufffd\ufffd\ufffd\u0235\ufffd\ufffd\ufffdtoElement\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0275\ufffd<Signature>\u052a\ufffd\u0637\ufffd\ufffd\ufffd\ufffd\u0135\ufffd\ufffd\ufffd\ufffd\u02b5\ufffd\u03bb\ufffd\u00fa\ufffd\ufffd\u0675\ufffd\ufffd\u00f1\ufffd\ufffd\ufffd\ufffd\ufffd");
		}

		// Prepare here			
		org.beltavex.xdsec.core.dsig.Signature sig = new org.beltavex.xdsec.core.dsig.Signature();
		
		// Do signing
		try
		{
			java.security.Key signKey = null;
			// A configured key processor takes priority and derives the key from the token;
			// otherwise the token's own sign key is used.
			if(this.securityTokenKeyProcessor != null)
			{
				signKey = (Key) this.securityTokenKeyProcessor.getKey(this.securityToken, 1);
			}
			else
			{
				signKey = this.securityToken.getSignKey();
			}
			// Signs the cached element in place, passing the token's key name along with the key.
			sig.sign(this.element, "", signKey,securityToken.getSignKeyName());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Any failure, including a null token or key, is printed and rethrown as a client
			// SOAPException with the cause attached.
			throw new SOAPException(Constants.FAULT_CODE_CLIENT, "\u01e9\ufffd\ufffd\u02a7\ufffd\ufffd", ex);
		}
	}

	/**
	 * Verify signature using the correct verify key.
	 * 
	 * @param verifyKey
	 *            The correct verify key to use
	 * @return whether the signature is valid
	 * @throws org.beltavex.soap.soapsec.SOAPException
	 */
	public boolean verify(java.security.Key verifyKey) throws SOAPException
	{
		if(this.element == null)
		{
			throw new SOAPException(Constants.FAULT_CODE_CLIENT, "\u00fb\ufffd\ufffd\u01e9\ufffd\ufffd\u052a\ufffd\ufffd");
		}

		org.beltavex.xdsec.core.dsig.Signature sig = new org.beltavex.xdsec.core.dsig.Signature();
		// The reference processor wraps the configured processor, which may be null, so it can
		// record which token the KeyInfo reference resolved to.
		SecurityTokenReferenceKeyProcessor keyp = new SecurityTokenReferenceKeyProcessor(this.securityTokenKeyProcessor);
		sig.addKeyProcessor(keyp);

		try
		{
			Validity vad = sig.verify(this.element, "", verifyKey);
			// Replaces securityToken with the resolved token, so after verifying a parsed
			// signature getSecurityToken reports the token that verified it.
			this.securityToken = keyp.getSecurityToken();
			return vad.getValidity();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new SOAPException(Constants.FAULT_CODE_CLIENT, "\ufffd\ufffd\u05a4\ufffd\ufffd\ufffd\ufffd", ex);
		}
	}

	public static boolean isSignature(Element element)
	{
		if(element == null)
		{
			return false;
		}
		// Matches on namespace and local name only; the prefix is ignored.
		return "http://www.w3.org/2000/09/xmldsig#".equals(element.getNamespaceURI())
				&& "Signature".equals(element.getLocalName());
	}

}
