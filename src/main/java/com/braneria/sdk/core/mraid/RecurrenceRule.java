/*
 * Parses a JSON recurrence object into a read-only RecurrenceRule that CalendarEventIntent turns
 * into an RRULE. RecurrenceParser defaults the interval to 1 and reads expires and exceptionDates
 * as raw strings. It then reads only the BY arrays that match the frequency and checks each value
 * against a RangeValidator subclass. Every error raised inside parse is rethrown as
 * RecurrenceException.
 */
package com.braneria.sdk.core.mraid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recurrence rule.
 */
public class RecurrenceRule {
	public static class RecurrenceException extends Exception {
		public RecurrenceException(String message) {
			// Adds a fixed prefix to each message.
			super("Calendar Recurrence Rule is invalid because " + message);
		}
	}

	/**
	 * RecurrenceRule fields keys
	 * 
	 */
	interface RecurrenceKeys {
		/**
		 * JSON field names expected in the recurrence object.
		 */
		final static String INTERVAL_KEY = "interval";
		final static String EXPIRES_KEY = "expires";
		final static String EXCEPTION_DATES_KEY = "exceptionDates";
		final static String FREQUENCY_KEY = "frequency";
		final static String DAYS_IN_WEEK_KEY = "daysInWeek";
		final static String DAYS_IN_MONTH_KEY = "daysInMonth";
		final static String DAYS_IN_YEAR_KEY = "daysInYear";
		final static String WEEKS_IN_MONTH_KEY = "weeksInMonth";
		final static String MONTHS_IN_YEAR_KEY = "monthsInYear";
	}

	public static class RecurrenceParser implements JsonParser<RecurrenceRule> {
		@Override
		public RecurrenceRule parse(JSONObject json) throws Exception {
			// Fields left unset stay null; interval is the only one given a default.
			RecurrenceRule recurrence = new RecurrenceRule();
			try {
				recurrence.interval = 1;
				if (json.has(RecurrenceKeys.INTERVAL_KEY)) {
					recurrence.interval = json.getInt(RecurrenceKeys.INTERVAL_KEY);
					// Zero or negative intervals are rejected; the exception is wrapped again at
					// the catch below, so the prefix appears twice.
					if (recurrence.interval < 1) {
						throw new RecurrenceException("Calendar recurrence rule interval must be a position integer (>= 1)");
					}
				}

				if (json.has(RecurrenceKeys.EXPIRES_KEY)) {
					recurrence.expires = json.getString(RecurrenceKeys.EXPIRES_KEY);
				}

				if (json.has("exceptionDates")) {
					recurrence.exceptionDates = getStringArray(json,
							RecurrenceKeys.EXCEPTION_DATES_KEY);
				}

				// Without a frequency no BY array is read, and the null frequency later makes
				// buildRrule fail.
				if (json.has(RecurrenceKeys.FREQUENCY_KEY)) {
					// An unknown frequency string throws IllegalArgumentException, which becomes a
					// RecurrenceException.
					recurrence.frequency = Frequency.fromString(json
							.getString(RecurrenceKeys.FREQUENCY_KEY));

					// Arrays that do not belong to the frequency are ignored, so daysInMonth on a
					// weekly rule is never read.
					if (recurrence.frequency == Frequency.WEEKLY) {
						if (json.has(RecurrenceKeys.DAYS_IN_WEEK_KEY)) {
							recurrence.daysInWeek = getIntArray(json,
									RecurrenceKeys.DAYS_IN_WEEK_KEY);
							validate(recurrence.daysInWeek,
									new DaysInWeekValidator());
						}
					} else if (recurrence.frequency == Frequency.MONTHLY) {
						if (json.has(RecurrenceKeys.DAYS_IN_MONTH_KEY)) {
							recurrence.daysInMonth = getIntArray(json,
									RecurrenceKeys.DAYS_IN_MONTH_KEY);
							validate(recurrence.daysInMonth,
									new DaysInMonthValidator());
						}

						if (json.has(RecurrenceKeys.WEEKS_IN_MONTH_KEY)) {
							recurrence.weeksInMonth = getIntArray(json,
									RecurrenceKeys.WEEKS_IN_MONTH_KEY);
							validate(recurrence.weeksInMonth,
									new WeeksInMonthValidator());
						}
					} else if (recurrence.frequency == Frequency.YEARLY) {
						if (json.has(RecurrenceKeys.DAYS_IN_YEAR_KEY)) {
							recurrence.daysInYear = getIntArray(json,
									RecurrenceKeys.DAYS_IN_YEAR_KEY);
							validate(recurrence.daysInYear,
									new DaysInYearValidator());
						}

						if (json.has(RecurrenceKeys.MONTHS_IN_YEAR_KEY)) {
							recurrence.monthsInYear = getIntArray(json,
									RecurrenceKeys.MONTHS_IN_YEAR_KEY);
							validate(recurrence.monthsInYear,
									new MonthsInYearValidator());
						}
					}
				}
			} catch (Exception e) {
				// JSON type errors, validator errors and enum lookup failures all leave as
				// RecurrenceException carrying the original message.
				throw new RecurrenceException(e.getMessage());
			}

			return recurrence;
		}
	}

	/**
	 * toString returns the lowercase value; buildRrule uppercases it for FREQ.
	 */
	public enum Frequency {
		DAILY("daily"), WEEKLY("weekly"), MONTHLY("monthly"), YEARLY("yearly");

		final String value;

		Frequency( String value ) {
			this.value = value;
		}

		public static Frequency fromString(String value) {
			// The comparison ignores case. Any constant name lowercases to its value and matches
			// here, so reaching valueOf means nothing matched, and it throws
			// IllegalArgumentException.
			if (value.toLowerCase().equals("daily")) {
				return DAILY;
			}

			if (value.toLowerCase().equals("weekly")) {
				return WEEKLY;
			}

			if (value.toLowerCase().equals("monthly")) {
				return MONTHLY;
			}

			if (value.toLowerCase().equals("yearly")) {
				return YEARLY;
			}

			return valueOf(value);
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * Inclusive limits per field; non-positive month and year days count back from the end, as
	 * MonthDayFormatter and YearDayFormatter render them.
	 */
	static abstract class RangeValidator {
		final static int DAYS_IN_WEEK_MIN = 0;
		final static int DAYS_IN_WEEK_MAX = 6;

		final static int DAYS_IN_MONTH_MIN = -30;
		final static int DAYS_IN_MONTH_MAX = 31;

		final static int DAYS_IN_YEAR_MIN = -364;
		final static int DAYS_IN_YEAR_MAX = 365;

		final static int WEEKS_IN_MONTH_MIN = -3;
		final static int WEEKS_IN_MONTH_MAX = 4;

		final static int MONTHS_IN_YEAR_MIN = 1;
		final static int MONTHS_IN_YEAR_MAX = 12;

		public abstract void validate(int value) throws RecurrenceException;

		public void checkRange(int value, String fieldname, int min, int max)
				throws RecurrenceException {
			// Both limits are inclusive: monthsInYear 13 gives "13 is invalid. monthsInYear must
			// be between [1,12]".
			if (value < min || value > max) {
				throw new RecurrenceException(value + " is invalid. "
						+ fieldname + " must be between [" + min + "," + max
						+ "]");
			}
		}
	}

	public static class MonthsInYearValidator extends RangeValidator {
		@Override
		public void validate(int value) throws RecurrenceException {
			checkRange(value, "monthsInYear", MONTHS_IN_YEAR_MIN,
					MONTHS_IN_YEAR_MAX);
		}
	}

	public static class WeeksInMonthValidator extends RangeValidator {
		@Override
		public void validate(int value) throws RecurrenceException {
			checkRange(value, "weeksInMonth", WEEKS_IN_MONTH_MIN,
					WEEKS_IN_MONTH_MAX);
		}
	}

	public static class DaysInYearValidator extends RangeValidator {
		@Override
		public void validate(int value) throws RecurrenceException {
			checkRange(value, "daysInYear", DAYS_IN_YEAR_MIN, DAYS_IN_YEAR_MAX);
		}
	}

	public static class DaysInMonthValidator extends RangeValidator {
		@Override
		public void validate(int value) throws RecurrenceException {
			checkRange(value, "daysInMonth", DAYS_IN_MONTH_MIN,
					DAYS_IN_MONTH_MAX);
		}
	}

	public static class DaysInWeekValidator extends RangeValidator {
		@Override
		public void validate(int value) throws RecurrenceException {
			checkRange(value, "daysInWeek", DAYS_IN_WEEK_MIN, DAYS_IN_WEEK_MAX);
		}
	}

	private static int[] getIntArray(JSONObject data, String fieldName)
			throws JSONException {
		// Throws JSONException if the key is missing or not an array, or if an element is not an
		// int. Index i is copied to index i, so the order is kept despite the reverse loop.
		JSONArray jsonArray = data.getJSONArray(fieldName);
		int len = jsonArray.length();
		int[] values = new int[len];

		for (int i = len - 1; i >= 0; --i) {
			values[i] = jsonArray.getInt(i);
		}

		return values;
	}

	private static String[] getStringArray(JSONObject data, String fieldName)
			throws JSONException {
		JSONArray jsonArray = data.getJSONArray(fieldName);
		int len = jsonArray.length();
		String[] values = new String[len];

		// The same rules as getIntArray, applied to string elements.
		for (int i = len - 1; i >= 0; --i) {
			values[i] = jsonArray.getString(i);
		}

		return values;
	}

	private static void validate(int[] array, RangeValidator validator)
			throws RecurrenceException {
		// Checks from last to first and stops at the first out-of-range value, so among several
		// bad values the last one is reported.
		for (int i = array.length - 1; i >= 0; --i) {
			validator.validate(array[i]);
		}
	}

	/**
	 * Set only by RecurrenceParser; the array fields stay null when absent or when they do not
	 * match the frequency.
	 */
	private Frequency frequency;
	private int interval;

	private int[] daysInMonth;
	private int[] daysInYear;
	private int[] daysInWeek;
	private int[] weeksInMonth;
	private int[] monthsInYear;

	private String[] exceptionDates;
	private String expires;

	/**
	 * Instances come only from RecurrenceParser.
	 */
	private RecurrenceRule() {

	}

	/**
	 * Getter for daysInMonth
	 * 
	 * @return the daysInMonth
	 */
	public int[] getDaysInMonth() {
		// This getter and the other array getters hand back the stored array itself, so edits by
		// the caller change this rule.
		return daysInMonth;
	}

	/**
	 * Getter for daysInWeek
	 * 
	 * @return the daysInWeek
	 */
	public int[] getDaysInWeek() {
		return daysInWeek;
	}

	/**
	 * Getter for daysInYear
	 * 
	 * @return the daysInYear
	 */
	public int[] getDaysInYear() {
		return daysInYear;
	}

	/**
	 * Getter for exceptionDates
	 * 
	 * @return the exceptionDates
	 */
	public String[] getExceptionDates() {
		return exceptionDates;
	}
	
	/**
	 * Getter for expires
	 * 
	 * @return the expires
	 */
	public String getExpires() {
		return expires;
	}

	/**
	 * Getter for frequency
	 * 
	 * @return the frequency
	 */
	public Frequency getFrequency() {
		return frequency;
	}

	/**
	 * Getter for interval
	 * 
	 * @return the interval
	 */
	public int getInterval() {
		return interval;
	}

	/**
	 * Getter for monthsInYear
	 * 
	 * @return the monthsInYear
	 */
	public int[] getMonthsInYear() {
		return monthsInYear;
	}

	/**
	 * Getter for weeksInMonth
	 * 
	 * @return the weeksInMonth
	 */
	public int[] getWeeksInMonth() {
		return weeksInMonth;
	}
}
