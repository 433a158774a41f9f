package com.zentenex.smime;

import com.zentenex.provider.jce.ZenteNexProvider;

import java.security.Security;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;

/**
 * A collection of utility methods to make working with the SMIME library easier.
 */
public class SMIMEUtils {
	
	/**
	 * Adds the ZenteNexProvider to the java.security Security.
	 */
	public static void addJCEProvider() {
		// Each call adds another provider instance; Security.addProvider returns -1 without adding
		// if a provider of the same name is already installed.
		Security.addProvider(new ZenteNexProvider());
	}
	
	/**
	 * Adds S/MIME related MIME types to the Java DataHandler mime type to
	 * ContentHandler mapping. 
	 */
	public static void configureMailcap() {
		// The cast assumes the default CommandMap is a MailcapCommandMap; otherwise a
		// ClassCastException is thrown.
		MailcapCommandMap commandMap = (MailcapCommandMap)CommandMap
				.getDefaultCommandMap();
		
		// Both the x- prefixed and the unprefixed content types are mapped, so parts labelled
		// either way reach the same handler.
		commandMap.addMailcap("application/x-pkcs7-mime; ; " +
			"x-java-content-handler=com.zentenex.smime.activation" +
			".EnvelopedBodyPartDataContentHandler");
		
		commandMap.addMailcap("application/pkcs7-mime; ; " +
			"x-java-content-handler=com.zentenex.smime.activation" +
			".EnvelopedBodyPartDataContentHandler");
		
		commandMap.addMailcap("multipart/signed; ; " +
			"x-java-content-handler=com.zentenex.smime.activation" +
			".SignedMultipartDataContentHandler");
		
		commandMap.addMailcap("application/x-pkcs7-signature; ; " +
			"x-java-content-handler=com.zentenex.smime.activation" +
			".SignedBodyPartDataContentHandler");

		commandMap.addMailcap("application/pkcs7-signature; ; " +
			"x-java-content-handler=com.zentenex.smime.activation" +
			".SignedBodyPartDataContentHandler");
	}
	
	/**
	 * Does the same thing as configureMailcap() and addJCEProvider() 
	 */
	public static void configureSMIME() {
		// The mailcap entries are registered before the provider is added.
		configureMailcap();
		addJCEProvider();
	}
}
