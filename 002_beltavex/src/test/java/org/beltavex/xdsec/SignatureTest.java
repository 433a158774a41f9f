/*
 * Tests XML signatures made by the core Signature class. A template is built with XSignature,
 * XReference and XTransform, turned into a Signature element and appended to the document root;
 * sign then fills in the digests and SignatureValue, and verify recomputes them. The cases cover
 * the JDK's own XML signature validator, keys taken from KeyValue, XPath filter and XSLT
 * transforms, a decryption transform whose key cannot be decrypted, and HMAC output length. parse
 * is also used by EncryptionTest.
 */
package org.beltavex.xdsec;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SignatureException;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.beltavex.xdsec.core.dsig.Signature;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.syntax.dsig.XReference;
import org.beltavex.xdsec.syntax.dsig.XSignature;
import org.beltavex.xdsec.syntax.dsig.XTransform;
import org.beltavex.xdsec.syntax.keyinfo.XKeyInfo;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.DOMWriter;
import org.beltavex.xdsec.util.XMLUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SignatureTest {
	/**
	 * Set once before all tests; a 1024-bit key gives signature values of 128 bytes.
	 */
	static KeyPair rsa;

	@BeforeClass
	public static void keys() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		rsa = g.generateKeyPair();
	}

	static Document parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for every getElementsByTagNameNS lookup in these tests.
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/** An enveloped reference to the whole document and a #id reference, signed into doc. */
	static Element signed(Document doc, String sigAlg, java.security.Key key) throws Exception {
		return signed(doc, sigAlg, 0, key);
	}

	/**
	 * The first reference, URI "" with the enveloped transform, covers the whole document except
	 * this Signature; the second covers the element whose Id is i1. The KeyName alice is written
	 * into KeyInfo and also passed to sign.
	 */
	static Element signed(Document doc, String sigAlg, int hmacLength, java.security.Key key) throws Exception {
		XSignature xsig = new XSignature(doc);
		xsig.setSignatureMethod(sigAlg);
		xsig.setHMACOutputLength(hmacLength);
		xsig.setCanonicalizationMethod(Constant.ALG_CANONICALIZATION_URI);
		addReference(xsig, "", Constant.ALG_ENVELOPEDSIG_URI);
		addReference(xsig, "#i1", Constant.ALG_CANONICALIZATION_URI);
		XKeyInfo ki = xsig.createKeyInfo();
		ki.addKeyName("alice");
		xsig.addKeyInfo(ki);
		Element sig = xsig.toElement();
		// The Signature must already be in the document when sign runs, because the enveloped
		// reference digests the document that contains it.
		doc.getDocumentElement().appendChild(sig);
		new Signature().sign(sig, "", key, "alice");
		return sig;
	}

	static void addReference(XSignature xsig, String uri, String transform) {
		XReference ref = xsig.createReference();
		ref.setURI(uri);
		XTransform t = ref.createTransform();
		t.setURI(transform);
		ref.addTransform(t);
		xsig.addReference(ref);
	}

	/**
	 * item carries Id i1, the target of the #i1 reference; other lies outside it.
	 */
	static final String DOC = "<doc xmlns='urn:t' xmlns:p='urn:p'><p:item Id='i1'>hello</p:item><other>x</other></doc>";

	static Element reparse(Element sig) throws Exception {
		// The document is serialized and parsed again, so the checks run on a DOM that holds
		// nothing left over from signing.
		Document doc = parse(DOMWriter.nodeToString(sig.getOwnerDocument()));
		return (Element) doc.getElementsByTagNameNS(Constant.NS_XMLDSIG_NAME, "Signature").item(0);
	}

	@Test
	public void signFillsDigestsAndSignatureValue() throws Exception {
		Element sig = signed(parse(DOC), Constant.ALG_RSAWITHSHA1_URI, rsa.getPrivate());
		NodeList dvs = sig.getElementsByTagNameNS(Constant.NS_XMLDSIG_NAME, "DigestValue");
		assertEquals(2, dvs.getLength());
		// SHA-1 digests are 20 bytes long.
		assertEquals(20, XMLUtils.getBytesFromElement((Element) dvs.item(0)).length);
		assertEquals(20, XMLUtils.getBytesFromElement((Element) dvs.item(1)).length);
		// A 1024-bit RSA signature is 128 bytes long.
		assertEquals(128, XMLUtils.getBytesFromElement(XMLUtils.getElementInXMLSigNS(sig, "SignatureValue")).length);
		assertEquals("alice", XMLUtils.getElementInXMLSigNS(sig, "KeyName").getTextContent());
		// A standard signature: the JDK's JSR-105 verifier accepts it
		sig = reparse(sig);
		DOMValidateContext context = new DOMValidateContext(rsa.getPublic(), sig);
		context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE); // allows SHA-1
		// The JDK validator does not know that Id is an ID attribute, so it is registered here for
		// #i1 to resolve.
		context.setIdAttributeNS((Element) sig.getOwnerDocument().getElementsByTagNameNS("urn:p", "item").item(0), null, "Id");
		assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context));
	}

	@Test
	public void decryptionTransformFailsWhenTheKeyCannotBeDecrypted() throws Exception {
		Document doc = parse("<doc xmlns='urn:t'/>");
		XSignature xsig = new XSignature(doc);
		xsig.setSignatureMethod(Constant.ALG_RSAWITHSHA1_URI);
		xsig.setCanonicalizationMethod(Constant.ALG_CANONICALIZATION_URI);
		// The reference's only transform is the decryption transform, and signing happens while
		// the document holds no EncryptedData.
		addReference(xsig, "", Constant.ALG_DECTRANSFORM_URI);
		Element sig = xsig.toElement();
		doc.getDocumentElement().appendChild(sig);
		new Signature().sign(sig, "", rsa.getPrivate(), null);
		// encrypted after signing, with a key that cannot be decrypted
		doc.getDocumentElement().appendChild(doc.importNode(parse("<xenc:EncryptedData Id='e1' xmlns:xenc='"
				+ Constant.NS_XMLENC_NAME + "'><xenc:EncryptedKey><xenc:EncryptionMethod Algorithm='"
				+ Constant.ALG_RSA15_URI + "'/><xenc:CipherData><xenc:CipherValue>AAAA</xenc:CipherValue>"
				+ "</xenc:CipherData></xenc:EncryptedKey></xenc:EncryptedData>").getDocumentElement(), true));
		try {
			// Verification must throw TransformationException rather than return a result.
			new Signature().verify(sig, "", rsa.getPublic());
			fail();
		} catch (TransformationException expected) {
		}
	}

	@Test
	public void verifyWithKeyValueThenChangedContent() throws Exception {
		Element sig = signed(parse(DOC), Constant.ALG_RSAWITHSHA1_URI, rsa.getPrivate());
		// KeyInfo is swapped for a KeyValue holding the public key, so verify(sig, "") can find
		// the key inside the message itself.
		XKeyInfo ki = new XKeyInfo();
		ki.addKeyValue(rsa.getPublic());
		sig.replaceChild(ki.toElement(sig.getOwnerDocument()), XMLUtils.getElementInXMLSigNS(sig, "KeyInfo"));
		sig = reparse(sig);
		assertTrue(new Signature().verify(sig, "").getValidity());
		Element item = (Element) sig.getOwnerDocument().getElementsByTagNameNS("urn:p", "item").item(0);
		// One changed letter in the element covered by #i1.
		item.getFirstChild().setNodeValue("hellp");
		assertFalse(new Signature().verify(sig, "", rsa.getPublic()).getValidity());
	}

	@Test
	public void keyValueAfterX509DataWithoutItsProcessor() throws Exception {
		Element sig = signed(parse(DOC), Constant.ALG_RSAWITHSHA1_URI, rsa.getPrivate());
		XKeyInfo ki = new XKeyInfo();
		ki.addKeyValue(rsa.getPublic());
		Element kie = ki.toElement(sig.getOwnerDocument());
		// An empty X509Data is placed before KeyValue; verification must still reach the key in
		// KeyValue.
		kie.insertBefore(XMLUtils.createElementInSignatureSpace(sig.getOwnerDocument(), "X509Data"), kie.getFirstChild());
		sig.replaceChild(kie, XMLUtils.getElementInXMLSigNS(sig, "KeyInfo"));
		assertTrue(new Signature().verify(reparse(sig), "").getValidity());
	}

	/** Signs xsig's document with RSA through ref: it verifies, and no longer does once the named element's text changes. */
	static void signThenChange(XSignature xsig, XReference ref, String ns, String name) throws Exception {
		xsig.setSignatureMethod(Constant.ALG_RSAWITHSHA1_URI);
		xsig.setCanonicalizationMethod(Constant.ALG_CANONICALIZATION_URI);
		xsig.addReference(ref);
		Element sig = xsig.toElement();
		Document doc = sig.getOwnerDocument();
		doc.getDocumentElement().appendChild(sig);
		new Signature().sign(sig, "", rsa.getPrivate(), null);
		assertTrue(new Signature().verify(sig, "", rsa.getPublic()).getValidity());
		// The named element must lie inside what ref covers, or the second verify would still
		// succeed.
		doc.getElementsByTagNameNS(ns, name).item(0).getFirstChild().setNodeValue("changed");
		assertFalse(new Signature().verify(sig, "", rsa.getPublic()).getValidity());
	}

	@Test
	public void xpathFilterThatOnlySubtracts() throws Exception {
		Document doc = parse(DOC);
		XSignature xsig = new XSignature(doc);
		XReference ref = xsig.createReference();
		ref.setURI("");
		XTransform t = ref.createTransform();
		t.setURI(Constant.ALG_XPATHFILTER2_URI);
		// Subtracting the Signature from the whole document leaves every other node signed, so
		// changing other has to break verification.
		t.addXPathFilter(Constant.ATT_FILTER_SUBTRACT, "//*[local-name()='Signature']");
		ref.addTransform(t);
		signThenChange(xsig, ref, "urn:t", "other");
	}

	@Test
	public void xsltTransformsInAChain() throws Exception {
		Document doc = parse(DOC);
		XSignature xsig = new XSignature(doc);
		XReference ref = xsig.createReference();
		ref.setURI("");
		// The first stylesheet reduces the document to an r element holding item's text, and the
		// second copies its input whole; item is therefore the element whose change must show.
		String xsl = "<xsl:stylesheet version='1.0' xmlns:xsl='" + Constant.NS_XSLT_NSNAME + "'><xsl:template match='/'>";
		// the second stylesheet reads the bytes that the first one gives
		for (String body : new String[] { "<r><xsl:value-of select=\"//*[local-name()='item']\"/></r>", "<xsl:copy-of select='/'/>" }) {
			XTransform t = ref.createTransform();
			t.setURI(Constant.ALG_XSLT_URI);
			t.addParam(doc.importNode(parse(xsl + body + "</xsl:template></xsl:stylesheet>").getDocumentElement(), true));
			ref.addTransform(t);
		}
		signThenChange(xsig, ref, "urn:p", "item");
	}

	@Test
	public void hmacOutputLengthRule() throws Exception {
		// A 16-byte HMAC-SHA1 key.
		SecretKeySpec k = new SecretKeySpec("0123456789abcdef".getBytes(), "HmacSHA1");
		// An output length of 128 bits truncates the HMAC to a 16-byte SignatureValue.
		Element sig = reparse(signed(parse(DOC), Constant.ALG_HMAC_URI, 128, k));
		assertEquals(16, XMLUtils.getBytesFromElement(XMLUtils.getElementInXMLSigNS(sig, "SignatureValue")).length);
		assertTrue(new Signature().verify(sig, "", k).getValidity());
		// A different key must give an invalid result, not an exception.
		assertFalse(new Signature().verify(sig, "", new SecretKeySpec("x".getBytes(), "HmacSHA1")).getValidity());
		try {
			// 40 bits is below the minimum, so signing throws SignatureException.
			signed(parse(DOC), Constant.ALG_HMAC_URI, 40, k);
			fail("an output length below 80 bits is refused");
		} catch (SignatureException expected) {
		}
	}
}
