/*
 * Turns one '|'-separated server line into an Achievement, or null when the field count is wrong.
 */
package com.dradebex.achievement;

public class AchievementParser {
  /**
   * Needs exactly five '|' fields: id|name|description|points|unlocked, with unlocked "1" or "0".
   * Other counts (an empty line too) return null, and a bad number throws NumberFormatException.
   */
  public static Achievement parse(String str) {
    Achievement achievement = null;
    String seperator = "\\|";
    // split drops trailing empty strings, so "7|Fan|Social|10|" yields four fields and null, while
    // empty fields in the middle are kept.
    String[] strSplit = str.split(seperator);
    if (strSplit.length == 5) {
      achievement = new Achievement();
      achievement.id = strSplit[0];
      achievement.name = strSplit[1];
      achievement.description = strSplit[2];
      achievement.points = Integer.parseInt(strSplit[3]);
      achievement.unlocked = strSplit[4].equals("1");
    }
    return achievement;
  }
}
