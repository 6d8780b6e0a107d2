package com.dradebex.game;

public class PlayerEntry {
	public int gameId;
	public int score;
	public String player1Name;
	public String player1Key;
	public String player2Name;
	public String player2Key;
	public String roomName;
	public String player1Avatar;
	public String extraInfo;
	public String player2Avatar;
	public int rank;
	
	/**
	 * Expects exactly 11 '|'-separated fields; any other count leaves every field at 0 or null.
	 * String.split drops trailing empty fields, which can shorten the count. Non-numeric id, score
	 * or rank throws NumberFormatException.
	 */
	public PlayerEntry(String parse) {
		String[] parts = parse.split("\\|");
		if (parts.length == 11) {
			gameId = Integer.parseInt(parts[0]);
			score = Integer.parseInt(parts[1]);
			player1Name = parts[2];
			player1Key = parts[3].toLowerCase();
			player2Name = parts[4];
			player2Key = parts[5].toLowerCase();
			roomName = parts[6];
			player1Avatar = parts[7];
			extraInfo = parts[8];
			player2Avatar = parts[9];
			rank = Integer.parseInt(parts[10]);
			// A "(D)" prefix on either name replaces that name and clears both avatars.
			if (player1Name.startsWith("(D)")) {
				player1Name = "Unknown Player";
				player1Avatar = "";
				player2Avatar = "";
			}
			if (player2Name.startsWith("(D)")) {
				player2Name = "Unknown Player";
				player1Avatar = "";
				player2Avatar = "";
			}
		}
	}		
}
