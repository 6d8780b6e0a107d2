package com.dradebex.game;

import java.util.Comparator;

/**
 * Orders entries by roomName in reverse, larger names first. A null entry sorts before any
 * non-null one.
 */
public class PlayerNameComparator implements Comparator<PlayerEntry> {
	@Override
	public int compare(PlayerEntry obj1, PlayerEntry obj2) {
		if (obj2 == null) return 1;
		if (obj1 == null) return -1;
		if (obj2.roomName.equals(obj1.roomName)) {
			return 0;
		} else {
			return obj2.roomName.compareTo(obj1.roomName);
		}
	}
}
