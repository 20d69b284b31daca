/*
 * Parses date strings with a US-locale SimpleDateFormat, logging failures instead of throwing.
 */
package android.requisites;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateStringFormatter {
	private static final String TAG = "DateStringFormatter";
	
	/**
	 * Expects the HTTP header style of day name, day, month name, year, time and zone; text that
	 * does not parse gives 0 epoch milliseconds.
	 */
	public static long getTimeMS(String str) {
		long lms;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
			Date date = sdf.parse(str);
			lms = date.getTime();
		} catch(Exception e) { 
			Log.e(TAG, "getTimeMS", e);
			lms = 0;
		}
		return lms;
	}
	
	/**
	 * Returns null on failure; the calendar uses the default time zone and locale.
	 */
	public static Calendar getDateTime(String str, String format) {
		Calendar cal;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
			Date date = sdf.parse(str);
			cal = new GregorianCalendar();
		    cal.setTime(date);
		} catch(Exception e) { 
			Log.e(TAG, "getDateTime", e);
			cal = null;
		}
		return cal;
	}
}
