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
 * Settings screen built in code rather than from XML. Each key string here is also read through
 * findPreference in setStatus and the change listener, so a key must be renamed in every place at
 * once.
 */
public class TimeBombPreference extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

   @SuppressWarnings("deprecation")
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      PreferenceScreen preferenceScreen = getPreferenceManager()
            .createPreferenceScreen(this);

      /* set players name */
      PreferenceCategory catUser = new PreferenceCategory(this);
      catUser.setTitle(getString(R.string.option_user));
      preferenceScreen.addPreference(catUser);

      EditTextPreference user = new EditTextPreference(this);
      user.setKey("PreferencePlayerNamer");
      user.setDefaultValue(getString(R.string.option_player));
      user.setDialogTitle(R.string.option_players_name_dilog_title);
      catUser.addPreference(user);
      // The title is read after the preference joins the screen, so it shows the stored name, or
      // the default when none is saved yet.
      user.setTitle(user.getText());
      
      /* set difficulty */
      PreferenceCategory catDifficulty = new PreferenceCategory(this);
      catDifficulty.setTitle(getString(R.string.option_difficulty));
      // Difficulty is locked while a game is running. The flag is read only once here, so a change
      // to it while this screen stays open is not reflected.
      if (isGameRunning()) {
         catDifficulty.setEnabled(false);
      }
      preferenceScreen.addPreference(catDifficulty);

      // Each label is its string followed by the element count and ")", e.g. the easy label plus
      // "5)". Keep these in the same order as difficultyValues.
      String[] difficultyEntry = { getString(R.string.option_easy) + 5 + ")",
                                   getString(R.string.option_medium) + 6 + ")",
                                   getString(R.string.option_hard) + 7 + ")" };
      // ListPreference stores strings, so the count is saved as "5", "6" or "7", and readers must
      // parse it back to a number.
      String[] difficultyValues = { Integer.toString(5),
                                    Integer.toString(6),
                                    Integer.toString(7)};
      ListPreference difficultyList = new ListPreference(this);
      difficultyList.setKey("PreferenceCBNumberOfElements");
      difficultyList.setTitle(getString(R.string.option_set_difficulty));
      // The default must equal one of the entry values, or no choice appears selected until the
      // user picks one.
      difficultyList.setDefaultValue(Integer.toString(6));
      difficultyList.setDialogTitle(getString(R.string.option_difficulty_sub_menu));
      difficultyList.setEntries(difficultyEntry);
      difficultyList.setEntryValues(difficultyValues);
      catDifficulty.addPreference(difficultyList);

      /* set game options */
      PreferenceCategory catGame = new PreferenceCategory(this);
      catGame.setTitle(getString(R.string.option_game));
      preferenceScreen.addPreference(catGame);

      CheckBoxPreference timerEnabledPref = new CheckBoxPreference(this);
      timerEnabledPref.setKey("PreferenceCBTimerEnabled");
      timerEnabledPref.setTitle(getString(R.string.option_timer_enabled));
      timerEnabledPref.setDefaultValue(true);
      catGame.addPreference(timerEnabledPref);

      CheckBoxPreference limitedAttemptsPref = new CheckBoxPreference(this);
      limitedAttemptsPref.setKey("PreferenceLimitedAttempts");
      limitedAttemptsPref.setTitle(getString(R.string.option_limited_attempts));
      limitedAttemptsPref.setDefaultValue(true);
      catGame.addPreference(limitedAttemptsPref);

      /* set sound options */
      PreferenceCategory catSound = new PreferenceCategory(this);
      catSound.setTitle(getString(R.string.option_sound));
      preferenceScreen.addPreference(catSound);

      CheckBoxPreference soundEnabledPref = new CheckBoxPreference(this);
      soundEnabledPref.setKey("PreferenceCBSoundEnabled");
      soundEnabledPref.setTitle(getString(R.string.option_sound_enabled));
      soundEnabledPref.setDefaultValue(true);
      catSound.addPreference(soundEnabledPref);
      setPreferenceScreen(preferenceScreen);

      CheckBoxPreference soundTimerEnabledPref = new CheckBoxPreference(this);
      soundTimerEnabledPref.setKey("PreferenceCBSoundTimerEnabled");
      soundTimerEnabledPref.setTitle(getString(R.string.option_sound_timer_enabled));
      soundTimerEnabledPref.setDefaultValue(true);
      catSound.addPreference(soundTimerEnabledPref);

      CheckBoxPreference soundCriticalTimerEnabledPref = new CheckBoxPreference(this);
      soundCriticalTimerEnabledPref.setKey("PreferenceCBSoundCriticalTimerEnabled");
      soundCriticalTimerEnabledPref.setTitle(getString(R.string.option_sound_critical_timer_enabled));
      soundCriticalTimerEnabledPref.setDefaultValue(true);
      catSound.addPreference(soundCriticalTimerEnabledPref);

      CheckBoxPreference soundBombEnabledPref = new CheckBoxPreference(this);
      soundBombEnabledPref.setKey("PreferenceCBSoundBombEnabled");
      soundBombEnabledPref.setTitle(getString(R.string.option_sound_bomb_enabled));
      soundBombEnabledPref.setDefaultValue(true);
      catSound.addPreference(soundBombEnabledPref);

      CheckBoxPreference soundBombExplosionEnabledPref = new CheckBoxPreference(this);
      soundBombExplosionEnabledPref.setKey("PreferenceCBSoundBombExplosionEnabled");
      soundBombExplosionEnabledPref.setTitle(getString(R.string.option_explosion));
      soundBombExplosionEnabledPref.setDefaultValue(true);
      catSound.addPreference(soundBombExplosionEnabledPref);

      /* set display options */
      PreferenceCategory catDisplay = new PreferenceCategory(this);
      catDisplay.setTitle(getString(R.string.option_display));
      preferenceScreen.addPreference(catDisplay);
      
      CheckBoxPreference explosionEnabledPref = new CheckBoxPreference(this);
      explosionEnabledPref.setKey("PreferenceCBExplosionEnabled");
      // This reuses the explosion title from the sound category. The two entries differ only by
      // key and category.
      explosionEnabledPref.setTitle(getString(R.string.option_explosion));
      explosionEnabledPref.setDefaultValue(true);
      catDisplay.addPreference(explosionEnabledPref);

      setPreferenceScreen(preferenceScreen);
      // This must run after setPreferenceScreen, because setStatus looks its preferences up
      // through getPreferenceScreen().
      setStatus();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The listener is registered only while the screen is visible and removed in onPause, so
      // each register has a matching unregister.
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
      // Only these keys affect the display. Any other changed key is ignored.
      if (key.equals("PreferenceCBTimerEnabled")) { /* user has interacted with timer enabled preference */
         setStatus();
      } else if (key.equals("PreferenceLimitedAttempts")) { /* user has interacted with limited attempts preference */
         setStatus();
      } else if (key.equals("PreferenceCBSoundEnabled")) { /* user has interacted with sound enabled preference */
         setStatus();
      } else if (key.equals("PreferencePlayerNamer")) { /* user has interacted with player name preference */
         EditTextPreference user = (EditTextPreference)getPreferenceScreen().findPreference("PreferencePlayerNamer");
         // This keeps the title equal to the newly saved name.
         user.setTitle(user.getText());
      }
   }

   /**
    * Sets enabled status of options in menu.
    */
   private void setStatus() {
      // The casts assume both keys exist on the screen as checkboxes. If either is missing, the
      // lookup returns null and the isChecked calls throw.
      CheckBoxPreference timerEnabled = (CheckBoxPreference)getPreferenceScreen().findPreference("PreferenceCBTimerEnabled");
      CheckBoxPreference limitedAttempts = (CheckBoxPreference)getPreferenceScreen().findPreference("PreferenceLimitedAttempts");

      /* update status for timer-enabled */
      if (timerEnabled.isChecked()) {
         // An empty summary hides the warning while the option is on.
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
      CheckBoxPreference soundEnabledPref = (CheckBoxPreference)getPreferenceScreen().findPreference("PreferenceCBSoundEnabled");
      CheckBoxPreference soundTimerEnabledPref = (CheckBoxPreference)getPreferenceScreen().findPreference("PreferenceCBSoundTimerEnabled");
      CheckBoxPreference soundCriticalTimerEnabledPref = (CheckBoxPreference)getPreferenceScreen().findPreference("PreferenceCBSoundCriticalTimerEnabled");
      CheckBoxPreference soundBombEnabledPref = (CheckBoxPreference)getPreferenceScreen().findPreference("PreferenceCBSoundBombEnabled");
      CheckBoxPreference soundBombExplosionEnabledPref = (CheckBoxPreference)getPreferenceScreen().findPreference("PreferenceCBSoundBombExplosionEnabled");
      // The master sound switch only greys out the four sound sub-options. Their stored checked
      // values are left unchanged.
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
      // When the flag has never been written, this falls back to false, so difficulty stays
      // editable.
      return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PreferenceGameRunning", false);
   }
}
