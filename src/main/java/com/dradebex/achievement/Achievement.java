/*
 * Plain data record for one achievement, as AchievementParser builds it from the five fields of a
 * server line.
 */
package com.dradebex.achievement;

/**
 * Achievement row filled by AchievementParser. Fields are public and are not validated.
 */
public class Achievement {
    /** The achievement's text, e.g. "Rate the game on App Store". */
    public String name;
    /** The group it belongs to; the list shows a header whenever it changes. */
    public String description;
    /** The title shown on the row, e.g. "I like it". */
    public String id;
    public int points;
    /**
     * True only when the fifth field is exactly "1"; any other text, such as "true", gives false.
     */
    public boolean unlocked;

    public Achievement() {
    }
}
