/*
 * Looks up texts in the "ActResourceFile" bundle, which is loaded once when the class initializes,
 * and re-decodes each value; the second method also fills in placeholders.
 */
package org.beltavex.soap.util.i18n;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * I18n texts bundle for ACT Soap.
 */
public class ActResBundle 
{
	static ResourceBundle myResources =	ResourceBundle.getBundle("ActResourceFile");

	public static String getString(String key) 
	{
		try 
		{
			// The value's characters are turned back into ISO-8859-1 bytes and decoded with the
			// platform default charset, and null is returned if that encoding fails.
			String rs = new String(myResources.getString(key).getBytes("ISO8859-1"));
			return rs;
		}
		catch(UnsupportedEncodingException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	public static String getString(String key, String args[]) 
	{
		try 
		{
			String rs = new String(myResources.getString(key).getBytes("ISO8859-1"));
			return MessageFormat.format(rs, args);
		}
		catch(UnsupportedEncodingException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}	
}
