package com.dradebex;

/**
 * Player row filled by PlayerFactory. Fields are public and are not validated.
 */
public class PlayerEntry {
    public int id;
    public String name;
    public String avatar;
    public int score;
    public String clan;

    public PlayerEntry() {}
}
