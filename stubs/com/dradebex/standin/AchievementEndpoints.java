/*
 * STAND-IN game server endpoints of achievements (see StandInServer): SaveAchievement unlocks one
 * for the logged-in user; GetUserAchievements (any user's page) and GetMyAchievementsInternal
 * (the device copy fetched at login) list them all.
 *
 * <p>Reply: one line per achievement, grouped, {@code title|text|group|points|unlocked} with
 * unlocked "1" or "0" (read by achievement.AchievementParser); "0" for an unknown user. The
 * catalogue holds the keys the app sends; a key it doesn't know is listed after them once saved.
 */
package com.dradebex.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AchievementEndpoints {

    /** key -> {title, text, group, points}. */
    static final Map<String, String[]> CATALOGUE = new LinkedHashMap<String, String[]>();

    static {
        add("Rate", "I like it", "Rate the game on App Store", "Social", 10);
        add("InviteFriend", "Invite a friend", "Invite a friend to play", "Social", 10);
        add("SuperYatzy", "Super Yatzy", "Score a Yatzy in Classic Yatzy", "Classic Yatzy", 20);
        add("SuperMaxiYatzy", "Super Maxi Yatzy", "Score a Maxi Yatzy", "Maxi Yatzy", 20);
        add("SuperYahtzee", "Super Yahtzee", "Score a Yahtzee bonus", "American Yahtzee", 20);
        add("StairwaySky", "Stairway to the sky", "Score a large straight", "American Yahtzee", 10);
        add("SuccessfulBastard", "Successful", "Score a full house and a Yahtzee in one game", "American Yahtzee", 15);
        add("YahtzeeUpper75", "Upper 75", "Score 75 in the upper section", "American Yahtzee", 15);
        add("YahtzeeLower250", "Lower 250", "Score 250 in the lower section", "American Yahtzee", 25);
        add("YahtzeeScore300", "300 points", "Score 300 in one game", "American Yahtzee", 10);
        add("YahtzeeScore400", "400 points", "Score 400 in one game", "American Yahtzee", 20);
        add("YahtzeeScore500", "500 points", "Score 500 in one game", "American Yahtzee", 30);
    }

    private AchievementEndpoints() {
    }

    private static void add(String key, String title, String text, String group, int points) {
        CATALOGUE.put(key, new String[]{title, text, group, String.valueOf(points)});
    }

    /** The keys each user (by id) has unlocked, in the order saved. */
    static Set<String> unlocked(StandInServer server, StandInState.User user) {
        Map<Integer, Set<String>> table = server.state().table("achievements", LinkedHashMap::new);
        Set<String> keys = table.get(user.id);
        if (keys == null) {
            keys = new LinkedHashSet<String>();
            table.put(user.id, keys);
        }
        return keys;
    }

    public static void register(final StandInServer server) {
        // "1" saved (again or first time), "0" wrong login.
        server.register("SaveAchievement", request -> {
            StandInState.User user = server.state().login(request);
            if (user == null) return "0";
            unlocked(server, user).add(request.textWithPad("p1", "p2"));
            return "1";
        });

        StandInServer.Handler list = request -> {
            StandInState.User user = server.state().userByEmail(request.text("email"));
            if (user == null) return "0";
            return lines(unlocked(server, user));
        };
        server.register("GetUserAchievements", list);
        server.register("GetMyAchievementsInternal", list);
    }

    static String lines(Set<String> unlocked) {
        List<String[]> rows = new ArrayList<String[]>();
        for (Map.Entry<String, String[]> e : CATALOGUE.entrySet()) {
            rows.add(new String[]{e.getKey(), e.getValue()[0], e.getValue()[1], e.getValue()[2], e.getValue()[3]});
        }
        for (String key : unlocked) {
            if (!CATALOGUE.containsKey(key)) rows.add(new String[]{key, key, key, "Other", "10"});
        }
        StringBuilder sb = new StringBuilder();
        for (String[] row : rows) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(row[1]).append('|').append(row[2]).append('|').append(row[3]).append('|')
                    .append(row[4]).append('|').append(unlocked.contains(row[0]) ? "1" : "0");
        }
        return sb.toString();
    }
}
