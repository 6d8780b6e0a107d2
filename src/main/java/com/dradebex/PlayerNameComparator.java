/*
 * Orders PlayerEntry objects by name regardless of letter case, lowercasing both names with the
 * default locale.
 */
package com.dradebex;

import java.util.Comparator;

public class PlayerNameComparator implements Comparator<PlayerEntry> {

    @Override
    public int compare(PlayerEntry e1, PlayerEntry e2) {
        return e1.name.toLowerCase().compareTo(e2.name.toLowerCase());
    }
}
