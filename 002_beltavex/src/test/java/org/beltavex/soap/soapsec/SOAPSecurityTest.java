/*
 * Round-trip tests for SOAPSecurity: a sender instance collects tokens, a timestamp, signatures or
 * encryption and turns a plain envelope into a secured message with getSoapSecMessage. A fresh
 * instance then reads that message with getSoapMessage and exposes what it read through getters.
 * One RSA key pair and one self-signed certificate are built once before all tests and serve both
 * signing and encryption, so a receiver given the private key can verify and decrypt whatever a
 * sender made. Tampered or malformed input is expected to throw SOAPException.
 */
package org.beltavex.soap.soapsec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.beltavex.soap.soapsec.securitytoken.SecurityContextToken;
import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.soapsec.securitytoken.UsernameToken;
import org.beltavex.soap.soapsec.securitytoken.X509CertToken;
import org.beltavex.soap.soapsec.securitytoken.keyprocessor.DefaultSecurityKeyProcessor;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class SOAPSecurityTest {

	/**
	 * The envelope has no Header, and its Body holds the single text hello, which the tests search
	 * for to see whether the Body is in clear, decrypted or changed.
	 */
	private static final String ENV = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soapenv:Body><m:echo xmlns:m=\"urn:test\"><m:s>hello</m:s></m:echo></soapenv:Body></soapenv:Envelope>";

	/**
	 * Set only in makeKeys and shared by all tests: the private half signs and decrypts, the
	 * public half encrypts and sits in the certificate.
	 */
	private static KeyPair keys;
	private static X509Certificate cert;

	@BeforeClass
	public static void makeKeys() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		keys = kpg.generateKeyPair();
		// Issuer and subject are the same name, and the certificate is signed with the pair's own
		// private key, so it is self-signed.
		X500Name dn = new X500Name("CN=soapsec test");
		Date now = new Date();
		// Serial number 1, valid from now for 86400000 ms, which is 24 hours.
		cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(dn,
				BigInteger.ONE, now, new Date(now.getTime() + 86400000L), dn, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
	}

	/**
	 * Each call gives a new instance that can check signatures through the default key processor
	 * and decrypt with the private key.
	 */
	private static SOAPSecurity receiver() {
		SOAPSecurity in = new SOAPSecurity();
		in.setSecurityTokenKeyProcessor(new DefaultSecurityKeyProcessor());
		in.setDecKey(keys.getPrivate());
		return in;
	}

	/**
	 * The same token goes in twice: once as a header token carrying the certificate, and once as
	 * the signing token of the Signature, holding the private key.
	 */
	private static void addSignature(SOAPSecurity out) {
		X509CertToken token = new X509CertToken(cert);
		token.setSignKey(keys.getPrivate());
		out.addSecurityToken(token);
		out.addSignature(new Signature(token));
	}

	/**
	 * The public half is used as the encryption key, so receiver(), which holds the private half,
	 * can decrypt.
	 */
	private static void addEncryption(SOAPSecurity out) {
		Encryption enc = new Encryption();
		enc.setEncKeyKey(keys.getPublic());
		out.addEncryption(enc);
	}

	@Test
	public void usernameTokenTextAndDigest() throws Exception {
		// Both tokens use the same password. The check below passes when >secret< appears zero or
		// one times, so it shows that the digest token does not repeat the password in clear.
		SOAPSecurity out = new SOAPSecurity();
		out.addSecurityToken(new UsernameToken("alice", "secret", UsernameToken.TYPE_PW_TEXT));
		out.addSecurityToken(new UsernameToken("bob", "secret", UsernameToken.TYPE_PW_DIGEST));
		String msg = out.getSoapSecMessage(ENV);
		// only the text password is in clear
		assertEquals(msg.indexOf(">secret<"), msg.lastIndexOf(">secret<"));

		// The message is neither signed nor encrypted, so a bare instance without key processor or
		// decryption key can read it.
		SOAPSecurity in = new SOAPSecurity();
		in.getSoapMessage(msg);
		SecurityToken[] tokens = in.getSecurityTokens();
		assertEquals(2, tokens.length);
		// Tokens come back in the order they were added: index 0 is the text token and index 1 the
		// digest token.
		for (int i = 0; i < tokens.length; i++) {
			UsernameToken ut = (UsernameToken) tokens[i];
			assertEquals(i == 0 ? UsernameToken.TYPE_PW_TEXT : UsernameToken.TYPE_PW_DIGEST, ut.getPasswordType());
			// verifyPassword accepts the clear password for both types, so a digest token can be
			// checked on the receiving side.
			assertTrue(ut.verifyPassword("secret"));
			assertFalse(ut.verifyPassword("wrong"));
		}
	}

	@Test
	public void timestampExpires() throws Exception {
		// 60000 ms gives a timestamp still valid on receipt, while -1000 sets expiry one second in
		// the past; isExpired is expected only for the negative period.
		long[] periods = { 60000, -1000 };
		for (int i = 0; i < periods.length; i++) {
			SOAPSecurity out = new SOAPSecurity();
			out.setTimestamp(new Timestamp(periods[i]));
			SOAPSecurity in = new SOAPSecurity();
			in.getSoapMessage(out.getSoapSecMessage(ENV));
			assertEquals(periods[i] < 0, in.getTimestamp().isExpired());
		}
	}

	@Test
	public void signatureVerifiesAndDetectsChange() throws Exception {
		SOAPSecurity out = new SOAPSecurity();
		out.setTimestamp(new Timestamp(60000));
		addSignature(out);
		String msg = out.getSoapSecMessage(ENV);

		SOAPSecurity in = receiver();
		// The returned envelope still holds the Body text after verification.
		assertTrue(in.getSoapMessage(msg).contains("hello"));
		// The certificate read from the message equals the one that was sent.
		assertEquals(cert, ((X509CertToken) in.getSignatures()[0].getSecurityToken()).getX509v3Cert());
		try {
			// One changed letter in the signed Body must make a fresh receiver throw instead of
			// returning.
			receiver().getSoapMessage(msg.replace(">hello<", ">hullo<"));
			fail("changed Body verified");
		} catch (SOAPException expected) {
		}
	}

	@Test
	public void signAndEncryptInBothOrders() throws Exception {
		// Both orders of adding signature and encryption must hide the Body in transit and give
		// back exactly <m:s>hello</m:s>.
		boolean[] signFirst = { true, false };
		for (int i = 0; i < signFirst.length; i++) {
			SOAPSecurity out = new SOAPSecurity();
			if (signFirst[i]) {
				addSignature(out);
				addEncryption(out);
			} else {
				addEncryption(out);
				addSignature(out);
			}
			String msg = out.getSoapSecMessage(ENV);
			assertFalse(msg.contains("hello"));
			assertTrue("signFirst=" + signFirst[i], receiver().getSoapMessage(msg).contains("<m:s>hello</m:s>"));
		}
	}

	@Test
	public void optionalAndMissingParts() throws Exception {
		// no Timestamp is written; reading the message leaves none
		SOAPSecurity out = new SOAPSecurity();
		// Clearing the timestamp explicitly makes sure the sender writes none.
		out.setTimestamp(null);
		SOAPSecurity in = new SOAPSecurity();
		in.getSoapMessage(out.getSoapSecMessage(ENV));
		assertNull(in.getTimestamp());
		// a SecurityContextToken with only its Identifier reads back
		out = new SOAPSecurity();
		// The token is built from its Identifier alone.
		out.addSecurityToken(new SecurityContextToken("ctx-1"));
		in = new SOAPSecurity();
		in.getSoapMessage(out.getSoapSecMessage(ENV));
		assertEquals("ctx-1", ((SecurityContextToken) in.getSecurityTokens()[0]).getIdentifier());
		// the Security header's actor and mustUnderstand are written and read back
		Security security = new Security();
		security.setActor("urn:next");
		security.setMustUnderstand("1");
		Security back = new Security(security.toElement(
				javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()));
		assertEquals("urn:next", back.getActor());
		assertEquals("1", back.getMustUnderstand());
		// a Header with neither Timestamp nor Security passes unchanged
		String bare = ENV.replace("<soapenv:Body>", "<soapenv:Header/><soapenv:Body>");
		assertTrue(new SOAPSecurity().getSoapMessage(bare).contains("<soapenv:Header/>"));
		// a UsernameToken without its Username is refused with a fault code
		String noUser = ENV.replace("<soapenv:Body>", "<soapenv:Header><wsse:Security "
				+ "xmlns:wsse=\"http://schemas.xmlsoap.org/ws/2002/07/secext\"><wsse:UsernameToken/>"
				+ "</wsse:Security></soapenv:Header><soapenv:Body>");
		try {
			// The Security header holds an empty UsernameToken with no Username child.
			new SOAPSecurity().getSoapMessage(noUser);
			fail("UsernameToken without Username read");
		} catch (SOAPException expected) {
			// The client fault code marks the input as malformed on the sender's side.
			assertEquals(Constants.FAULT_CODE_CLIENT, expected.getFaultCode());
		}
	}
}
