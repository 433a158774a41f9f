/*
 * Models the wsse:Security SOAP header as an ordered set of typed children: security tokens,
 * signatures, encryptions and any other elements. Children come either from parsing an existing
 * header or from the add methods. Each child is stored twice: once in children, whose order drives
 * toElement, and once in a per-type list that backs the typed getters. For that reason add and
 * remove always update both lists. toElement serializes the attributes and children in insertion
 * order and caches the result in the inherited element field.
 */
package org.beltavex.soap.soapsec;

import java.util.Vector;

import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Security extends SOAPSecurityElement
{

	// Attributes
	private String actor = null;
	/**
	 * Both SOAP attributes stay null unless a parsed header carries them or a setter is called;
	 * toElement writes only the non-null ones.
	 */
	private String mustUnderstand = null;

	// Children
	Vector children = new Vector();
	/**
	 * Per-type mirror of children, holding the same objects, used only by the typed getters and
	 * remove.
	 */
	private Vector securityTokens = new Vector();
	private Vector signatures = new Vector();
	private Vector encryptions = new Vector();
	private Vector otherElements = new Vector();

	// Constructors //

	public Security()
	{
		super();
		// These defaults make toElement produce a wsse:Security element in the 2002/07 secext
		// namespace.
		this.namespaceURI = "http://schemas.xmlsoap.org/ws/2002/07/secext";
		this.prefix = "wsse";
		this.localName = "Security";
	}

	public Security(Element eSecurity) throws SOAPException
	{
		super(eSecurity);
		// the SOAP header attributes, when present
		if(eSecurity.hasAttributeNS(Constants.NS_URI_SOAP_ENV, "actor"))
			actor = eSecurity.getAttributeNS(Constants.NS_URI_SOAP_ENV, "actor");
		if(eSecurity.hasAttributeNS(Constants.NS_URI_SOAP_ENV, "mustUnderstand"))
			mustUnderstand = eSecurity.getAttributeNS(Constants.NS_URI_SOAP_ENV, "mustUnderstand");

		// Each child is tested in a fixed order: first as a security token, then as a signature,
		// then as an encryption. Anything unrecognised is kept as a plain Element and appended
		// again unchanged when serializing.
		Vector childElements = XMLUtils.getAllChildElements(eSecurity);
		for(int i = 0; i < childElements.size(); i++)
		{
			Element element = (Element) childElements.elementAt(i);
			// getSecTokenType returns the marker "UnknownToken" for elements it does not take for
			// a token.
			if(!SecurityToken.getSecTokenType(element)
					.equals("UnknownToken"))
			{
				// Add as Security Token
				add(SecurityToken.createToken(element));
			}
			else if(Signature.isSignature(element))
			{
				// Add as Signature
				Signature sig = new Signature(element);
				add(sig);
			}
			else if(Encryption.isEncryption(element))
			{
				// Add as Encryption
				add(new Encryption(element));
			}
			else
			{
				// Add as Element
				add(element);
			}
		}
	}

	// Getter & Setters

	public String getActor()
	{
		return actor;
	}

	public void setActor(String actor)
	{
		this.actor = actor;
	}

	public String getMustUnderstand()
	{
		return mustUnderstand;
	}

	public void setMustUnderstand(String mustUnderstand)
	{
		this.mustUnderstand = mustUnderstand;
	}

	// Member Functions //

	public void add(SecurityToken securityToken)
	{
		// Adding the same object twice stores it twice in both lists, and it is then serialized
		// twice.
		children.add(securityToken);
		securityTokens.add(securityToken);
	}

	public void add(Signature signature)
	{
		children.add(signature);
		signatures.add(signature);
	}

	public void add(Encryption encryption)
	{
		children.add(encryption);
		encryptions.add(encryption);
	}

	public void add(Element childElement)
	{
		children.add(childElement);
		otherElements.add(childElement);
	}

	public SecurityToken remove(SecurityToken securityToken)
	{
		securityTokens.remove(securityToken);
		// Returns the argument only if children held it; Vector.remove drops only the first equal
		// occurrence.
		return children.remove(securityToken) ? securityToken : null;
	}

	public Signature remove(Signature signature)
	{
		signatures.remove(signature);
		return children.remove(signature) ? signature : null;
	}

	public Encryption remove(Encryption encryption)
	{
		encryptions.remove(encryption);
		return children.remove(encryption) ? encryption : null;
	}

	public Element remove(Element element)
	{
		otherElements.remove(element);
		return children.remove(element) ? element : null;
	}

	public SecurityToken[] getSecurityTokens()
	{
		SecurityToken[] tokens = new SecurityToken[securityTokens.size()];
		// The array is sized exactly, so toArray fills it in place and the caller gets a snapshot
		// unaffected by later add or remove.
		securityTokens.toArray(tokens);
		return tokens;
	}

	public Signature[] getSignatures()
	{
		Signature[] sigs = new Signature[signatures.size()];
		signatures.toArray(sigs);
		return sigs;
	}

	public Encryption[] getEncryptions()
	{
		Encryption[] encs = new Encryption[encryptions.size()];
		encryptions.toArray(encs);
		return encs;
	}

	public Element[] getElements()
	{
		Element[] elms = new Element[otherElements.size()];
		otherElements.toArray(elms);
		return elms;
	}

	public Element toElement(Document doc) throws SOAPException
	{
		// Create Security Header Element
		Element eSecurity = super.toElement(doc);
		if(actor != null)
			eSecurity.setAttributeNS(Constants.NS_URI_SOAP_ENV, "SOAP-ENV:actor", actor);
		if(mustUnderstand != null)
			eSecurity.setAttributeNS(Constants.NS_URI_SOAP_ENV, "SOAP-ENV:mustUnderstand", mustUnderstand);

		// Add children
		for(int i = 0; i < children.size(); i++)
		{
			Object o = children.get(i);
			if(o instanceof SecurityToken)
			{
				eSecurity.appendChild(((SecurityToken) o).toElement(doc));
			}
			if(o instanceof Signature)
			{
				// The signature receives the unfinished header so it can find parts that are
				// inside the header but not yet in the document. An example is a Timestamp that
				// was added earlier.
				eSecurity.appendChild(((Signature) o)
						.toElement(doc, eSecurity));
			}
			if(o instanceof Encryption)
			{
				eSecurity.appendChild(((Encryption) o).toElement(doc,
						eSecurity));
			}
			else if(o instanceof Element)
			{
				// appendChild moves the node out of any parent it had, for example the parsed
				// header it came from.
				eSecurity.appendChild((Element) o);
			}
		}

		// Set local element
		this.element = eSecurity;

		return eSecurity;
	}

}
