package com.dradebex.game;

import java.util.Comparator;

/**
 * Orders entries by lastMoveTime in reverse, larger values first. A null entry sorts before any
 * non-null one.
 */
public class PlayerNameComparator implements Comparator<PlayerEntry> {
	@Override
	public int compare(PlayerEntry obj1, PlayerEntry obj2) {
		if (obj2 == null) return 1;
		if (obj1 == null) return -1;
		if (obj2.lastMoveTime.equals(obj1.lastMoveTime)) {
			return 0;
		} else {
			return obj2.lastMoveTime.compareTo(obj1.lastMoveTime);
		}
	}
}
