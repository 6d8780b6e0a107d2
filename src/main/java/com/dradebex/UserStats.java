package com.dradebex;

import android.util.Log;

public class UserStats {
  private static final String TAG = "q";
  public int highestYahtzeeScore;
  public int highestMaxiScore;
  public int gamesLost;
  public int unused;
  public int gamesTied;
  public int gamesWon;
  public int gamesPlayed;
  public int highestClassicScore;
  public int rank;
  public String title;
  public int totalPoints;
  public int level;
  public String countryCode;

  /**
   * Takes thirteen '|' fields in order: unused (never read), won, lost, tied, played, total
   * points, level, title, rank, highest Classic score, highest Maxi score, country code, highest
   * Yahtzee score. With any other count, every field stays 0 or null.
   */
  public UserStats(String str) {
    if (AppConstants.DEBUG) {
      Log.d(TAG, "userStat: " + str + "<");
    }
    // Line breaks are stripped first, because parseInt("5\n") would throw on the final
    // highestYahtzeeScore field.
    str = str.replaceAll("\r", "");
    str = str.replaceAll("\n", "");
    String seperator = "\\|";
    String[] strSplit = str.split(seperator);
    if (strSplit.length == 13) {
      this.unused = Integer.parseInt(strSplit[0]);
      this.gamesWon = Integer.parseInt(strSplit[1]);
      this.gamesLost = Integer.parseInt(strSplit[2]);
      this.gamesTied = Integer.parseInt(strSplit[3]);
      this.gamesPlayed = Integer.parseInt(strSplit[4]);
      this.totalPoints = Integer.parseInt(strSplit[5]);
      this.level = Integer.parseInt(strSplit[6]);
      this.title = strSplit[7];
      this.rank = Integer.parseInt(strSplit[8]);
      this.highestClassicScore = Integer.parseInt(strSplit[9]);
      this.highestMaxiScore = Integer.parseInt(strSplit[10]);
      this.countryCode = strSplit[11];
      this.highestYahtzeeScore = Integer.parseInt(strSplit[12]);
    }
  }
}
