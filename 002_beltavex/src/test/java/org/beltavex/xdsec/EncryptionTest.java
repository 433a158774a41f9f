/*
 * Tests XML encryption of an element, of element content, of a byte stream and of keys. Each case
 * builds an EncryptedData or EncryptedKey template with an empty CipherValue and lets the core
 * class fill it in. The document is then serialized and parsed again, so decryption works on
 * freshly parsed XML, and decrypted with the same key or the matching private key. The key-wrap
 * test ends with a wrong key-encryption key that must be refused.
 */
package org.beltavex.xdsec;

import static org.junit.Assert.*;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

import org.beltavex.xdsec.core.enc.EncryptedData;
import org.beltavex.xdsec.core.enc.EncryptedKey;
import org.beltavex.xdsec.core.exception.DecryptException;
import org.beltavex.xdsec.syntax.enc.XEncryptedData;
import org.beltavex.xdsec.syntax.enc.XEncryptedKey;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.DOMWriter;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EncryptionTest {
	/**
	 * The card has an attribute, two children and an escaped ampersand, so a decrypted copy shows
	 * whether markup and entities survived.
	 */
	static final String DOC = "<doc xmlns='urn:t'><card type='visa'><num>4111</num><name>A &amp; B</name></card><x/></doc>";

	/**
	 * A new secret key of the given JCE algorithm and size in bits.
	 */
	static Key key(String alg, int size) throws Exception {
		KeyGenerator g = KeyGenerator.getInstance(alg);
		g.init(size);
		return g.generateKey();
	}

	static Element card(Document doc) {
		// The first card element, or null once EncryptedData has replaced it.
		return (Element) doc.getElementsByTagNameNS("urn:t", "card").item(0);
	}

	/** Encrypts the card element (or its content) of a new document; returns the parsed result. */
	static Document encrypt(String alg, Key key, boolean content, boolean withMethod) throws Exception {
		Document doc = SignatureTest.parse(DOC);
		XEncryptedData x = new XEncryptedData();
		// content picks either the card's children or the whole card; with withMethod false the
		// template has no EncryptionMethod, while alg is still passed to encrypt.
		if (withMethod) {
			x.setEncryptionMethod(alg);
		}
		// The empty CipherValue is the element that encrypt fills.
		x.setCipherValue("");
		EncryptedData enc = new EncryptedData();
		enc.setEncData(x.toElement(doc));
		enc.encrypt(card(doc), key, content, true, alg);
		// Parsing the text again makes the result independent of the live DOM that encrypt
		// changed.
		return SignatureTest.parse(DOMWriter.nodeToString(doc));
	}

	static EncryptedData encData(Document doc) {
		EncryptedData enc = new EncryptedData();
		enc.setEncData((Element) doc.getElementsByTagNameNS(Constant.NS_XMLENC_NAME, "EncryptedData").item(0));
		return enc;
	}

	@Test
	public void encryptAndDecryptElementAndContent() throws Exception {
		String card = DOMWriter.nodeToString(card(SignatureTest.parse(DOC)));
		Key aes = key("AES", 128);
		// Element mode with AES-128: the card and its num child are gone, and EncryptedData takes
		// the card's place under doc.
		Document doc = encrypt(Constant.ALG_AES128_URI, aes, false, true);
		assertNull(card(doc));
		assertEquals(0, doc.getElementsByTagNameNS("urn:t", "num").getLength());
		Element ed = (Element) doc.getElementsByTagNameNS(Constant.NS_XMLENC_NAME, "EncryptedData").item(0);
		assertEquals(Constant.ENC_TYPE_ELEMENT, ed.getAttribute("Type"));
		assertEquals("doc", ed.getParentNode().getLocalName());
		// decrypt returns the plaintext, here the card's serialized form, and also puts the card
		// back into the document, as the next line checks.
		assertEquals(card, new String(encData(doc).decrypt(aes, "", true)));
		assertEquals(card, DOMWriter.nodeToString(card(doc)));

		Key des = key("DESede", 168);
		// Content mode with triple DES and no EncryptionMethod: EncryptedData sits inside the
		// card, which keeps its attribute.
		doc = encrypt(Constant.ALG_DES_URI, des, true, false);
		ed = (Element) doc.getElementsByTagNameNS(Constant.NS_XMLENC_NAME, "EncryptedData").item(0);
		assertEquals(Constant.ENC_TYPE_CONTENT, ed.getAttribute("Type"));
		assertSame(card(doc), ed.getParentNode());
		assertEquals(0, doc.getElementsByTagNameNS("urn:t", "num").getLength());
		encData(doc).decrypt(des, "", true);
		assertEquals(0, doc.getElementsByTagNameNS(Constant.NS_XMLENC_NAME, "EncryptedData").getLength());
		assertEquals("visa", card(doc).getAttribute("type"));
		// After decryption the texts of num and name run together, with the ampersand unescaped.
		assertEquals("4111A & B", card(doc).getTextContent().trim());

		// the root element itself
		doc = SignatureTest.parse(DOC);
		// This time the document element itself is encrypted; after decryption its card child must
		// be readable again.
		XEncryptedData x = new XEncryptedData();
		x.setEncryptionMethod(Constant.ALG_AES128_URI);
		x.setCipherValue("");
		EncryptedData enc = new EncryptedData();
		enc.setEncData(x.toElement(doc));
		enc.encrypt(doc.getDocumentElement(), aes, false, true, Constant.ALG_AES128_URI);
		doc = SignatureTest.parse(DOMWriter.nodeToString(doc));
		encData(doc).decrypt(aes, "", true);
		assertEquals("visa", card(doc).getAttribute("type"));
	}

	@Test
	public void encryptAndDecryptAStream() throws Exception {
		// The bytes include CR LF pairs, 0xff, 0xfe and a zero, so any change of line endings or
		// charset in the stream path would show.
		byte[] bytes = { 13, 10, (byte) 0xff, (byte) 0xfe, 0, 13, 10 };
		Document doc = SignatureTest.parse("<doc/>");
		XEncryptedData x = new XEncryptedData();
		x.setEncryptionMethod(Constant.ALG_AES128_URI);
		x.setCipherValue("");
		Element ed = x.toElement(doc);
		doc.getDocumentElement().appendChild(ed);
		EncryptedData enc = new EncryptedData();
		enc.setEncData(ed);
		Key aes = key("AES", 128);
		enc.encrypt(new java.io.ByteArrayInputStream(bytes), aes, Constant.ALG_AES128_URI);
		// The reparsed document decrypts to exactly the original bytes.
		assertArrayEquals(bytes, encData(SignatureTest.parse(DOMWriter.nodeToString(doc))).decrypt(aes, "", false));
	}

	/** Wraps key under kek into a new document; returns the EncryptedKey of the parsed result. */
	static EncryptedKey wrap(String alg, Key kek, Key key) throws Exception {
		Document doc = SignatureTest.parse("<doc/>");
		XEncryptedKey x = new XEncryptedKey();
		// For RSA-OAEP, DigestMethod and OAEPparams children are built in a separate document,
		// imported, and passed as the EncryptionMethod's content.
		if (alg.equals(Constant.ALG_RSAOAEP_URI)) {
			Element params = (Element) doc.importNode(SignatureTest.parse("<p xmlns:xenc='" + Constant.NS_XMLENC_NAME
					+ "'><xenc:DigestMethod Algorithm='" + Constant.ALG_SHA1_URI + "'/><xenc:OAEPparams>cA==</xenc:OAEPparams></p>")
					.getDocumentElement(), true);
			x.setEncryptionMethod(alg, params.getChildNodes());
		} else {
			x.setEncryptionMethod(alg);
		}
		x.setCipherValue("");
		Element ek = x.toElement(doc);
		doc.getDocumentElement().appendChild(ek);
		EncryptedKey enc = new EncryptedKey();
		enc.setEncKey(ek);
		// encrypt returns the wrapped key bytes, which must differ from the raw key.
		assertFalse(Arrays.equals(key.getEncoded(), enc.encrypt(key, kek)));
		EncryptedKey parsed = new EncryptedKey();
		// After reparsing, the EncryptedKey is the only child of doc.
		parsed.setEncKey((Element) SignatureTest.parse(DOMWriter.nodeToString(doc)).getDocumentElement().getFirstChild());
		return parsed;
	}

	@Test
	public void keyTransportAndKeyWrap() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair rsa = g.generateKeyPair();
		Key aes = key("AES", 128), des = key("DESede", 168), kwAes = key("AES", 128), kwDes = key("DESede", 168);
		// Key transport with RSA v1.5 and with OAEP, then symmetric key wrap with AES and triple
		// DES; each must unwrap to the original encoded key.
		assertArrayEquals(aes.getEncoded(), wrap(Constant.ALG_RSA15_URI, rsa.getPublic(), aes).decrypt(rsa.getPrivate(), ""));
		assertArrayEquals(des.getEncoded(), wrap(Constant.ALG_RSAOAEP_URI, rsa.getPublic(), des).decrypt(rsa.getPrivate(), ""));
		assertArrayEquals(aes.getEncoded(), wrap(Constant.ALG_KWAES128_URI, kwAes, aes).decrypt(kwAes, ""));
		assertArrayEquals(des.getEncoded(), wrap(Constant.ALG_KW3DES_URI, kwDes, des).decrypt(kwDes, ""));
		try {
			// A freshly generated AES key as the key-encryption key must fail with
			// DecryptException.
			wrap(Constant.ALG_KWAES128_URI, kwAes, aes).decrypt(key("AES", 128), "");
			fail("the integrity check of AES key wrap refuses another KEK");
		} catch (DecryptException expected) {
		}
	}
}
