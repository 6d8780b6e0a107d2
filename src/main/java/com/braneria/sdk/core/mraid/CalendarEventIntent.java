/*
 * Turns a parsed Event into an Android ACTION_EDIT intent that opens a calendar editor with the
 * event's fields already filled in. EventIntentBuilder parses the event's date strings with
 * DateParser and copies each non-null field into an intent extra. When the event has a
 * RecurrenceRule, the builder renders it as an RFC 5545 RRULE string through Rfc5545Rule, and the
 * formatter classes turn its int arrays into comma lists. Any failure while building comes out as
 * CalendarParamsException.
 */
package com.braneria.sdk.core.mraid;

import android.content.Intent;
import android.provider.CalendarContract.Events;

import com.braneria.sdk.core.Logger2;
import com.braneria.sdk.utils.DateParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarEventIntent extends Intent {
	public static class CalendarParamsException extends Exception {
		public CalendarParamsException(String message) {
			// Every message gets this fixed prefix ahead of the cause's text.
			super("Calendar params is invalid because " + message);
		}
	}

	/**
	 * Extra names read by the calendar editor; buildIntent takes its extra keys from here, except
	 * the summary, which uses a literal key.
	 */
	interface EventColumns {
		String CALENDAR_ID_KEY = "calendar_id";
		String TITLE_KEY = "title";
		String DESCRIPTION_KEY = "description";
		String EVENT_LOCATION_KEY = "eventLocation";
		String ALL_DAY_KEY = "allDay";
		String BEGIN_TIME_KEY = "beginTime";
		String END_TIME_KEY = "endTime";
		String ALLOWED_REMINDERS_KEY = "allowedReminders";

		String RRULE_KEY = "rrule";
		String RDATE_KEY = "rdate";
		String EVENT_STATUS_KEY = "eventStatus";
		String TRANSPARENCY_KEY = "transparency";
		String EXDATE_KEY = "exdate";
	}

	public static interface WeekdayNames {
		/**
		 * Index 0 is SU and index 6 is SA, which matches the 0..6 range that DaysInWeekValidator
		 * enforces.
		 */
		public static String WEEKDAYS[] = { "SU", "MO", "TU", "WE", "TH", "FR",
				"SA" };

		public String format(int weekdayIndex);
	}

	public static class EventIntentBuilder {
		private DateParser dateParser;

		public EventIntentBuilder() {
			dateParser = new DateParser();
		}

		/**
		 * Walks the array from last to first, so the output is reversed: {1,3} with
		 * WeekdayFormatter gives "WE,MO". An empty array makes deleteCharAt throw
		 * StringIndexOutOfBoundsException, which buildRrule wraps.
		 */
		public static String formatList(int[] array, WeekdayNames formatter) {
			StringBuilder paddedstr = new StringBuilder();

			for (int i = array.length - 1; i >= 0; --i) {
				paddedstr.append(",");
				paddedstr.append(formatter.format(array[i]));
			}

			// Each element was written with a leading comma, so only the first character has to be
			// dropped.
			paddedstr.deleteCharAt(0);

			return paddedstr.toString();
		}

		/**
		 * Builds the rule as FREQ, then INTERVAL, then an optional UNTIL, then the BY part that
		 * fits the frequency. For example, weekly with interval 2 and daysInWeek {1} gives
		 * "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO". A null frequency fails in toString, and that failure
		 * is wrapped too.
		 */
		public String buildRrule(RecurrenceRule recurrence) throws Exception {
			RfcRule rrule = new Rfc5545Rule();

			try {
				RecurrenceRule.Frequency freq = recurrence.getFrequency();
				// Frequency.toString gives the lowercase value, so it is uppercased here. FREQ is
				// put first so that it leads the output.
				rrule.put(Rfc5545Rule.RuleKeys.FREQ_KEY, freq.toString()
						.toUpperCase());
				rrule.put(Rfc5545Rule.RuleKeys.INTERVAL_KEY,
						String.valueOf(recurrence.getInterval()));

				// The expiry string goes through DateParser and comes out in UTC basic form.
				if (recurrence.getExpires() != null) {
					rrule.put(
							Rfc5545Rule.RuleKeys.UNTIL_KEY,
							toRfc5545Date(dateParser.parse(recurrence.getExpires())));
				}

				switch (freq) {
				case WEEKLY:
					if (recurrence.getDaysInWeek() != null) {
						rrule.put(Rfc5545Rule.RuleKeys.BYDAY_KEY, formatList(
								recurrence.getDaysInWeek(),
								new WeekdayFormatter()));
					}
					break;
				case MONTHLY:
					if (recurrence.getDaysInMonth() != null) {
						rrule.put(Rfc5545Rule.RuleKeys.BYMONTHDAY_KEY,
								formatList(recurrence.getDaysInMonth(),
										new MonthDayFormatter()));
					}

					// weeksInMonth is parsed and validated, but only a log line records it.
					if (recurrence.getWeeksInMonth() != null) {
						logUnsupported("weeksInMonth");
					}

					break;
				case YEARLY:
					if (recurrence.getMonthsInYear() != null) {
						rrule.put(Rfc5545Rule.RuleKeys.BYMONTH_KEY,
								formatList(recurrence.getMonthsInYear(),
										new MonthFormatter()));
					}
					if (recurrence.getDaysInYear() != null) {
						rrule.put(Rfc5545Rule.RuleKeys.BYYEARDAY_KEY,
								formatList(recurrence.getDaysInYear(),
										new YearDayFormatter()));
					}
					break;
				// A daily rule needs no BY part; FREQ and INTERVAL are enough.
				case DAILY:
					// Daily is default, nothing to do
				}
			} catch (Exception e) {
				throw new CalendarParamsException(e.getMessage());
			}

			return rrule.toRuleString();
		}

		/**
		 * The event item MIME type together with ACTION_EDIT targets the calendar's edit screen.
		 * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a Context that is not an
		 * Activity.
		 */
		public Intent buildIntent(Event event) throws Exception {

			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				// The event's description fills the title extra, while its summary later fills
				// "description".
				if (event.getDescription() != null) {
					intent.putExtra(EventColumns.TITLE_KEY,
							event.getDescription());
				}

				if (event.getStart() != null) {
					// The start time is sent as epoch milliseconds taken from the parsed Date.
					intent.putExtra(EventColumns.BEGIN_TIME_KEY, dateParser.parse(event.getStart()).getTime());
				}

				if (event.getEnd() != null) {
					intent.putExtra(EventColumns.END_TIME_KEY, dateParser.parse(event.getEnd()).getTime());
				} else {
					// With no end time the event is marked all-day instead.
					intent.putExtra(EventColumns.ALL_DAY_KEY, true);
				}

				if (event.getLocation() != null) {
					intent.putExtra(EventColumns.EVENT_LOCATION_KEY,
							event.getLocation());
				}

				if (event.getStatus() != null) {
					intent.putExtra(EventColumns.EVENT_STATUS_KEY,
							toCalendarStatus(event.getStatus()));
				}

				Event.Transparency trans = event.getTransparency();
				if (trans != null) {
					// TRANSPARENT maps to 1 and OPAQUE to 0.
					if (event.getTransparency() == Event.Transparency.TRANSPARENT) {
						intent.putExtra(
								EventColumns.TRANSPARENCY_KEY,
								1);
					} else {
						intent.putExtra(
								EventColumns.TRANSPARENCY_KEY,
								0);
					}
				}

				if (event.getSummary() != null) {
					intent.putExtra("description", event.getSummary());
				}

				// A reminder is never put on the intent; it is only logged.
				if (event.getReminder() != null) {
					logUnsupported("reminder");
				}

				if (event.getRecurrence() != null) {
					RecurrenceRule recurrence = event.getRecurrence();
					String rrule = buildRrule(recurrence);
					
					Logger2.errorForScript("MRAID-2.0: rrule: " + rrule);
					
					// The rule is attached only when it is non-empty.
					if (rrule != null && !rrule.isEmpty()) {
						intent.putExtra(EventColumns.RRULE_KEY, rrule);
					}

					if (recurrence.getExceptionDates() != null) {
						String[] exceptionDates = recurrence
								.getExceptionDates();
						// All dates go into one extra, as a comma-separated list.
						StringBuilder exdates = new StringBuilder();
						for (String exception : exceptionDates) {
							// A comma is added only between entries, so there is no stray
							// separator, and an empty array gives "".
							if (exdates.length() > 0) {
								exdates.append(',');
							}
							exdates.append(toRfc5545Date(dateParser.parse(exception)));
						}
						intent.putExtra(EventColumns.EXDATE_KEY,
								exdates.toString());
					}
				}
			} catch (Exception e) {
				// Parse failures and buildRrule's own CalendarParamsException are wrapped again
				// here, so a nested message carries the prefix twice.
				throw new CalendarParamsException(e.getMessage());
			}

			return intent;
		}

		/**
		 * Only CANCELLED and TENTATIVE get their own status; PENDING and CONFIRMED both map to
		 * STATUS_CONFIRMED.
		 */
		private int toCalendarStatus(Event.EventStatus status) {
			switch (status) {
			case CANCELLED:
				return Events.STATUS_CANCELED;
			case TENTATIVE:
				return Events.STATUS_TENTATIVE;
			default:
				return Events.STATUS_CONFIRMED;
			}
		}
		
		/**
		 * RFC 5545 UTC date-time, e.g. "20121231T235900Z".
		 */
		private static String toRfc5545Date(Date date) {
			// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
			// Locale.US keeps the digits ASCII, and the UTC zone makes the literal Z true.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.format(date);
		}

		private void logUnsupported(String fieldName) {
			Logger2.errorForScript("Column'" + fieldName + "' is currently unsupported in Android Calendar event." 
					+ "For more detail, see http://developer.android.com/reference/android/provider/CalendarContract.EventsColumns.html");
		}
	}

	public static class MonthDayFormatter implements WeekdayNames {
		@Override
		public String format(int monthday) {
			// Positive days pass through unchanged; zero and negatives are shifted down by one, so
			// 0 gives "-1" and -30 gives "-31".
			if (monthday > 0) {
				return Integer.toString(monthday);
			} else {
				return Integer.toString(monthday - 1);
			}
		}
	}

	public static class WeekdayFormatter implements WeekdayNames {
		@Override
		public String format(int weekday) {
			// Indexes WEEKDAYS directly; a value outside 0..6 throws
			// ArrayIndexOutOfBoundsException.
			return WEEKDAYS[weekday];
		}
	}

	public static class YearDayFormatter implements WeekdayNames {
		@Override
		public String format(int monthday) {
			// Same shift as month days, so the validated range -364..0 comes out as -365..-1.
			if (monthday > 0) {
				return Integer.toString(monthday);
			} else {
				return Integer.toString(monthday - 1);
			}
		}
	}

	public static class MonthFormatter implements WeekdayNames {
		@Override
		public String format(int month) {
			return Integer.toString(month);
		}
	}

	/**
	 * Never instantiated; only the nested types are used.
	 */
	private CalendarEventIntent() {
	}
}
