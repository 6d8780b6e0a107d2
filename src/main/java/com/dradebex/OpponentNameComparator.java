/*
 * Orders OpponentUser objects by name in case-sensitive String order; a null name on either side
 * throws NullPointerException.
 */
package com.dradebex;

import java.util.Comparator;

public class OpponentNameComparator implements Comparator<OpponentUser> {

    @Override
    public int compare(OpponentUser e1, OpponentUser e2) {
        return e1.getName().compareTo(e2.getName());
    }
}
