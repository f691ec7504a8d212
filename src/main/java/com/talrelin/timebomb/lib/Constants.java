/*
 * Shared constants for the game library: handler message ids, an activity request code, difficulty
 * names, default sizes and limits, preference keys, and intent action names and extras. Intent
 * actions are built at run time by putting the package and a changeable scheme, held in static
 * state, in front of a name. setScheme must therefore run before newIntent or equalIntents when a
 * scheme other than the default is wanted. Both calls must see the same scheme for actions to
 * match.
 */
package com.talrelin.timebomb.lib;

import android.app.Activity;
import android.content.Intent;

public class Constants {

	/**
	 * Message ids for the game's callback handler; BombWidget sends TIME_OUT and
	 * DETONATION_FINISHED.
	 */
	protected static final int MESSAGE_TIME_OUT = 256;
	protected static final int MESSAGE_DETONATION_FINISHED = 257;
	protected static final int MESSAGE_DISPLAY_MENU = 258;

	/**
	 * Request code BombWidget passes to startActivityForResult when it launches the explosion
	 * player.
	 */
	protected static final int ACTIVITY_EXPLOSION_RESULT = 1;

	protected static final String DIFFICULTY_EASY = "Easy";
	protected static final String DIFFICULTY_MEDIUM = "Medium";
	protected static final String DIFFICULTY_HARD = "Hard";

	protected static final int TIMER_ADJUST_VALUE = 60;

	protected static final int DEFAULT_CODE_SIZE = 4;
	protected static final int DEFAULT_NUMBER_OF_ELEMENTS = 6;
	protected static final int DEFAULT_TIMER_VALUE = 600;

	/**
	 * Used as a CodeEngine element count, Easy would allow digits 1 to 5, Medium 1 to 6 and Hard 1
	 * to 7.
	 */
	protected static final int CODE_ELEMENTS_EASY = 5;
	protected static final int CODE_ELEMENTS_MEDIUM = 6;
	protected static final int CODE_ELEMENTS_HARD = 7;

	protected static final Integer DEFAULT_ATTEMPT_NUMBER_LIMITED = 8;
	protected static final Integer DEFAULT_ATTEMPT_NUMBER_UNLIMITED = 20;
	protected static final Integer DEFAULT_TOP_SCORE_NUMBER = 10;

	protected static final String KEY_TIMER_ENABLED = "PreferenceCBTimerEnabled";
	protected static final String KEY_TIMER_VALUE = "PreferenceCBTimeoutValue";
	protected static final String KEY_NUMBER_OF_ELEMENTS = "PreferenceCBNumberOfElements";
	protected static final String KEY_SOUND_ENABLED = "PreferenceCBSoundEnabled";
	protected static final String KEY_SOUND_BOMB_ENABLED = "PreferenceCBSoundBombEnabled";
	protected static final String KEY_SOUND_BOMB_EXPLOSION_ENABLED = "PreferenceCBSoundBombExplosionEnabled";
	protected static final String KEY_SOUND_TIMER_ENABLED = "PreferenceCBSoundTimerEnabled";
	protected static final String KEY_SOUND_CRITICAL_TIMER_ENABLED = "PreferenceCBSoundCriticalTimerEnabled";
	protected static final String KEY_EXPLOSION_ENABLED = "PreferenceCBExplosionEnabled";
	protected static final String KEY_LIMITED_ATTEMPTS = "PreferenceLimitedAttempts";
	protected static final String KEY_PLAYER_NAME = "PreferencePlayerNamer";
	protected static final String KEY_GAME_RUNNING = "PreferenceGameRunning";
	protected static final String KEY_SCORE = "PreferenceScore";

	/**
	 * Bare action names; newIntent and equalIntents add the package and scheme prefix.
	 */
	protected static final String INTENT_ACTION_START_GAME = "START_GAME";
	protected static final String INTENT_ACTION_START_MAIN_MENU = "START_MAIN_MENU";
	protected static final String INTENT_ACTION_HELP = "HELP";
	protected static final String INTENT_ACTION_DISPLAY_LOCAL_HIGHSCORE = "DISPLAY_LOCAL_HIGHSCORE";
	protected static final String INTENT_ACTION_UPDATE_LOCAL_HIGHSCORE = "UPDATE_LOCAL_HIGHSCORE";
	protected static final String INTENT_ACTION_ANIMATION_PLAYER = "ANIMATION_PLAYER";
	protected static final String INTENT_ACTION_RESUME_GAME = "RESUME_GAME";
	protected static final String INTENT_ACTION_OPTION = "OPTION";

	protected static final String INTENT_KEY_ANIMATION_ID = "AnimationId";
	protected static final String INTENT_KEY_SOUND_ID = "SoundId";

	protected static final String PACKAGE = "com.talrelin.timebomb";

	/**
	 * Mutable static: one setScheme call changes the prefix for every later intent built or
	 * compared in the process.
	 */
	public static String mScheme = "lib";
	public static String mBuyUrl;

	public static void setScheme(String uriScheme) {
		// A null scheme is ignored, so the previous one stays in place.
		if (uriScheme != null) {
			mScheme = uriScheme;
		}

	}

	/**
	 * Builds an implicit Intent from the action string alone, with no component set, so the system
	 * resolves it by action.
	 */
	public static Intent newIntent(Activity context, String uri) {
		// Each action is the package, then the scheme, then the name; with the default scheme,
		// START_GAME becomes "com.talrelin.timebomb.lib.START_GAME".
		return new Intent(Constants.getPackage() + uri);
	}

	public static String getPackage() {
		String scheme = "";
		// A null scheme leaves out the scheme part, giving "com.talrelin.timebomb."
		// followed by the name.
		if ((mScheme != null) && (mScheme != "")) {
			scheme = mScheme + ".";
		}
		return PACKAGE + "." + scheme;
	}

	static boolean equalIntents(Intent intent, String intentName) {
		// Compares the full action, including the current scheme; an intent with no action makes
		// getAction() return null, and this call then throws NullPointerException.
		if (intent.getAction().equals(getPackage() + intentName)) {
			return true;
		} else {
			return false;
		}
	}

	public static void setBuyUrl(String url) {
		mBuyUrl = url;
	}

}
