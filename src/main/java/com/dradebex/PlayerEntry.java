/*
 * Plain public-field holder for one player's id, name, email, score and title.
 */
package com.dradebex;

public class PlayerEntry {
    public int id;
    public String name;
    public String email;
    public int score;
    public String title;

    public PlayerEntry() {}
}
