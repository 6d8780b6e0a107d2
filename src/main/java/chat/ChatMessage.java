/*
 * Value object for one displayed message. Only the sender email, timestamp and text of a six-field
 * record reach it, through ChatMessageFactory.parse. There are no setters, so each instance keeps
 * the values it was built with.
 */
package chat;

/**
 * One chat message: who sent it, when (UTC "yyyy-MM-dd HH:mm:ss") and its text.
 */
public class ChatMessage {

	private String senderEmail;
	private String timestamp;
	private String messageText;

	public ChatMessage(String senderEmail, String timestamp, String messageText) {
		this.senderEmail = senderEmail;
		this.timestamp = timestamp;
		this.messageText = messageText;
	}

	public String getSenderEmail() {
		return senderEmail;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getMessageText() {
		return messageText;
	}

	@Override
	public String toString() {
		return senderEmail + " " + timestamp + " " + messageText;
	}
}
