package com.dradebex.utils;

import android.util.Log;

import com.dradebex.AppConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * These static methods concerning Dates can directly be accessed by other classes.
 */
public class DateUtils {

	private static final String TAG = "DateHandler";
	
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_MINUTE_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String TIME_FORMAT = "HH:mm";
	private static final String UTC_ZONE = "UTC";
	private static final String MINUTES_FORMAT = "%d m";
	private static final String HOURS_FORMAT = "%.1f h";
	private static final CharSequence COMMA = ",";
	private static final CharSequence DOT = ".";
	
	/**
	 * month is zero-based (0 = January), matching Calendar.MONTH. February is always 28 here.
	 * Values outside 0..11 throw ArrayIndexOutOfBoundsException.
	 */
	public static int daysInMonth(int month) {
	    //Jan Feb Mar Apr May Jun Jul Aug Sep Oct Nov Dec
	    int[] days = new int[] {31,28,31,30,31,30,31,31,30,31,30,31};
	    return days[month];
	}
	
	public static int daysInMonthFor(GregorianCalendar gregcal) {
	    int[] days = new int[] {31,28,31,30,31,30,31,31,30,31,30,31};
	    // Uses the calendar's own year, so February becomes 29 in a leap year.
	    days[1] = gregcal.isLeapYear(gregcal.get(GregorianCalendar.YEAR))?29:28;            

	    return days[gregcal.get(GregorianCalendar.MONTH)];
	}
	
	public static String todayDateString() {
		DateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		// Every formatter here is pinned to UTC so results do not depend on the device zone. A new
		// SimpleDateFormat is built per call because instances are not thread-safe.
		sdf.setTimeZone(TimeZone.getTimeZone(UTC_ZONE));
		return sdf.format(utcCalendar().getTime());
	}
	
	public static String nowDateTimeString() {
		DateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone(UTC_ZONE));
		return sdf.format(utcCalendar().getTime());
	}
	
	public static String formatDate(Date date) {
		DateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone(UTC_ZONE));
		return sdf.format(date);
	}
	
	public static Date parseDate(String date) throws ParseException {
		DateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone(UTC_ZONE));
		return sdf.parse(date);
	}
	
	/**
	 * Returns time as a UTC formatted string from Date.
	 * @param date date including both date and time
	 * @return A string of the format "yyyy-MM-dd HH:mm:ss"
	 */
	public static String formatDateTime(Date date) {
		DateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone(UTC_ZONE));
		return sdf.format(date);
	}
	
	public static Date parseDateTime(String date) throws ParseException {
		DateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone(UTC_ZONE));
		return sdf.parse(date);
	}
	
	/**
	 * Converts a UTC date time string to the device's local time zone.
	 * @param original UTC date time of the format "yyyy-MM-dd HH:mm:ss"
	 * @return A string of the format "yyyy-MM-dd HH:mm", or null if parsing fails
	 */
	public static String toLocalMinuteString(String original) {
		String localized = null;
		DateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone(UTC_ZONE));
		Date date;
		try {
			date = sdf.parse(original);
		    // The input is parsed as UTC and formatted in the device zone, dropping seconds. For
		    // example, 12:30:45 UTC on a UTC+2 device gives 14:30.
		    sdf = new SimpleDateFormat(DATE_MINUTE_FORMAT);
		    sdf.setTimeZone(TimeZone.getDefault());
			localized=sdf.format(date);
		} catch (ParseException e) {}
		return localized;
	}
	
	public static String formatTime(Date date) {
		DateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone(UTC_ZONE));
		return sdf.format(date);
	}
		
	/**
	 * Returns elapsed minutes since a UTC date time.
	 * @param original UTC date time of the format "yyyy-MM-dd HH:mm:ss"
	 * @return minutes since then, 0 if negative or not parseable
	 */
	public static int minutesSince(String original) {
		int minutes = 0;
		try {
			Date date = parseDateTime(original);
			// "Now" goes through a string so both sides have whole-second precision.
			Date now = parseDateTime(nowDateTimeString());
			// Integer division truncates, so 119 seconds gives 1 minute. A time in the future
			// returns 0.
			minutes = (int) ((now.getTime()-date.getTime())/(60*1000));
			if (minutes < 0) return 0;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return minutes;
	}
	
	/**
	 * Returns the time elapsed since a UTC date time as readable text,
	 * in minutes below one hour and in hours otherwise.
	 * @param original UTC date time of the format "yyyy-MM-dd HH:mm:ss"
	 * @return formatted elapsed time, or an empty string if not parseable
	 */
	public static String elapsedText(String original) {
		long diff;
		try {
			Date date = parseDateTime(original);        
        	Date now = parseDateTime(nowDateTimeString());
        	diff = now.getTime()-date.getTime();
        } catch (ParseException e) {
        	e.printStackTrace();
        	return "";
        }
        // 3.6E06 is milliseconds per hour. For example, 5,400,000 ms gives 1.5, shown as "1.5 h".
        // Below 60 minutes whole minutes are shown instead, and a future time shows "0 m".
        float hours = diff / 3.6E06F;
        int minutes = (int) (diff/(60*1000));
        if (minutes < 0) minutes = 0;
        if (minutes < 60) {
        	// String.format uses the default locale, which may print a comma decimal separator
        	// such as "1,5 h". The replace keeps output dot-separated.
        	return String.format(MINUTES_FORMAT, minutes).replace(COMMA, DOT);
        }
        return String.format(HOURS_FORMAT, hours).replace(COMMA, DOT);
	}
	
	/**
	 * Calculates the number of days between two dates.
	 * @return The difference expressed as the number of days between dates.
	 */
	public static int daysBetween(Date earlier, Date later) {
		long diff = later.getTime() - earlier.getTime();
		// Partial days are dropped: 47 hours gives 1. If later precedes earlier the result is
		// negative, truncated toward zero.
		int days = (int) (diff / (1000 * 60 * 60 * 24));
		return days;
	}
	
	/**
	 * Returns a calendar set to the current UTC time.
	 */
	public static Calendar utcCalendar() {
		// A fresh calendar per call, holding the moment of that call.
		return new GregorianCalendar(TimeZone.getTimeZone(UTC_ZONE));
	}
	
    public static int todayDayOfMonth() { return utcCalendar().get(Calendar.DAY_OF_MONTH); }
    public static int currentHourUtc() { return utcCalendar().get(Calendar.HOUR_OF_DAY); }
    public static int currentMinuteUtc() { return utcCalendar().get(Calendar.MINUTE); }
    public static int currentMonthUtc() { return utcCalendar().get(Calendar.MONTH); } // Zero-based
	public static int currentYearUtc() { return utcCalendar().get(Calendar.YEAR); }
	
	/**
	 * Reads the current UTC date; the values are not returned to the caller.
	 */
	@SuppressWarnings("unused")
	public static void readDate(int y, int m, int d) {
        Calendar cal = utcCalendar();
        y = cal.get(Calendar.YEAR);
        m = cal.get(Calendar.MONTH);
        d = cal.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Reads the current UTC date and time; the values are not returned to the caller.
	 */
	@SuppressWarnings("unused")
	public static void readDateTime(int y, int m, int d, int h, int min) {
        Calendar cal = utcCalendar();
        y = cal.get(Calendar.YEAR);
        m = cal.get(Calendar.MONTH);
        d = cal.get(Calendar.DAY_OF_MONTH);
        h = cal.get(Calendar.HOUR_OF_DAY);
        min = cal.get(Calendar.MINUTE);
	}    
    
    /**
     * Checks whether the given number of hours has passed since a moment.
     * 
     * @param time The moment in milliseconds; 0 or less counts as elapsed
     * @param hours The number of hours
     * @return true if at least the given hours have passed
     */
    public static boolean hasHoursElapsed(long time, int hours) {
		// time is epoch milliseconds. Zero or negative means "never recorded", so the check
		// passes.
		if (time <= 0) return true;
        Date myDate = new Date(time);
    	Double milli = Double.valueOf(System.currentTimeMillis()-myDate.getTime());
    	Double INI = Double.valueOf(3600*1000);
        // For example, 5,400,000 ms ago gives 1.5 hours: hours = 1 passes and hours = 2 does not.
        // A time in the future gives a negative value and fails.
        Double since = milli/INI;		// How many hours have passed
        if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "hours: "+since+" >= "+hours);
        boolean result = since >= hours;
		return result;
    }

	/**
	 * Check whether given minutes have passed.
	 * @param time The moment in milliseconds; 0 or less counts as passed
	 * @param minutes The number of minutes
	 */
	public static boolean hasMinutesPassedInt(long time, int minutes) {
		if (time <= 0) return true;		    	
        Date myDate = new Date(time);
    	Double milli = Double.valueOf(System.currentTimeMillis()-myDate.getTime());
    	Double INI = Double.valueOf(60000);
        Double since = milli/INI;
        boolean result = since >= minutes;
        if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "Minutes: "+since+" >= "+minutes);
        return result;
    }

	/**
	 * Same test as hasMinutesPassedInt but accepts fractional minutes, e.g. 0.5 means 30 seconds.
	 */
	public static boolean hasMinutesPassed(long time, float minutes) {
		if (time <= 0) return true;		    	
        Date myDate = new Date(time);
    	Double milli = Double.valueOf(System.currentTimeMillis()-myDate.getTime());
    	Double INI = Double.valueOf(60000);
        Double since = milli/INI;
        boolean result = since >= minutes;
        if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "Minutes: "+since+" >= "+minutes);
        return result;
    }

	public static boolean hasSecondsElapsed(long time, int seconds) {
        // Logs the raw argument before the zero guard, so this line also appears for an unset
        // time.
        if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "Seconds: "+time+" >= "+seconds);
		if (time <= 0) return true;		    	
        Date myDate = new Date(time);
    	Double milli = Double.valueOf(System.currentTimeMillis()-myDate.getTime());
    	Double INI = Double.valueOf(1000);
        Double since = milli/INI;
        if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "Seconds: "+since+" >= "+seconds);
        boolean result = since >= seconds;
		return result;
    }

}
