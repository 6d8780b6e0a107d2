/*
 * Converts between the six-field '|' record and ChatMessage: buildRecord joins the fields in
 * order, and parse splits a line back. Parse keeps only the sender email, the time and the text.
 */
package chat;

/**
 * Builds and reads the one-line form of a chat message, as the server sends it (one message per
 * line of GetMessagesUTF8) and as the app records its own sent messages:
 * fromEmail|fromNickname|toEmail|toNickname|dateTime|text. The text comes last, so a '|' in it
 * would not break the line (ChatActivity refuses that character anyway).
 */
public class ChatMessageFactory {

	private static final String SEPARATOR = "|";
	private static final int FIELDS = 6;

	public static String buildRecord(String fromEmail, String fromNickname, String toEmail,
			String toNickname, String dateTime, String text) {
		return fromEmail + SEPARATOR + fromNickname + SEPARATOR + toEmail + SEPARATOR
				+ toNickname + SEPARATOR + dateTime + SEPARATOR + text;
	}

	/**
	 * @return the message of one line, or null when the line has fewer than six fields
	 */
	public static ChatMessage parse(String record) {
		if (record == null) {
			return null;
		}
		// A limit of six keeps every '|' after the fifth inside the text, e.g. "a|A|b|B|t|x|y"
		// gives the text "x|y"; with a positive limit, trailing empty fields are kept as empty
		// strings.
		String[] fields = record.split("\\|", FIELDS);
		if (fields.length < FIELDS) {
			return null;
		}
		return new ChatMessage(fields[0], fields[4], fields[5]);
	}
}
