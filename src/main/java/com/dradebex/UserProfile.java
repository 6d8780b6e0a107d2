/*
 * Holds one player's profile statistics, parsed from a '|'-separated string and read through
 * per-field getters and setters. The constructor fills the fields only when the string splits into
 * exactly ten parts; otherwise every int stays 0 and title stays null. The KEY_ constants give
 * each statistic a string name.
 */
package com.dradebex;

public class UserProfile {
  public static final String KEY_CURRENT_LEVEL = "USER_CURR_LEVEL";
  public static final String KEY_CURRENT_TITLE = "USER_CURR_TITLE";
  public static final String KEY_HIGHEST_SCORE = "USER_HIGHEST_SCORE";
  public static final String KEY_LOST_GAMES = "USER_LOST_GAMES";
  public static final String KEY_PLAYED_GAMES = "USER_PLAYED_GAMES";
  public static final String KEY_TIE_GAMES = "USER_TIE_GAMES";
  public static final String KEY_TOTAL_POINTS = "USER_TOTAL_POINTS";
  public static final String KEY_TOTAL_SCORE = "USER_TOTAL_SCORE";
  public static final String KEY_WON_GAMES = "USER_WON_GAMES";
  /**
   * currentLevel and level are separate fields, filled from positions 9 and 1.
   */
  private int currentLevel;
  private int highestScore;
  private int level;
  private int lostGames;
  private int playedGames;
  private int tieGames;
  private String title;
  private int totalPoints;
  private int totalScore;
  private int wonGames;

  /**
   * The field order is
   * played|level|highestScore|lost|tied|totalPoints|totalScore|title|won|currentLevel. A plain
   * split drops trailing empty strings, so "10|2|300|4|1|50|900|Rookie|5|" gives nine parts and
   * nothing is set. Line breaks are not stripped, so a trailing newline makes the last parseInt
   * throw NumberFormatException.
   */
  public UserProfile(String str) {
    String seperator = "\\|";
    String[] strSplit = str.split(seperator);
    if (strSplit.length == 10) {
      setPlayedGames(Integer.parseInt(strSplit[0]));
      setLevel(Integer.parseInt(strSplit[1]));
      setHighestScore(Integer.parseInt(strSplit[2]));
      setLostGames(Integer.parseInt(strSplit[3]));
      setTieGames(Integer.parseInt(strSplit[4]));
      setTotalPoints(Integer.parseInt(strSplit[5]));
      setTotalScore(Integer.parseInt(strSplit[6]));
      setTitle(strSplit[7]);
      setWonGames(Integer.parseInt(strSplit[8]));
      setCurrentLevel(Integer.parseInt(strSplit[9]));
    }
  }

  public int getCurrentLevel() {
    return this.currentLevel;
  }

  public int getTotalScore() {
    return this.totalScore;
  }

  public int getHighestScore() {
    return this.highestScore;
  }

  public int getTieGames() {
    return this.tieGames;
  }

  public int getLostGames() {
    return this.lostGames;
  }

  public String getTitle() {
    return this.title;
  }

  public int getTotalPoints() {
    return this.totalPoints;
  }

  public int getWonGames() {
    return this.wonGames;
  }

  public int getPlayedGames() {
    return this.playedGames;
  }

  public int getLevel() {
    return this.level;
  }

  /**
   * The setters store values unchecked, so negative counts are accepted.
   */
  public void setCurrentLevel(int i) {
    this.currentLevel = i;
  }

  public void setTotalScore(int i) {
    this.totalScore = i;
  }

  public void setHighestScore(int i) {
    this.highestScore = i;
  }

  public void setTieGames(int i) {
    this.tieGames = i;
  }

  public void setLostGames(int i) {
    this.lostGames = i;
  }

  public void setTitle(String str) {
    this.title = str;
  }

  public void setTotalPoints(int i) {
    this.totalPoints = i;
  }

  public void setWonGames(int i) {
    this.wonGames = i;
  }

  public void setPlayedGames(int i) {
    this.playedGames = i;
  }

  public void setLevel(int i) {
    this.level = i;
  }
}
