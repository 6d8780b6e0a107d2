/*
 * STAND-IN game server endpoints of the chat (see StandInServer): SetChatEnabled, ChatEnabled,
 * SendMessageUTF8, GetMessagesUTF8.
 *
 * <h3>Data</h3>
 * <ul>
 * <li>A user's own chat setting: {@code user.extra.get("chat_enabled")}, a Boolean set by
 * SetChatEnabled; absent means off (the app turns chat on only after its chat agreement).</li>
 * <li>Messages, per pair of users: {@code state().table("chat_messages", HashMap::new)}, a
 * {@code Map<String, List<String[]>>}. The key is {@link #pairKey(int, int)}: the two user ids,
 * lower first, as "3:7". Each message is a {@code String[7]}: fromEmail, fromNickname, toEmail,
 * toNickname, dateTime (UTC "yyyy-MM-dd HH:mm:ss"), text, read ("0" until GetMessagesUTF8 hands
 * it to its receiver, then "1").</li>
 * </ul>
 * Unread messages of a user (for AndroidGetMessageCountAndReqAppVersion's
 * {@code MESSAGE|senderEmail|count} lines): the entries whose toEmail is the user's e-mail and
 * whose read is "0", counted per fromEmail; {@link #unreadCounts(StandInState, String)} does it.
 */
package com.dradebex.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChatEndpoints {

    public static final String TABLE = "chat_messages";
    public static final String CHAT_ENABLED = "chat_enabled";

    public static final int FROM_EMAIL = 0;
    public static final int FROM_NICKNAME = 1;
    public static final int TO_EMAIL = 2;
    public static final int TO_NICKNAME = 3;
    public static final int DATE_TIME = 4;
    public static final int TEXT = 5;
    public static final int READ = 6;

    private ChatEndpoints() {
    }

    public static void register(final StandInServer server) {
        // The sender's own setting: enabled "1" or "0". "1" stored, "0" unknown user.
        server.register("SetChatEnabled", request -> {
            StandInState.User user = server.state().userByEmail(request.text("email"));
            if (user == null) return "0";
            user.extra.put(CHAT_ENABLED, "1".equals(request.param("enabled")));
            return "1";
        });

        // Whether the user named by userID (and e-mail) has chat on: "1", else "0".
        server.register("ChatEnabled", request -> {
            StandInState.User user = server.state().userById(request.intParam("userID", -1));
            if (user == null) user = server.state().userByEmail(request.text("email"));
            return user != null && isChatEnabled(user) ? "1" : "0";
        });

        // From the sender (email) to messageToID / messageToEmail. "1" stored; "0" unknown user.
        server.register("SendMessageUTF8", request -> {
            StandInState state = server.state();
            StandInState.User from = state.userByEmail(request.text("email"));
            StandInState.User to = state.userById(request.intParam("messageToID", -1));
            if (to == null) to = state.userByEmail(request.text("messageToEmail"));
            String text = request.text("message");
            if (from == null || to == null || text == null) return "0";
            messages(state, from.id, to.id).add(new String[] {from.email, from.nickname, to.email, to.nickname,
                    GamesEndpoints.now(), text, "0"});
            return "1";
        });

        // The unread messages from messageFrom* to messageTo*, one line each
        // (fromEmail|fromNickname|toEmail|toNickname|dateTime|text), oldest first; they are then
        // read. "" when there are none.
        server.register("GetMessagesUTF8", request -> {
            StandInState state = server.state();
            StandInState.User from = state.userById(request.intParam("messageFromID", -1));
            if (from == null) from = state.userByEmail(request.text("messageFromEmail"));
            StandInState.User to = state.userById(request.intParam("messageToID", -1));
            if (to == null) to = state.userByEmail(request.text("messageToEmail"));
            if (from == null || to == null) return "";
            StringBuilder sb = new StringBuilder();
            for (String[] m : messages(state, from.id, to.id)) {
                if (!m[TO_EMAIL].equals(to.email) || !m[READ].equals("0")) continue;
                if (sb.length() > 0) sb.append('\n');
                sb.append(m[FROM_EMAIL]).append('|').append(m[FROM_NICKNAME]).append('|').append(m[TO_EMAIL])
                        .append('|').append(m[TO_NICKNAME]).append('|').append(m[DATE_TIME]).append('|').append(m[TEXT]);
                m[READ] = "1";
            }
            return sb.toString();
        });
    }

    public static boolean isChatEnabled(StandInState.User user) {
        return Boolean.TRUE.equals(user.extra.get(CHAT_ENABLED));
    }

    public static String pairKey(int userId1, int userId2) {
        return Math.min(userId1, userId2) + ":" + Math.max(userId1, userId2);
    }

    /** The messages of a pair of users, made empty on first use. */
    public static List<String[]> messages(StandInState state, int userId1, int userId2) {
        Map<String, List<String[]>> table = state.table(TABLE, HashMap::new);
        List<String[]> list = table.get(pairKey(userId1, userId2));
        if (list == null) {
            list = new ArrayList<String[]>();
            table.put(pairKey(userId1, userId2), list);
        }
        return list;
    }

    /** Sender e-mail -> number of unread messages to toEmail, in the order first sent. */
    public static Map<String, Integer> unreadCounts(StandInState state, String toEmail) {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        Map<String, List<String[]>> table = state.table(TABLE, HashMap::new);
        for (List<String[]> list : table.values()) {
            for (String[] m : list) {
                if (!m[TO_EMAIL].equalsIgnoreCase(toEmail) || !m[READ].equals("0")) continue;
                Integer n = counts.get(m[FROM_EMAIL]);
                counts.put(m[FROM_EMAIL], n == null ? 1 : n + 1);
            }
        }
        return counts;
    }
}
