/*
 * Robolectric tests of the options screen. Options are changed through its Preference objects, and
 * the values are checked in the default shared preferences, along with the summaries, enabled
 * states and the name title built from them. Each open() builds a new activity, so values
 * committed between two calls are read afresh.
 */
package com.talrelin.timebomb.lib;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimeBombPreferenceTest {

	/**
	 * The store the options screen writes to, read here to check what each change persisted.
	 */
	private final SharedPreferences mPreferences =
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * getPreferenceScreen on a PreferenceActivity is deprecated, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	private PreferenceScreen open() {
		// setup() creates and resumes the screen, so it has read the stored values before any
		// check.
		return Robolectric.buildActivity(TimeBombPreference.class).setup().get().getPreferenceScreen();
	}

	@Test
	public void optionsAreStoredUnderTheirKeysWithTheirWarnings() {
		PreferenceScreen screen = open();
		CheckBoxPreference timer = (CheckBoxPreference) screen.findPreference(Constants.KEY_TIMER_ENABLED);
		CheckBoxPreference attempts = (CheckBoxPreference) screen.findPreference(Constants.KEY_LIMITED_ATTEMPTS);
		// While the timer is on, its summary is empty. Turning it off sets the warning checked
		// below.
		assertEquals("", timer.getSummary());

		// setChecked and setValue persist at once, so the store can be read right after.
		timer.setChecked(false);
		attempts.setChecked(false);
		((CheckBoxPreference) screen.findPreference(Constants.KEY_EXPLOSION_ENABLED)).setChecked(false);
		((ListPreference) screen.findPreference(Constants.KEY_NUMBER_OF_ELEMENTS)).setValue("7");

		// The reads use default true, so only a stored false passes.
		assertFalse(mPreferences.getBoolean(Constants.KEY_TIMER_ENABLED, true));
		assertFalse(mPreferences.getBoolean(Constants.KEY_LIMITED_ATTEMPTS, true));
		assertFalse(mPreferences.getBoolean(Constants.KEY_EXPLOSION_ENABLED, true));
		assertEquals("7", mPreferences.getString(Constants.KEY_NUMBER_OF_ELEMENTS, null));
		assertEquals("Turning this off lowers your score", timer.getSummary());
		assertEquals("Turning this off lowers your score", attempts.getSummary());
	}

	@Test
	public void soundOptionsAreGreyedWhileSoundIsOff() {
		PreferenceScreen screen = open();
		String[] subOptions = { Constants.KEY_SOUND_TIMER_ENABLED, Constants.KEY_SOUND_CRITICAL_TIMER_ENABLED,
				Constants.KEY_SOUND_BOMB_ENABLED, Constants.KEY_SOUND_BOMB_EXPLOSION_ENABLED };

		((CheckBoxPreference) screen.findPreference(Constants.KEY_SOUND_ENABLED)).setChecked(false);
		for (String key : subOptions) {
			assertFalse(key, screen.findPreference(key).isEnabled());
			assertTrue(key, mPreferences.getBoolean(key, false));
		}
		((CheckBoxPreference) screen.findPreference(Constants.KEY_SOUND_ENABLED)).setChecked(true);
		for (String key : subOptions) {
			assertTrue(key, screen.findPreference(key).isEnabled());
		}
	}

	@Test
	public void difficultyIsLockedWhileAGameRuns() {
		// Difficulty is enabled with no game running. A second open() after the flag is set must
		// show it disabled.
		assertTrue(open().findPreference(Constants.KEY_NUMBER_OF_ELEMENTS).isEnabled());
		mPreferences.edit().putBoolean(Constants.KEY_GAME_RUNNING, true).commit();
		assertFalse(open().findPreference(Constants.KEY_NUMBER_OF_ELEMENTS).isEnabled());
	}

	@Test
	public void theNameOptionIsTitledWithTheStoredName() {
		// With no stored name, the title is "Player".
		assertEquals("Player", open().findPreference(Constants.KEY_PLAYER_NAME).getTitle());

		mPreferences.edit().putString(Constants.KEY_PLAYER_NAME, "Ann").commit();
		EditTextPreference name = (EditTextPreference) open().findPreference(Constants.KEY_PLAYER_NAME);
		assertEquals("Ann", name.getTitle());

		// Setting the text both stores the name and retitles the option.
		name.setText("Bob");
		assertEquals("Bob", mPreferences.getString(Constants.KEY_PLAYER_NAME, null));
		assertEquals("Bob", name.getTitle());
	}
}
