package com.braneria.sdk.core.mraid;

import org.json.JSONObject;

/**
 * Calendar event read from MRAID JSON. Every field except uid stays null when absent from the
 * input.
 */
public class Event {
	public enum Transparency {
		TRANSPARENT("transparent"),
		OPAQUE("opaque");
		
		final String value;
		
		Transparency( String value ) {
			this.value = value;
		}
		
		public static Transparency fromString(String value) {
			// Matches case-insensitively. Any other string reaches valueOf, which needs an exact
			// constant name and otherwise throws IllegalArgumentException.
			if (value.toLowerCase().equals("transparent")) {
				return TRANSPARENT;
			}
			
			if (value.toLowerCase().equals("opaque")) {
				return OPAQUE;
			}
			
			return valueOf(value);
		}
		
		@Override
		public String toString() {
			return value;
		}
	}
	
	public enum EventStatus {
		PENDING("pending"), 
		TENTATIVE("tentative"), 
		CONFIRMED("confirmed"), 
		CANCELLED("cancelled");
		
		final String value;
		
		EventStatus( String value ) {
			this.value = value;
		}
		
		/**
		 * Same matching as Transparency.fromString, so an unknown status throws
		 * IllegalArgumentException.
		 */
		public static EventStatus fromString( String value ) {
			if (value.toLowerCase().equals("pending")) {
				return PENDING;
			}
			
			if (value.toLowerCase().equals("tentative")) {
				return TENTATIVE;
			}
			
			if (value.toLowerCase().equals("confirmed")) {
				return CONFIRMED;
			}
			
			if (value.toLowerCase().equals("cancelled")) {
				return CANCELLED;
			}
			
			return valueOf(value);
		}
		
		@Override
		public String toString() {
			return value;
		}
	}

	private String description;
	private String location;
	private String summary;
	private String start;
	private String end;
	private String uid;
	private EventStatus status;
	private Transparency transparency;
	private RecurrenceRule recurrence;
	private String reminder;

	public static class EventParser implements JsonParser<Event> {
		/**
		 * Json parser EventParser [{ description: , location: , summary: ,
		 * start: , end: , status: , transparency: , recurrence: , reminder: }]
		 * 
		 * @param json
		 * @return the parsed event
		 * @throws Exception
		 */
		@Override
		public Event parse(JSONObject json) throws Exception {
			Event event = new Event();

			// The uid is the parse time in milliseconds, so two events parsed in the same
			// millisecond share one.
			event.uid = Long.toString(System.currentTimeMillis());
			
			if (json.has("description")) {
				event.description = json.getString("description");
			}

			if (json.has("location")) {
				event.location = json.getString("location");
			}

			if (json.has("start")) {
				event.start = json.getString("start");
			}

			if (json.has("end")) {
				event.end = json.getString("end");
			}

			if (json.has("status")) {
				// An unknown status or transparency string throws here and aborts the whole parse.
				event.status = EventStatus.fromString(json.getString("status"));
			}

			if (json.has("transparency")) {
				event.transparency = Transparency.fromString(json.getString("transparency"));
			}

			if (json.has("recurrence")) {
				// getJSONObject throws if recurrence is not an object. Recurrence errors come back
				// as RecurrenceException.
				JSONObject recurrJSON = json.getJSONObject("recurrence");
				RecurrenceRule.RecurrenceParser p = new RecurrenceRule.RecurrenceParser();
				RecurrenceRule recurrence = p.parse(recurrJSON);
				event.recurrence = recurrence;
			}

			if (json.has("reminder")) {
				event.reminder = json.getString("reminder");
			}

			if (json.has("summary")) {
				event.summary = json.getString("summary");
			}

			return event;
		}
	}

	/**
	 * Getter for description
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Getter for end
	 * 
	 * @return the end
	 */
	public String getEnd() {
		return end;
	}
	
	/**
	 * Getter for uid
	 * 
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * Getter for location
	 * 
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * Getter for recurrence
	 * 
	 * @return the recurrence
	 */
	public RecurrenceRule getRecurrence() {
		return recurrence;
	}

	/**
	 * Getter for reminder
	 * 
	 * @return the reminder
	 */
	public String getReminder() {
		return reminder;
	}

	/**
	 * Getter for start
	 * 
	 * @return the start
	 */
	public String getStart() {
		return start;
	}

	/**
	 * Getter for status
	 * 
	 * @return the status
	 */
	public EventStatus getStatus() {
		return status;
	}

	/**
	 * Getter for summary
	 * 
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}
	
	/**
	 * Getter for transparency
	 * 
	 * @return the transparency
	 */
	public Transparency getTransparency() {
		return transparency;
	}

	/**
	 * Events are built only through EventParser.
	 */
	private Event() {
	}
}
