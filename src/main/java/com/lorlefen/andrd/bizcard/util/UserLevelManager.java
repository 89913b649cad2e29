/*
 * Holds one shared usage count and the UserLevel derived from it. The level is only recomputed
 * through setCount.
 */
package com.lorlefen.andrd.bizcard.util;

public class UserLevelManager {
	private static UserLevelManager instance = new UserLevelManager();
	private UserLevel level = UserLevel.BEGINNER;
	private int count = 0;

	private UserLevelManager() {
	}

	public static UserLevelManager getInstance() {
		return instance;
	}

	public UserLevel getLevel() {
		return this.level;
	}

	/**
	 * Below 5 gives BEGINNER, so negatives are included. 5 to 9 gives INTERMEDIATE, and 10 or more
	 * gives ADVANCED. For example, a count of 7 gives INTERMEDIATE.
	 */
	private void updateLevel() {
		if (this.count < 5) {
			this.level = UserLevel.BEGINNER;
		} else if ((this.count >= 5) && (this.count < 10)) {
			this.level = UserLevel.INTERMEDIATE;
		} else
			this.level = UserLevel.ADVANCED;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
		updateLevel();
	}
}
