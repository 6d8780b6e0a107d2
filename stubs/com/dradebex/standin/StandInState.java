/*
 * STAND-IN game server state (see StandInServer): the accounts, the game configuration it hands
 * out, and named tables other endpoint groups keep their data in. Everything is in memory and
 * starts empty; StandInServer.reset() replaces it.
 */
package com.dradebex.standin;

import com.dradebex.server.PayloadCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public final class StandInState {

    /** An account. Passwords are kept as the MD5 hex the app sends. */
    public static final class User {
        public final int id;
        public String email;
        public String nickname;
        public String passwordMd5;
        public String countryCode = "SE";
        public boolean guest;
        public boolean blocked;
        public boolean eulaAccepted;
        public String deviceToken = "";
        public String appVersion = "";
        public String osVersion = "";
        public String deviceName = "";
        /** Per-user values of other endpoint groups (e.g. "chat_enabled"). */
        public final Map<String, Object> extra = new HashMap<String, Object>();

        User(int id, String email, String nickname, String passwordMd5) {
            this.id = id;
            this.email = email;
            this.nickname = nickname;
            this.passwordMd5 = passwordMd5;
        }
    }

    public static final String GUEST_EMAIL_DOMAIN = "@guest.game-server.example";

    /** The "x|minVersion" reply of AndroidRequiredAppVersion. */
    public String requiredAppVersion = "1.0";
    /** GameConfiguration rows, in order; user rows (blocked, eula_accepted, ...) are added per request. */
    public final Map<String, String> config = new LinkedHashMap<String, String>();
    /** Each becomes an android_banned_version row. */
    public final List<String> bannedVersions = new ArrayList<String>();
    /** Device names that RegGuestUser refuses ("3"). */
    public final List<String> blockedDevices = new ArrayList<String>();
    /** Guest accounts one device token may register before RegGuestUser answers "4". */
    public int guestLimitPerDevice = 3;

    private final List<User> users = new ArrayList<User>();
    private final Map<String, Object> tables = new HashMap<String, Object>();
    private int nextUserId = 1;

    StandInState() {
        config.put("android_server_ip", StandInServer.HOST);
        config.put("allow_http", "0");
        config.put("enable_encryption", "1");
        config.put("android_licence_check", "1");
        config.put("chat_enabled", "1");
        config.put("enable_yahtzee", "1");
        config.put("nick_change_days", "30");
        config.put("previous_opponent_days", String.valueOf(PlayersEndpoints.PREVIOUS_OPPONENT_DAYS));
        config.put("android_premium", "0");
        config.put("android_pairstats", "0");
        config.put("android_removedelay", "0");
        config.put("android_hundredgames", "0");
        String[] levels = {"Beginner", "Amateur", "Skilled", "Expert", "Master", "Champion"};
        for (int i = 1; i <= 6; i++) {
            config.put("l" + i, levels[i - 1]);
            config.put("l" + i + "_low", String.valueOf((i - 1) * 100));
        }
    }

    /** Adds an account with a plain password (stored as MD5 hex, as the app sends it). */
    public User addUser(String email, String nickname, String password) {
        return addUserWithHash(email, nickname, PayloadCodec.md5Hex(password));
    }

    public User addUserWithHash(String email, String nickname, String passwordMd5) {
        User user = new User(nextUserId++, email, nickname, passwordMd5);
        users.add(user);
        return user;
    }

    public List<User> users() {
        return users;
    }

    public User userByEmail(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email == null ? "" : email)) return u;
        return null;
    }

    public User userByNickname(String nickname) {
        for (User u : users) if (u.nickname.equalsIgnoreCase(nickname == null ? "" : nickname)) return u;
        return null;
    }

    public User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    /** The account the request's email (marked field) and password name, or null. */
    public User login(StandInServer.Request request) {
        User user = userByEmail(request.text("email"));
        if (user == null || !user.passwordMd5.equals(request.param("password"))) return null;
        return user;
    }

    /** A named table of another endpoint group, made by factory on first use. */
    @SuppressWarnings("unchecked")
    public <T> T table(String name, Supplier<T> factory) {
        Object table = tables.get(name);
        if (table == null) {
            table = factory.get();
            tables.put(name, table);
        }
        return (T) table;
    }
}
