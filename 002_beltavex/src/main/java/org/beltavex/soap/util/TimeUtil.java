package org.beltavex.soap.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

	/**
	 * Format the current date in the date format of yyyy-MM-dd'T'HH:mm:ss.S'Z'
	 *
	 */

	public static String getTimeStamp(){
		Date date = new Date();
		return getTimeStamp(date);
	}

	/**
	 * Format a date in the date format of yyyy-MM-dd'T'HH:mm:ss.S'Z'
	 *
	 */
	public static String getTimeStamp(Date date) {
	    // A new formatter is made on each call, because SimpleDateFormat is not safe to share
	    // across threads.
	    SimpleDateFormat formater =
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");

	    // Formatting in GMT keeps the literal 'Z' suffix true.
	    formater.setTimeZone(TimeZone.getTimeZone("GMT"));

	    return formater.format(date);
	}

	/**
	 * Parse time String in the yyyy-MM-dd'T'HH:mm:ss'Z' or
	 * yyyy-MM-dd'T'HH:mm:ss.S'Z' format as GMT; returns null if neither fits
	 */
	public static Date parseTimeStamp(String sTimeStamp) {
			Date result = null;
			try {
			    SimpleDateFormat formater =
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
				formater.setTimeZone(TimeZone.getTimeZone("GMT"));
				result = formater.parse(sTimeStamp);
			} catch(Exception ex) {
				try {
					SimpleDateFormat formater =
						new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
						formater.setTimeZone(TimeZone.getTimeZone("GMT"));
						result = formater.parse(sTimeStamp);
				} catch(Exception ex1) {
				}
			}
			return result;
	}
}
