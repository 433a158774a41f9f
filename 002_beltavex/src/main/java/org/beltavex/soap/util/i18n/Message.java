/*
 * Forwards message lookups to ActResBundle, packing one to three separate arguments into an array
 * that fills the {0}, {1} and {2} placeholders. An unknown key makes the bundle throw
 * MissingResourceException, which passes through to the caller.
 */
package org.beltavex.soap.util.i18n;

import java.util.MissingResourceException;

/**
 * I18n message helper for internal use.
 */
public class Message 
{
	public static String getMessage(String messageKey)
			throws MissingResourceException 
	{
			return ActResBundle.getString(messageKey);
	}
	
	public static String getMessage(String messageKey, String args[])
			throws MissingResourceException 
	{
			return ActResBundle.getString(messageKey, args);
	}	

	public static String getMessage(String messageKey, String arg1)
			throws MissingResourceException 
	{
		// Array order fixes placeholder order, so key text "{0} missing" with arg1 "x" yields "x
		// missing".
		String args[] = {arg1};		
		return ActResBundle.getString(messageKey, args);
	}
	
	public static String getMessage(String messageKey, String arg1, String arg2)
			throws MissingResourceException 
	{
		String args[] = {arg1, arg2};		
		return ActResBundle.getString(messageKey, args);
	}
	
	public static String getMessage(String messageKey, 
		String arg1, String arg2, String arg3)
			throws MissingResourceException 
	{
		String args[] = {arg1, arg2, arg3};		
		return ActResBundle.getString(messageKey, args);
	}	
}
