/*
 * Parses ISO 8601 date strings into UTC-based Dates. It first guesses the format from the string's
 * length and last character, then hands the string to a matching SimpleDateFormat pattern. Zulu
 * and date-only forms go straight through parseWithPattern. Offset forms are parsed as UTC without
 * the offset and then shifted by parseOffsetMillis. Every failure, including unsupported lengths
 * and null input, reaches the caller of parse as a DateParseException.
 */
package com.braneria.sdk.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Generic date parser that parses a date and time according to ISO 8601. It supports all of the following formats:
 * <ul>
 * <li>YYYY
 * <li>YYYY-MM
 * <li>YYYY-MM-DD
 * <li>YYYY-MM-DDThh:mmZ
 * <li>YYYY-MM-DDThh:mm:ssZ
 * <li>YYYY-MM-DDThh:mm(+- combined hour and minutes)
 * <li>YYYY-MM-DDThh:mm:ss(+- combined hour and minutes)
 * </ul>
 * 
 * A last character "Z" marks the time as Zulu.
 */
public class DateParser {
    private static final long SECONDS_PER_MINUTE = 60;
    private static final long SECONDS_PER_HOUR = 60 * SECONDS_PER_MINUTE;
    /**
     * Accepts hours 00 to 23 and minutes 00 to 59, with no sign; parseWithOffset reads the sign
     * separately.
     */
    private static final String OFFSET_PATTERN = "^(0[0-9]|1[0-9]|2[0-3]):[0-5][0-9]$";
    
    public static class DateParseException extends Exception {
        public DateParseException(String message) {
            super(message);
        }
    }
    
    interface DatePatterns {
        // ISO 8601 date patterns
        String YEAR_PATTERN = "yyyy";
        String YEAR_MONTH_PATTERN = "yyyy-MM";
        String DATE_PATTERN = "yyyy-MM-dd";
        String DATE_TIME_SECONDS_ZULU_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        String DATE_TIME_MINUTES_ZULU_PATTERN = "yyyy-MM-dd'T'HH:mm'Z'";
    }
    
    /**
     * Each constant's length is the exact character count of its example, and detectFormat matches
     * on these counts.
     */
    enum DateFormatType {
        YYYY(4), // 2012
        YYYY_MM(7), // 2012-02
        YYYY_MM_DD(10), // 2012-02-05
        YYYY_MM_DD_T_HH_MM_Z(17), // 2012-02-05T14:08Z
        YYYY_MM_DD_T_HH_MM_SS_Z(20), // 2012-02-05T14:08:43Z
        YYYY_MM_DD_T_HH_MM_PLUS_OR_MINUS(22), // 2012-02-05T14:08+08:00 or 2012-02-05T14:08-08:00
        YYYY_MM_DD_T_HH_MM_SS_PLUS_OR_MINUS(25), // 2012-02-05T14:08:43+08:00 or 2012-02-05T14:08:43-08:00
        /**
         * Only used to compute where the offset starts inside an offset-form string; detectFormat
         * never returns it.
         */
        ZONE(5); // offset such as 08:00
    
        public final int length;
    
        DateFormatType(int length) {
            this.length = length;
        }
    }
    
    /**
     * Detects the format of date and time from the length and last character of the string.
     * In case there may be ambiguity, it will not detect the format properly.
     * 
     * @param value
     *            the string to be detected
     * @return one of the {@link com.braneria.sdk.utils.DateParser.DateFormatType}
     */
    private DateFormatType detectFormat(String value) {
        int len = value.length();
        if (len == DateFormatType.YYYY.length) {
            return DateFormatType.YYYY;
        } else if (len == DateFormatType.YYYY_MM.length) {
            return DateFormatType.YYYY_MM;
        } else if (len == DateFormatType.YYYY_MM_DD.length) {
            return DateFormatType.YYYY_MM_DD;
        } else {
            // Beyond the three date-only lengths, only the last character separates Zulu from
            // offset forms; an empty string throws here because charAt(-1) is out of range.
            char zone = value.charAt(len - 1);
            if (zone == 'Z') {
                if (len == DateFormatType.YYYY_MM_DD_T_HH_MM_SS_Z.length) {
                    return DateFormatType.YYYY_MM_DD_T_HH_MM_SS_Z;
                } else {
                    // Any Z-terminated length other than 20, not just 17, is treated as the
                    // minutes form and left for the formatter to reject.
                    return DateFormatType.YYYY_MM_DD_T_HH_MM_Z;
                }
            } else {
                if (len == DateFormatType.YYYY_MM_DD_T_HH_MM_SS_PLUS_OR_MINUS.length) {
                    return DateFormatType.YYYY_MM_DD_T_HH_MM_SS_PLUS_OR_MINUS;
                } else {
                    // Any other length without a trailing Z lands here, so malformed input fails
                    // later in parseWithOffset rather than here.
                    return DateFormatType.YYYY_MM_DD_T_HH_MM_PLUS_OR_MINUS;
                }
            }
        }
    }
    
    /**
     * Parses dates with either seconds specified or not plus hour and minutes offset relative to UTC
     */
    private Date parseWithOffset(DateFormatType type, String value) throws Exception {
        DateFormat formatter;
        if (type == DateFormatType.YYYY_MM_DD_T_HH_MM_SS_PLUS_OR_MINUS) {
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        } else {
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        }
        // The sign sits just before the five-character hh:mm, so for length 22 this is 22 - 5 - 1
        // = 16, the index of '+' in 2012-02-05T14:08+08:00.
        int offsetIndex = type.length - DateFormatType.ZONE.length - 1;
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = formatter.parse(value.substring(0, offsetIndex));
        
        // A positive offset means local time is ahead of UTC, so it is subtracted and 14:08+08:00
        // becomes 06:08 UTC; any other character at that index, not only '-', adds the offset.
        if (value.charAt(offsetIndex) == '+') {
            return new Date(date.getTime() - parseOffsetMillis(value.substring(++offsetIndex)));    
        } else { 
            return new Date(date.getTime() + parseOffsetMillis(value.substring(++offsetIndex)));
        }
    }
    
    private static int digitValue(char c) {
        return c - '0';
    }
    
    private long parseOffsetMillis(String hhmm) throws DateParseException {
        if (hhmm == null) {
            throw new IllegalArgumentException("hh:mm is null bro");
        }
        
        if (!hhmm.matches(OFFSET_PATTERN)) {
            throw new DateParseException("Failed to parse hour and minutes offset. Is"
                    + " it in the form 'hh:mm'? = " + hhmm);
        }

        try {
            long offset = 0;
            // Worked example: 08:30 gives 8 * 3600 + 30 * 60 = 30600 seconds, returned as 30600000
            // milliseconds.
            offset += SECONDS_PER_HOUR *
                    (digitValue(hhmm.charAt(0)) * 10 + digitValue(hhmm.charAt(1)));
            offset += SECONDS_PER_MINUTE *
                    (digitValue(hhmm.charAt(3)) * 10 + digitValue(hhmm.charAt(4)));
            
            return offset * 1000;
        } catch (Exception e) {
            throw new DateParseException("Failed to parse hour and minutes offset. Is"
                    + " it in the form 'hh:mm'? = " + hhmm + ", exception: " + e.getMessage());
        }
    }
    
    private Date parseWithPattern(String value, String pattern) throws Exception {
        // A new formatter per call means no SimpleDateFormat instance is shared between calls, and
        // pinning it to UTC makes a bare 2012 parse to midnight on 1 January UTC.
        DateFormat formatter = new SimpleDateFormat(pattern); 
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.parse(value);
    }
    
    public Date parse(String value) throws Exception {
        try {
            DateFormatType type = detectFormat(value);
            switch (type) {
                case YYYY:
                    return parseWithPattern(value, DatePatterns.YEAR_PATTERN);
                case YYYY_MM:
                    return parseWithPattern(value, DatePatterns.YEAR_MONTH_PATTERN);
                case YYYY_MM_DD:
                    return parseWithPattern(value, DatePatterns.DATE_PATTERN);
                case YYYY_MM_DD_T_HH_MM_SS_Z:
                    return parseWithPattern(value, DatePatterns.DATE_TIME_SECONDS_ZULU_PATTERN);
                case YYYY_MM_DD_T_HH_MM_Z:
                    return parseWithPattern(value, DatePatterns.DATE_TIME_MINUTES_ZULU_PATTERN);
                case YYYY_MM_DD_T_HH_MM_PLUS_OR_MINUS:
                case YYYY_MM_DD_T_HH_MM_SS_PLUS_OR_MINUS:
                    return parseWithOffset(type, value);
            }
        } catch (Exception e) {
            // Wraps every failure, including the NullPointerException a null value raises in
            // detectFormat, so callers only need to handle one exception type.
            throw new DateParseException("Opps!!! " + e.getMessage());
        }
        // Reached only for ZONE, which detectFormat never returns.
        return null;
    }
}
