/*
 * STAND-IN game server endpoints of the start and sign-in (see StandInServer): front-end address,
 * required version, game configuration, registration (user and guest), login by e-mail or
 * nickname, UpdateUser, AcceptEULA.
 */
package com.dradebex.standin;

import java.util.HashMap;
import java.util.Map;

public final class AccountEndpoints {

    private AccountEndpoints() {
    }

    public static void register(final StandInServer server) {
        server.register("AndroidFrontEndServerIP", request -> StandInServer.HOST);

        server.register("AndroidRequiredAppVersion", request -> "android|" + server.state().requiredAppVersion);

        // Guests send no email. Rows "key|value" joined by ';'.
        server.register("GameConfiguration", request -> {
            StandInState state = server.state();
            StringBuilder sb = new StringBuilder();
            StandInState.User user = state.userByEmail(request.text("email"));
            // The user's own rows (user.extra "config", e.g. the store's purchases) replace the shared ones.
            @SuppressWarnings("unchecked")
            Map<String, String> own = user != null && user.extra.get("config") != null
                    ? (Map<String, String>) user.extra.get("config") : new HashMap<String, String>();
            for (Map.Entry<String, String> row : state.config.entrySet()) {
                if (!own.containsKey(row.getKey())) append(sb, row.getKey(), row.getValue());
            }
            for (Map.Entry<String, String> row : own.entrySet()) {
                append(sb, row.getKey(), row.getValue());
            }
            for (String version : state.bannedVersions) {
                append(sb, "android_banned_version", version);
            }
            if (user != null) {
                if (!state.config.containsKey("blocked")) append(sb, "blocked", user.blocked ? "1" : "0");
                append(sb, "eula_accepted", user.eulaAccepted ? "1" : "0");
            }
            return sb.toString();
        });

        // "0" registered, "1" e-mail taken, "2" nickname taken.
        server.register("RegUser", request -> {
            StandInState state = server.state();
            String email = request.text("email");
            String nickname = request.text("nickname");
            if (state.userByEmail(email) != null) return "1";
            if (state.userByNickname(nickname) != null) return "2";
            StandInState.User user = state.addUserWithHash(email, nickname, request.param("password"));
            user.countryCode = request.text("countryCode");
            readDevice(request, user);
            return "0";
        });

        // "email|nickname" of a new guest account; "3" device blocked, "4" too many guests.
        server.register("RegGuestUser", request -> {
            StandInState state = server.state();
            if (state.blockedDevices.contains(request.param("deviceName"))) return "3";
            int guests = 0;
            String token = request.param("deviceToken");
            for (StandInState.User u : state.users()) {
                if (u.guest && u.deviceToken.equals(token == null ? "" : token)) guests++;
            }
            if (guests >= state.guestLimitPerDevice) return "4";
            int number = state.users().size() + 1;
            StandInState.User user = state.addUserWithHash("guest" + number + StandInState.GUEST_EMAIL_DOMAIN,
                    "Guest" + number, request.param("password"));
            user.guest = true;
            user.countryCode = request.text("countryCode");
            readDevice(request, user);
            return user.email + "|" + user.nickname;
        });

        // "email|nickname"; "0" wrong login, "2" blocked.
        server.register("LoginWithEmailCheckBlock",
                request -> login(server.state().userByEmail(request.text("email")), request.param("password")));
        server.register("LoginWithNicknameCheckBlock",
                request -> login(server.state().userByNickname(request.text("nickname")), request.param("password")));

        // Stores what was sent; "1" done, "0" wrong login.
        server.register("UpdateUser", request -> {
            StandInState.User user = server.state().login(request);
            if (user == null) return "0";
            if (request.param("countryCode") != null) user.countryCode = request.text("countryCode").toUpperCase();
            if (request.param("newPassword") != null) user.passwordMd5 = request.param("newPassword");
            readDevice(request, user);
            for (String flag : new String[]{"openForRandomGame", "openForRandomMaxiGame", "openForRandomYahtzeeGame"}) {
                if (request.param(flag) != null) user.extra.put(flag, request.param(flag).equals("1"));
            }
            return "1";
        });

        server.register("AcceptEULA", request -> {
            StandInState.User user = server.state().login(request);
            if (user == null) return "0";
            user.eulaAccepted = true;
            return "1";
        });
    }

    private static String login(StandInState.User user, String passwordMd5) {
        if (user == null || !user.passwordMd5.equals(passwordMd5)) return "0";
        if (user.blocked) return "2";
        return user.email + "|" + user.nickname;
    }

    private static void readDevice(StandInServer.Request request, StandInState.User user) {
        if (request.param("deviceToken") != null) user.deviceToken = request.param("deviceToken");
        if (request.param("appVersion") != null) user.appVersion = request.param("appVersion");
        if (request.param("osVersion") != null) user.osVersion = request.param("osVersion");
        if (request.param("deviceName") != null) user.deviceName = request.param("deviceName");
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (sb.length() > 0) sb.append(';');
        sb.append(key).append('|').append(value);
    }
}
