/*
 * Builds a settings screen in code and stores each value under a Constants key in the activity's
 * preference storage. The screen groups a player name, a difficulty list, game toggles, sound
 * toggles and a display toggle. When onCreate has built the screen, setStatus sets the warning
 * summaries and enables or disables the sound sub-options. From onResume until onPause the
 * activity listens for changes, running setStatus again or retitling the name entry. The
 * difficulty group is disabled when a stored game-running flag is true.
 */
package com.talrelin.timebomb.lib;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

/**
 * Settings screen built in code rather than from XML. Each key, one of the Constants keys, is also
 * read through findPreference in setStatus and the change listener.
 */
public class TimeBombPreference extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

   @SuppressWarnings("deprecation")
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The screen comes from the activity's own preference manager, so every preference added
      // under it reads and writes that manager's shared preferences.
      PreferenceScreen preferenceScreen = getPreferenceManager()
            .createPreferenceScreen(this);

      /* set players name */
      PreferenceCategory catUser = new PreferenceCategory(this);
      catUser.setTitle(getString(R.string.option_user));
      preferenceScreen.addPreference(catUser);

      EditTextPreference user = new EditTextPreference(this);
      user.setKey(Constants.KEY_PLAYER_NAME);
      user.setDefaultValue(getString(R.string.option_player));
      user.setDialogTitle(R.string.option_players_name_dilog_title);
      catUser.addPreference(user);
      // The title is set only after the preference is added to its category, because attaching it
      // loads the saved name, or the default on first run; read earlier, getText would not yet
      // hold that value.
      user.setTitle(user.getText());
      
      /* set difficulty */
      PreferenceCategory catDifficulty = new PreferenceCategory(this);
      catDifficulty.setTitle(getString(R.string.option_difficulty));
      // Difficulty is locked while the running flag is true; with no stored flag, isGameRunning
      // returns false and the group stays enabled.
      if (isGameRunning()) {
         catDifficulty.setEnabled(false);
      }
      preferenceScreen.addPreference(catDifficulty);

      // Each entry is a translated label followed by the element count and a closing parenthesis,
      // so an easy count of 4 would show as the easy label followed by "4)".
      String[] difficultyEntry = { getString(R.string.option_easy) + Constants.CODE_ELEMENTS_EASY + ")",
                                   getString(R.string.option_medium) + Constants.CODE_ELEMENTS_MEDIUM + ")",
                                   getString(R.string.option_hard) + Constants.CODE_ELEMENTS_HARD + ")" };
      // The values are the same counts as strings, in the same order as the entries, because a
      // ListPreference stores the chosen value as text; code that reads this key must parse it
      // back to an integer.
      String[] difficultyValues = { Integer.toString(Constants.CODE_ELEMENTS_EASY),
                                    Integer.toString(Constants.CODE_ELEMENTS_MEDIUM),
                                    Integer.toString(Constants.CODE_ELEMENTS_HARD)};
      ListPreference difficultyList = new ListPreference(this);
      difficultyList.setKey(Constants.KEY_NUMBER_OF_ELEMENTS);
      difficultyList.setTitle(getString(R.string.option_set_difficulty));
      // The default is also a string, so it can match one of the values above; if it matched none,
      // no entry would appear selected in the dialog.
      difficultyList.setDefaultValue(Integer.toString(Constants.DEFAULT_NUMBER_OF_ELEMENTS));
      difficultyList.setDialogTitle(getString(R.string.option_difficulty_sub_menu));
      difficultyList.setEntries(difficultyEntry);
      difficultyList.setEntryValues(difficultyValues);
      catDifficulty.addPreference(difficultyList);

      /* set game options */
      PreferenceCategory catGame = new PreferenceCategory(this);
      catGame.setTitle(getString(R.string.option_game));
      preferenceScreen.addPreference(catGame);

      CheckBoxPreference timerEnabledPref = new CheckBoxPreference(this);
      timerEnabledPref.setKey(Constants.KEY_TIMER_ENABLED);
      timerEnabledPref.setTitle(getString(R.string.option_timer_enabled));
      timerEnabledPref.setDefaultValue(true);
      catGame.addPreference(timerEnabledPref);

      CheckBoxPreference limitedAttemptsPref = new CheckBoxPreference(this);
      limitedAttemptsPref.setKey(Constants.KEY_LIMITED_ATTEMPTS);
      limitedAttemptsPref.setTitle(getString(R.string.option_limited_attempts));
      limitedAttemptsPref.setDefaultValue(true);
      catGame.addPreference(limitedAttemptsPref);

      /* set sound options */
      PreferenceCategory catSound = new PreferenceCategory(this);
      catSound.setTitle(getString(R.string.option_sound));
      preferenceScreen.addPreference(catSound);

      CheckBoxPreference soundEnabledPref = new CheckBoxPreference(this);
      soundEnabledPref.setKey(Constants.KEY_SOUND_ENABLED);
      soundEnabledPref.setTitle(getString(R.string.option_sound_enabled));
      soundEnabledPref.setDefaultValue(true);
      catSound.addPreference(soundEnabledPref);
      // The screen is set here before the remaining sound and display preferences are added; they
      // still show because they are added to categories of this same screen object.
      setPreferenceScreen(preferenceScreen);

      CheckBoxPreference soundTimerEnabledPref = new CheckBoxPreference(this);
      soundTimerEnabledPref.setKey(Constants.KEY_SOUND_TIMER_ENABLED);
      soundTimerEnabledPref.setTitle(getString(R.string.option_sound_timer_enabled));
      soundTimerEnabledPref.setDefaultValue(true);
      catSound.addPreference(soundTimerEnabledPref);

      CheckBoxPreference soundCriticalTimerEnabledPref = new CheckBoxPreference(this);
      soundCriticalTimerEnabledPref.setKey(Constants.KEY_SOUND_CRITICAL_TIMER_ENABLED);
      soundCriticalTimerEnabledPref.setTitle(getString(R.string.option_sound_critical_timer_enabled));
      soundCriticalTimerEnabledPref.setDefaultValue(true);
      catSound.addPreference(soundCriticalTimerEnabledPref);

      CheckBoxPreference soundBombEnabledPref = new CheckBoxPreference(this);
      soundBombEnabledPref.setKey(Constants.KEY_SOUND_BOMB_ENABLED);
      soundBombEnabledPref.setTitle(getString(R.string.option_sound_bomb_enabled));
      soundBombEnabledPref.setDefaultValue(true);
      catSound.addPreference(soundBombEnabledPref);

      CheckBoxPreference soundBombExplosionEnabledPref = new CheckBoxPreference(this);
      soundBombExplosionEnabledPref.setKey(Constants.KEY_SOUND_BOMB_EXPLOSION_ENABLED);
      soundBombExplosionEnabledPref.setTitle(getString(R.string.option_explosion));
      soundBombExplosionEnabledPref.setDefaultValue(true);
      catSound.addPreference(soundBombExplosionEnabledPref);

      /* set display options */
      PreferenceCategory catDisplay = new PreferenceCategory(this);
      catDisplay.setTitle(getString(R.string.option_display));
      preferenceScreen.addPreference(catDisplay);
      
      CheckBoxPreference explosionEnabledPref = new CheckBoxPreference(this);
      explosionEnabledPref.setKey(Constants.KEY_EXPLOSION_ENABLED);
      explosionEnabledPref.setTitle(getString(R.string.option_explosion));
      explosionEnabledPref.setDefaultValue(true);
      catDisplay.addPreference(explosionEnabledPref);

      setPreferenceScreen(preferenceScreen);
      // setStatus finds its preferences through getPreferenceScreen, so it has to run after the
      // screen is set, or that lookup would have no screen to search.
      setStatus();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Registration here and unregistration in onPause keep the pair balanced, so change
      // callbacks arrive only while the screen is in the foreground.
      getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
   }

   @Override
   protected void onPause() {
      super.onPause();
      getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();

   }

   @Override
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // The timer, attempts and master sound keys each run setStatus, which recomputes every
      // summary and enabled state at once; the sub-sound, difficulty and explosion keys fall
      // through and change nothing on screen.
      if (key.equals(Constants.KEY_TIMER_ENABLED)) { /* user has interacted with timer enabled preference */
         setStatus();
      } else if (key.equals(Constants.KEY_LIMITED_ATTEMPTS)) { /* user has interacted with limited attempts preference */
         setStatus();
      } else if (key.equals(Constants.KEY_SOUND_ENABLED)) { /* user has interacted with sound enabled preference */
         setStatus();
      } else if (key.equals(Constants.KEY_PLAYER_NAME)) { /* user has interacted with player name preference */
         // The listener runs after the new name is stored, so getText already returns the edited
         // text and the title shows it at once.
         EditTextPreference user = (EditTextPreference)getPreferenceScreen().findPreference(Constants.KEY_PLAYER_NAME);
         user.setTitle(user.getText());
      }
   }

   /**
    * Sets enabled status of options in menu.
    */
   private void setStatus() {
      // The casts rely on each key belonging to a CheckBoxPreference built in onCreate; a key
      // missing from the screen makes findPreference return null, and the isChecked calls below
      // would then throw.
      CheckBoxPreference timerEnabled = (CheckBoxPreference)getPreferenceScreen().findPreference(Constants.KEY_TIMER_ENABLED);
      CheckBoxPreference limitedAttempts = (CheckBoxPreference)getPreferenceScreen().findPreference(Constants.KEY_LIMITED_ATTEMPTS);

      /* update status for timer-enabled */
      if (timerEnabled.isChecked()) {
         // A checked box clears its summary; an unchecked one shows the game warning, so turning
         // the option off then on again removes the warning.
         timerEnabled.setSummary("");
      } else {
         timerEnabled.setSummary(getString(R.string.summary_game_warning));
      }

      /* update status for limited attempts */
      if (limitedAttempts.isChecked()) {
         limitedAttempts.setSummary("");
      } else {
         limitedAttempts.setSummary(getString(R.string.summary_game_warning));
      }

      /* update status for sounds */
      CheckBoxPreference soundEnabledPref = (CheckBoxPreference)getPreferenceScreen().findPreference(Constants.KEY_SOUND_ENABLED);
      CheckBoxPreference soundTimerEnabledPref = (CheckBoxPreference)getPreferenceScreen().findPreference(Constants.KEY_SOUND_TIMER_ENABLED);
      CheckBoxPreference soundCriticalTimerEnabledPref = (CheckBoxPreference)getPreferenceScreen().findPreference(Constants.KEY_SOUND_CRITICAL_TIMER_ENABLED);
      CheckBoxPreference soundBombEnabledPref = (CheckBoxPreference)getPreferenceScreen().findPreference(Constants.KEY_SOUND_BOMB_ENABLED);
      CheckBoxPreference soundBombExplosionEnabledPref = (CheckBoxPreference)getPreferenceScreen().findPreference(Constants.KEY_SOUND_BOMB_EXPLOSION_ENABLED);
      // The master sound box enables or disables all four sub-sound boxes together; disabling
      // leaves their checked values stored as they were, so they come back unchanged when sound is
      // turned on again.
      if (soundEnabledPref.isChecked()) {
         soundTimerEnabledPref.setEnabled(true);
         soundCriticalTimerEnabledPref.setEnabled(true);
         soundBombEnabledPref.setEnabled(true);
         soundBombExplosionEnabledPref.setEnabled(true);
      } else {
         soundTimerEnabledPref.setEnabled(false);
         soundCriticalTimerEnabledPref.setEnabled(false);
         soundBombEnabledPref.setEnabled(false);
         soundBombExplosionEnabledPref.setEnabled(false);
      }
   }

   /**
    * Checks if game is running.
    * @return true if game is running
    */
   private boolean isGameRunning() {
      // The flag is only read here and defaults to false when the key has never been written.
      return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Constants.KEY_GAME_RUNNING, false);
   }
}
