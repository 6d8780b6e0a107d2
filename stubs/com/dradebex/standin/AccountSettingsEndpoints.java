/*
 * STAND-IN game server endpoints of the settings and account screens (see StandInServer), beyond
 * AccountEndpoints (UpdateUser: new password, device token) and ChatEndpoints (SetChatEnabled):
 * UpdateNick, SetSecondaryEmail, SetAccountPicture, RemoveAccountPicture, GetAllActiveGamesCount,
 * RemoveAccount, ConvertGuestUser. Each one first checks the e-mail and password sent
 * (state().login); a wrong login answers "0", which the app shows as an error.
 * <p>
 * Data: the second e-mail address is {@code user.extra.get("secondary_email")}; pictures are
 * SignInEndpoints' table {@link SignInEndpoints#PICTURES} (user id -> image bytes), which
 * GetAccountPicture hands out; active games are counted in GamesEndpoints' game table.
 */
package com.dradebex.standin;

import java.util.HashMap;
import java.util.Map;

public final class AccountSettingsEndpoints {

    public static final String SECONDARY_EMAIL = "secondary_email";

    private AccountSettingsEndpoints() {
    }

    public static void register(final StandInServer server) {
        // "2" another account has the nickname; "1" changed.
        server.register("UpdateNick", request -> {
            StandInState.User user = server.state().login(request);
            if (user == null) return "0";
            String nickname = request.text("nickname");
            StandInState.User holder = server.state().userByNickname(nickname);
            if (holder != null && holder != user) return "2";
            user.nickname = nickname;
            return "1";
        });

        // "2" the address is another account's (first or second) e-mail; "1" stored.
        server.register("SetSecondaryEmail", request -> {
            StandInState.User user = server.state().login(request);
            if (user == null) return "0";
            String address = request.text("secondaryEmail");
            for (StandInState.User other : server.state().users()) {
                if (other == user) continue;
                if (other.email.equalsIgnoreCase(address) || address.equalsIgnoreCase((String) other.extra.get(SECONDARY_EMAIL))) {
                    return "2";
                }
            }
            user.extra.put(SECONDARY_EMAIL, address);
            return "1";
        });

        // Multipart: text parts edpv, email (encoded), password; the file part "imageFile" holds
        // the picture. "1" stored.
        server.register("SetAccountPicture", request -> {
            StandInState.User user = server.state().login(request);
            if (user == null) return "0";
            byte[] image = request.part("imageFile");
            if (image == null || image.length == 0) return "-1";
            pictures(server.state()).put(user.id, image);
            return "1";
        });

        // "1" the picture is gone (also when there was none).
        server.register("RemoveAccountPicture", request -> {
            StandInState.User user = server.state().login(request);
            if (user == null) return "0";
            pictures(server.state()).remove(user.id);
            return "1";
        });

        // "yw|n;rw|n;bw|n;ww|n": n = the user's games in progress here (yw); the other apps of the
        // server (rw, bw, ww) have none in this stand-in.
        server.register("GetAllActiveGamesCount", request -> {
            StandInState.User user = server.state().login(request);
            if (user == null) return "0";
            int active = 0;
            for (GamesEndpoints.Game game : GamesEndpoints.games(server.state())) {
                if (game.status == GamesEndpoints.ACTIVE && (game.player1 == user.id || game.player2 == user.id)) {
                    active++;
                }
            }
            return "yw|" + active + ";rw|0;bw|0;ww|0";
        });

        // "1" the account, its picture, friends and blocks are gone.
        server.register("RemoveAccount", request -> {
            StandInState state = server.state();
            StandInState.User user = state.login(request);
            if (user == null) return "0";
            state.users().remove(user);
            pictures(state).remove(user.id);
            GamesEndpoints.friends(state).remove(user.id);
            GamesEndpoints.blocks(state).remove(user.id);
            return "1";
        });

        // A guest account becomes a registered one: "0" done; "1" e-mail taken; "2" nickname
        // taken; "3" the guest's device is blocked; "-1" wrong guest login.
        server.register("ConvertGuestUser", request -> {
            StandInState state = server.state();
            StandInState.User user = state.login(request);
            if (user == null) return "-1";
            if (state.blockedDevices.contains(user.deviceName)) return "3";
            String newEmail = request.text("newEmail");
            StandInState.User emailHolder = state.userByEmail(newEmail);
            if (emailHolder != null && emailHolder != user) return "1";
            String newNickname = request.text("newNickname");
            if (newNickname != null) {
                StandInState.User nickHolder = state.userByNickname(newNickname);
                if (nickHolder != null && nickHolder != user) return "2";
                user.nickname = newNickname;
            }
            user.email = newEmail;
            user.passwordMd5 = request.param("newPassword");
            user.guest = false;
            return "0";
        });
    }

    private static Map<Integer, byte[]> pictures(StandInState state) {
        return state.table(SignInEndpoints.PICTURES, HashMap::new);
    }
}
