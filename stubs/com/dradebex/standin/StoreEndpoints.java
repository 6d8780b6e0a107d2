/*
 * STAND-IN game server endpoints of the store and the more-games screen (see StandInServer).
 *
 * <p>UpdatePurchases: the logged-in user's purchase flags arrive in p5 (encoded with the pads in
 * p4) as {@code removedelay|pairstats|hundredgames|premium}; each flag above 0 is stored for that
 * user as its GameConfiguration row ({@code android_removedelay}, {@code android_pairstats},
 * {@code android_hundredgames}, {@code android_premium} = "1"), kept in the user's own config rows
 * ({@link #config}), which AccountEndpoints' GameConfiguration puts in place of the shared ones.
 * A flag sent as 0 takes back nothing bought. Reply "1"; "0" for a wrong login.
 *
 * <p>AndroidWBGApps / AndroidRecommendedApps: the app lists this server holds ({@link #apps},
 * {@link #recommendedApps}), one line each,
 * {@code id|appName|description|appUrl|packageName|version|newFlag} as WbgAppFactory reads it.
 * The more-games row shows the third field as its text, opens the fourth when tapped and shows
 * a "new" star when the seventh is 1, so the lists carry a short description, the store link and
 * the new mark there.
 *
 * <p>AndroidDisableNewGameIndicator: the user (by e-mail) gets {@code android_new_app} = 0 in
 * their config rows. Reply "1"; "0" for an unknown e-mail.
 */
package com.dradebex.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StoreEndpoints {

    public static final String APPS = "store_apps";
    public static final String RECOMMENDED_APPS = "store_recommended_apps";

    /** GameConfiguration rows of the flags UpdatePurchases sends, in the order it sends them. */
    static final String[] PURCHASE_ROWS = {"android_removedelay", "android_pairstats", "android_hundredgames", "android_premium"};

    private StoreEndpoints() {
    }

    /** The app list (AndroidWBGApps); a test may change it. */
    public static List<String> apps(StandInServer server) {
        return server.state().table(APPS, () -> new ArrayList<String>(Arrays.asList(
                "1|Dice Poker|Five dice, two players, one pot.|https://play.example/store/apps/details?id=com.dradebex.dicepoker|com.dradebex.dicepoker|1.4|1",
                "2|Farkle Online|Bank your points before the dice turn.|https://play.example/store/apps/details?id=com.dradebex.farkle|com.dradebex.farkle|2.0|0")));
    }

    /** The recommended list (AndroidRecommendedApps); a test may change it. */
    public static List<String> recommendedApps(StandInServer server) {
        return server.state().table(RECOMMENDED_APPS, () -> new ArrayList<String>(Arrays.asList(
                "3|Word Duel|Letters against a friend.|https://play.example/store/apps/details?id=com.dradebex.wordduel|com.dradebex.wordduel|3.1|0",
                "4|Mini Golf Turns|Nine holes, one shot each turn.|https://play.example/store/apps/details?id=com.dradebex.minigolf|com.dradebex.minigolf|1.0|0")));
    }

    /** The user's own GameConfiguration rows (user.extra "config"), made on first use. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> config(StandInState.User user) {
        Map<String, String> rows = (Map<String, String>) user.extra.get("config");
        if (rows == null) {
            rows = new LinkedHashMap<String, String>();
            user.extra.put("config", rows);
        }
        return rows;
    }

    public static void register(final StandInServer server) {
        server.register("UpdatePurchases", request -> {
            StandInState.User user = server.state().login(request);
            if (user == null) return "0";
            String[] flags = request.textWithPad("p4", "p5").split("\\|");
            for (int i = 0; i < PURCHASE_ROWS.length && i < flags.length; i++) {
                if (Integer.parseInt(flags[i].trim()) > 0) config(user).put(PURCHASE_ROWS[i], "1");
            }
            return "1";
        });

        server.register("AndroidWBGApps", request -> String.join("\n", apps(server)));
        server.register("AndroidRecommendedApps", request -> String.join("\n", recommendedApps(server)));

        server.register("AndroidDisableNewGameIndicator", request -> {
            StandInState.User user = server.state().userByEmail(request.text("email"));
            if (user == null) return "0";
            config(user).put("android_new_app", "0");
            return "1";
        });
    }
}
