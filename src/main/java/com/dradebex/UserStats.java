package com.dradebex;

import android.util.Log;

public class UserStats {
  private static final String TAG = "q";
  public int coins;
  public int experience;
  public int gamesLost;
  public int gamesPlayed;
  public int gamesTied;
  public int gamesWon;
  public int highestScore;
  public int level;
  public int rank;
  public String title;
  public int totalPoints;
  public int totalScore;
  public String avatar;

  /**
   * Takes thirteen '|' fields in order: played, won, lost, tied, highest score, total points,
   * total score, title, rank, level, experience, avatar, coins. With any other count, every field
   * stays 0 or null.
   */
  public UserStats(String str) {
    if (AppConstants.DEBUG) {
      Log.d(TAG, "userStat: " + str + "<");
    }
    // Line breaks are stripped first, because parseInt("5\n") would throw on the final coins
    // field.
    str = str.replaceAll("\r", "");
    str = str.replaceAll("\n", "");
    String seperator = "\\|";
    String[] strSplit = str.split(seperator);
    if (strSplit.length == 13) {
      this.gamesPlayed = Integer.parseInt(strSplit[0]);
      this.gamesWon = Integer.parseInt(strSplit[1]);
      this.gamesLost = Integer.parseInt(strSplit[2]);
      this.gamesTied = Integer.parseInt(strSplit[3]);
      this.highestScore = Integer.parseInt(strSplit[4]);
      this.totalPoints = Integer.parseInt(strSplit[5]);
      this.totalScore = Integer.parseInt(strSplit[6]);
      this.title = strSplit[7];
      this.rank = Integer.parseInt(strSplit[8]);
      this.level = Integer.parseInt(strSplit[9]);
      this.experience = Integer.parseInt(strSplit[10]);
      this.avatar = strSplit[11];
      this.coins = Integer.parseInt(strSplit[12]);
    }
  }
}
