package com.talrelin.timebomb.lib;

import android.app.Application;

/**
 * The application; holds whether a game-play session is open for the score service.
 */
public class TimeBombApplication extends Application {

	public enum GamePlaySessionStatus {
		NONE, NORMAL
	}

	/**
	 * Static, so it lasts as long as the process and starts each process at NONE.
	 */
	private static GamePlaySessionStatus mGamePlaySessionStatus = GamePlaySessionStatus.NONE;

	public static void setGamePlaySessionStatus(GamePlaySessionStatus status) {
		mGamePlaySessionStatus = status;
	}
}
