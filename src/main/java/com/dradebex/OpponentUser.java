/*
 * Mutable record for one opponent: id, avatar, name, clan, win, loss and tie counts, level, rank
 * and game type. It is built with the no-argument constructor and filled through setters, as
 * OpponentUserFactory does field by field, then read back through matching getters.
 */
package com.dradebex;

public class OpponentUser {
    /**
     * Stays null until setName runs, and OpponentNameComparator calls getName().compareTo, so
     * sorting an entry with no name throws.
     */
    private String name;
    private String avatar;
    private int id;
    private int gameType;
    private int level;
    private int wins;
    private int losses;
    private int ties;
    private int rank;
    private String clan;

    /**
     * Until the setters run, all int fields are 0 and all strings are null.
     */
    public OpponentUser() {}

    public String getAvatar() {
        return avatar;
    }

    public int getGameType() {
        return gameType;
    }

    public int getLevel() {
        return level;
    }

    public int getWins() {
        return wins;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public int getLosses() {
        return losses;
    }

    public int getTies() {
        return ties;
    }

    public String getClan() {
        return clan;
    }

    public int getId() {
        return id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLosses(int losses) {
        this.losses = losses;
    }

    public void setTies(int ties) {
        this.ties = ties;
    }

    public void setClan(String clan) {
        this.clan = clan;
    }

    public void setId(int id) {
        this.id = id;
    }
}
