// Stand-in for the online score service, which can't be had here: one achievement of the game.
package com.scoreloop.client.android.core.model;

public class Achievement {
	private final String mIdentifier;
	private boolean mAchieved;

	public Achievement(String identifier) {
		mIdentifier = identifier;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public void setAchieved() {
		mAchieved = true;
	}

	public boolean isAchieved() {
		return mAchieved;
	}
}
