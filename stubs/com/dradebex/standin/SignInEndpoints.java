/*
 * STAND-IN game server endpoints of the sign-in beyond AccountEndpoints (see StandInServer):
 * the password reset (RequestPasswordReset2 makes a code and keeps it, PasswordReset checks it and
 * gives the account a new password) and GetAccountPicture (the stored picture's bytes).
 * <p>
 * The server "mails" by keeping: table {@link #RESET_CODES} (e-mail, lower case → code) and
 * table {@link #NEW_PASSWORDS} (e-mail → the new plain password); both are also logged.
 * Pictures: table {@link #PICTURES} (user id → JPEG/PNG bytes), for SetAccountPicture to fill.
 */
package com.dradebex.standin;

import com.dradebex.server.PayloadCodec;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class SignInEndpoints {

    public static final String RESET_CODES = "password_reset_codes";
    public static final String NEW_PASSWORDS = "password_reset_new_passwords";
    public static final String PICTURES = "account_pictures";

    private static final SecureRandom RANDOM = new SecureRandom();

    private SignInEndpoints() {
    }

    public static void register(final StandInServer server) {
        // "1" code made and "mailed"; "0" no such account.
        server.register("RequestPasswordReset2", request -> {
            StandInState.User user = server.state().userByEmail(request.text("email"));
            if (user == null) return "0";
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            Map<String, String> codes = server.state().table(RESET_CODES, HashMap::new);
            codes.put(user.email.toLowerCase(), code);
            System.out.println("stand-in RequestPasswordReset2: code for " + user.email + " is " + code);
            return "1";
        });

        // "1" the account got a new password (mailed); "3" no reset with that code.
        server.register("PasswordReset", request -> {
            StandInState.User user = server.state().userByEmail(request.text("email"));
            Map<String, String> codes = server.state().table(RESET_CODES, HashMap::new);
            String code = user == null ? null : codes.get(user.email.toLowerCase());
            if (code == null || !code.equals(request.param("code"))) return "3";
            codes.remove(user.email.toLowerCase());
            StringBuilder password = new StringBuilder();
            for (int i = 0; i < 8; i++) password.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(32)));
            user.passwordMd5 = PayloadCodec.md5Hex(password.toString());
            Map<String, String> mailed = server.state().table(NEW_PASSWORDS, HashMap::new);
            mailed.put(user.email.toLowerCase(), password.toString());
            System.out.println("stand-in PasswordReset: new password for " + user.email + " is " + password);
            return "1";
        });

        // The account's picture bytes; nothing when it has none.
        server.register("GetAccountPicture", request -> {
            StandInState.User user = server.state().userByEmail(request.text("email"));
            Map<Integer, byte[]> pictures = server.state().table(PICTURES, HashMap::new);
            byte[] picture = user == null ? null : pictures.get(user.id);
            request.setBinaryReply(picture == null ? new byte[0] : picture);
            return "";
        });
    }
}
