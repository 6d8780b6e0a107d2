/*
 * Sorts chat messages chronologically by comparing their timestamp strings lexically; a null
 * timestamp throws NullPointerException.
 */
package chat;

import java.util.Comparator;

/**
 * Orders messages oldest first by their UTC "yyyy-MM-dd HH:mm:ss" time, which sorts as text.
 */
public class ChatMessageComparator implements Comparator<ChatMessage> {

	@Override
	public int compare(ChatMessage first, ChatMessage second) {
		return first.getTimestamp().compareTo(second.getTimestamp());
	}
}
