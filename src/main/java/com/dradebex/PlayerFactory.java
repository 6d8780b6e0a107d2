package com.dradebex;

public class PlayerFactory {
  /**
   * Needs exactly five fields: id|name|email|score|title. Other counts return null. A "(D)" name
   * prefix becomes "Unknown Player" with an empty title.
   */
  public static PlayerEntry parse(String str) {
    PlayerEntry playerData = null;
    String seperator = "\\|";
    String[] strSplit = str.split(seperator, -1);
    if (strSplit.length == 5) {
      playerData = new PlayerEntry();
      playerData.id = Integer.parseInt(strSplit[0]);
      playerData.name = strSplit[1];
      playerData.email = strSplit[2];
      playerData.score = Integer.parseInt(strSplit[3]);
      playerData.title = strSplit[4];
      if (playerData.name.startsWith("(D)")) {
        playerData.name = "Unknown Player";
        playerData.title = "";
      }
    }
    return playerData;
  }
}
