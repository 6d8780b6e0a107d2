package com.dradebex.game;

public class PlayerEntry {
	public int gameId;
	public int status;
	public String player1Name;
	public String player1Key;
	public String player2Name;
	public String player2Key;
	public String lastMoveTime;
	public String statusText;
	public String extraInfo;
	public String userTitle;
	public int gameType;
	
	/**
	 * Expects exactly 11 '|'-separated fields; any other count leaves every field at 0 or null.
	 * String.split drops trailing empty fields, which can shorten the count. Non-numeric id, status
	 * or gameType throws NumberFormatException.
	 */
	public PlayerEntry(String parse) {
		String[] parts = parse.split("\\|");
		if (parts.length == 11) {
			gameId = Integer.parseInt(parts[0]);
			status = Integer.parseInt(parts[1]);
			player1Name = parts[2];
			player1Key = parts[3].toLowerCase();
			player2Name = parts[4];
			player2Key = parts[5].toLowerCase();
			lastMoveTime = parts[6];
			statusText = parts[7];
			extraInfo = parts[8];
			userTitle = parts[9];
			gameType = Integer.parseInt(parts[10]);
			// A "(D)" prefix on either name replaces that name and clears statusText and userTitle.
			if (player1Name.startsWith("(D)")) {
				player1Name = "Unknown Player";
				statusText = "";
				userTitle = "";
			}
			if (player2Name.startsWith("(D)")) {
				player2Name = "Unknown Player";
				statusText = "";
				userTitle = "";
			}
		}
	}		
}
