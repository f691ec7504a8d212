/*
 * Runs one bomb-disarming game on one screen. onCreate reads the options from shared preferences
 * and either goes on with the game saved in a private file or starts a new one, and onResume arms
 * the bomb with the time left unless the game is over or paused. Each press of the enter button
 * scores the entered code with the code engine and records it in the Attempts object that the
 * de-arming device and notepad share. A valid code wins and the last allowed attempt detonates.
 * onPause stops the timer and writes an armed game to the file, so a later resume arms it with the
 * kept time.
 */
package com.talrelin.timebomb.lib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talrelin.timebomb.Scores;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The game screen: the bomb, the de-arming device and the notepad. A game runs from START_GAME,
 * or goes on from the saved game with RESUME_GAME.
 */
public class TimeBombActivity extends AdMobActivity implements View.OnClickListener
{
	// File the running game is saved to while the screen is away
	private static final String INSTANCE_FILE = "instance";

	/**
	 * Item ids: onPrepareOptionsMenu adds them afresh each time the menu opens, and
	 * onOptionsItemSelected dispatches on them.
	 */
	private static final int MENU_PAUSE = 1;
	private static final int MENU_RESUME = 2;
	private static final int MENU_NEW_GAME = 3;
	private static final int MENU_HELP = 4;
	private static final int MENU_MAIN_MENU = 5;

	private BombWidget mBomb;
	private DeArmingDeviceWidget mDeArmingDevice;
	private NotePadWidget mNotePad;

	private CodeEngine mCodeEng;
	private Attempts mAttempts;

	// Seconds the bomb is armed with when the screen resumes
	private int mTimeLeft;
	/**
	 * These two flags decide whether onResume arms the bomb and which items onPrepareOptionsMenu
	 * shows.
	 */
	private boolean mGamePaused = false;
	private boolean mGameOver = false;

	// Options
	private boolean mTimerEnabled;
	private boolean mLimitedAttempts;
	private int mNumberOfElements;
	private String mPlayerName;

	// Receives the bomb's messages
	Handler mCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A time-out ends the game through detonate, the same as a last wrong attempt. The end
			// of a detonation reaches the options menu by a second message to this same handler.
			switch (msg.what)
			{
			case Constants.MESSAGE_TIME_OUT:
				detonate();
				break;
			case Constants.MESSAGE_DETONATION_FINISHED:
				sendEmptyMessage(Constants.MESSAGE_DISPLAY_MENU);
				break;
			case Constants.MESSAGE_DISPLAY_MENU:
				openOptionsMenu();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout id goes to the superclass, so the widget lookups below depend on this call
		// coming first.
		super.onCreate(savedInstanceState, R.layout.timebomb, R.id.NotePadAdFrame);

		mBomb = (BombWidget)findViewById(R.id.BombDisplay);
		mDeArmingDevice = (DeArmingDeviceWidget)findViewById(R.id.DeArmingDeviceDisplay);
		mNotePad = (NotePadWidget)findViewById(R.id.NotePadDisplay);
		findViewById(R.id.EnterButton).setOnClickListener(this);

		// Options are read before a game is made or loaded, since newGame and showGame use the
		// element count and the attempts setting, and the bomb needs its sound and timer settings
		// before onResume arms it.
		readOptions();

		// By short-circuit, loadGame runs only for a RESUME_GAME intent; any other intent, or a
		// load that returns false, starts a new game.
		if (!(Constants.equalIntents(getIntent(), Constants.INTENT_ACTION_RESUME_GAME) && loadGame()))
		{
			newGame();
		}
	}

	private void readOptions()
	{
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);

		mTimerEnabled = preference.getBoolean(Constants.KEY_TIMER_ENABLED, true);
		mLimitedAttempts = preference.getBoolean(Constants.KEY_LIMITED_ATTEMPTS, true);
		// The element count is kept as a string preference, so it is parsed, and its default is
		// the same constant in string form.
		mNumberOfElements = Integer.parseInt(preference.getString(Constants.KEY_NUMBER_OF_ELEMENTS,
				Integer.toString(Constants.DEFAULT_NUMBER_OF_ELEMENTS)));
		mPlayerName = preference.getString(Constants.KEY_PLAYER_NAME, getString(R.string.option_player));

		// Each sound counts only while sound is on
		boolean sound = preference.getBoolean(Constants.KEY_SOUND_ENABLED, true);
		mBomb.setSoundBombEnabled(sound && preference.getBoolean(Constants.KEY_SOUND_BOMB_ENABLED, true));
		mBomb.setSoundBombExplosionEnabled(sound && preference.getBoolean(Constants.KEY_SOUND_BOMB_EXPLOSION_ENABLED, true));
		mBomb.setDisplayTimerSoundOptions(sound && preference.getBoolean(Constants.KEY_SOUND_TIMER_ENABLED, true),
				sound && preference.getBoolean(Constants.KEY_SOUND_CRITICAL_TIMER_ENABLED, true));
		mBomb.setExplosionEnabled(preference.getBoolean(Constants.KEY_EXPLOSION_ENABLED, true));
		mBomb.setTimerEnabled(mTimerEnabled);
	}

	private void setGameRunningStatus(boolean gameRunning)
	{
		// commit writes synchronously, so the flag is stored before the call returns. It is true
		// from newGame until the game is won or detonated.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean(Constants.KEY_GAME_RUNNING, gameRunning);
		editor.commit();
	}

	private void newGame()
	{
		// A fresh random code of the default size, with digits from 1 to mNumberOfElements.
		mCodeEng = new CodeEngine(Constants.DEFAULT_CODE_SIZE, mNumberOfElements);
		// Limited and unlimited play differ here only by the attempt count; showGame switches the
		// counter display.
		if (mLimitedAttempts)
		{
			mAttempts = new Attempts(Constants.DEFAULT_ATTEMPT_NUMBER_LIMITED);
		}
		else
		{
			mAttempts = new Attempts(Constants.DEFAULT_ATTEMPT_NUMBER_UNLIMITED);
		}
		// A new game starts from the full timer value even with the timer off; pauseTimer copies
		// the bomb's value back only when the timer is on.
		mTimeLeft = Constants.DEFAULT_TIMER_VALUE;

		showGame();
		setGameRunningStatus(true);
	}

	/**
	 * Hands the game to the widgets; the bomb is armed in onResume.
	 */
	private void showGame()
	{
		// The device and the notepad get the same Attempts object, so an attempt recorded in
		// enterCode is seen by both.
		mDeArmingDevice.setAttempts(mAttempts);
		// Digits run from 1 to the code's element count, the range the engine draws its code from.
		mDeArmingDevice.setCodeDigitRange(1, mCodeEng.getCodeElements());
		mDeArmingDevice.setAttemptCounterEnabled(mLimitedAttempts);
		mDeArmingDevice.displayCurrentAttempt();

		mNotePad.setAttempts(mAttempts);
		mNotePad.setNotepadLines();
	}

	private void saveGame()
	{
		// Only the bomb state, time, engine and attempts are written; the options are read again
		// from preferences when the game loads.
		InstanceData data = new InstanceData();
		data.mState = mBomb.getBombState();
		data.mTimerValue = mTimeLeft;
		data.mCodeEng = mCodeEng;
		// The half-entered code is copied into the attempts first, so it is saved and restored
		// with them.
		mAttempts.setCurrentlyEnteredCode(mDeArmingDevice.getCode());
		data.mAttempts = mAttempts;

		try
		{
			ObjectOutputStream out = new ObjectOutputStream(openFileOutput(INSTANCE_FILE, MODE_PRIVATE));
			try
			{
				// The write replaces the previous file; loadGame accepts it only if the bomb state
				// stored here is armed.
				out.writeObject(data);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			// The game can't be resumed; the main menu then starts a new one
		}
	}

	/**
	 * Goes on with the saved game; false when there is none.
	 */
	private boolean loadGame()
	{
		InstanceData data;
		try
		{
			ObjectInputStream in = new ObjectInputStream(openFileInput(INSTANCE_FILE));
			try
			{
				data = (InstanceData)in.readObject();
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException | ClassNotFoundException e)
		{
			// A missing file, a read error or an unknown class all count as no saved game, so
			// onCreate starts a new one.
			return false;
		}

		// A save that fails its version check, or whose bomb was not armed when saved, is not
		// resumed.
		if (!data.checkVersion() || (data.mState != BombWidget.BOMB_STATE_ARMED))
		{
			return false;
		}

		mCodeEng = data.mCodeEng;
		mAttempts = data.mAttempts;
		// onResume arms the bomb with this saved time.
		mTimeLeft = data.mTimerValue;
		showGame();
		return true;
	}

	private void armBomb()
	{
		// The bomb counts down from mTimeLeft and reports time-out and detonation to mCallback.
		mBomb.armBomb(mCodeEng.getCode(), mTimeLeft, mCallback);
		// Marks a game-play session open in the application-wide status.
		TimeBombApplication.setGamePlaySessionStatus(TimeBombApplication.GamePlaySessionStatus.NORMAL);
	}

	/**
	 * Stops the countdown and keeps the time left to arm with again.
	 */
	private void pauseTimer()
	{
		mBomb.pauseTimer();
		// With the timer off, mTimeLeft keeps the value it got from newGame or the saved game.
		if (mTimerEnabled)
		{
			mTimeLeft = mBomb.getTimerValue();
		}
	}

	/**
	 * Sets the input for the game's state, and has the menu built again for it.
	 */
	private void setInputEnabled(boolean enabled)
	{
		mDeArmingDevice.setEnabled(enabled);
		mNotePad.setEnabled(enabled);
		// invalidateOptionsMenu makes onPrepareOptionsMenu run again, so pause, resume and help
		// follow the new flags.
		invalidateOptionsMenu();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// A paused game stays unarmed until Resume is picked, and a finished game is not armed
		// again.
		if (!mGameOver && !mGamePaused)
		{
			armBomb();
		}
	}

	@Override
	protected void onPause()
	{
		// Only a game in progress is saved; after a win or a detonation the bomb is not armed, so
		// nothing is written.
		if (mBomb.getBombState() == BombWidget.BOMB_STATE_ARMED)
		{
			// The timer is paused first, so mTimeLeft, which saveGame writes, holds the time at
			// this moment.
			pauseTimer();
			saveGame();
		}

		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Coming back from the explosion screen opens the options menu, the same end as a finished
		// detonation.
		if (requestCode == Constants.ACTIVITY_EXPLOSION_RESULT)
		{
			mCallback.sendEmptyMessage(Constants.MESSAGE_DISPLAY_MENU);
		}
	}

	@Override
	public void onClick(View v)
	{
		// The button is looked up again on each click and compared by identity.
		if (v == findViewById(R.id.EnterButton))
		{
			enterCode();
		}
	}

	private void enterCode()
	{
		// The number is read before the attempt is recorded, and the same number is used for the
		// notepad line and the limit check.
		int attempt = mAttempts.getAttemptNumber();
		AttemptResult result = mCodeEng.attempt(mDeArmingDevice.getCode());

		mAttempts.setAttempt(attempt, result);
		mDeArmingDevice.updateAttempt();
		mNotePad.setNotepadLine(attempt);

		if (result.isCodeValid())
		{
			gameWon(attempt);
		}
		else if (attempt >= mAttempts.getMaxAttempts())
		{
			detonate();
		}
	}

	private void gameWon(int attempt)
	{
		mGameOver = true;
		setInputEnabled(false);
		mBomb.disarmBomb(mCodeEng.getCode());

		// With the timer off timeLeft stays 0, which also leaves the time awards unset, since
		// setAwards needs 1 to 10 seconds.
		int timeLeft = 0;
		if (mTimerEnabled)
		{
			timeLeft = mBomb.getTimerValue();
		}
		int attemptsLeft = 0;
		if (mLimitedAttempts)
		{
			// Counts the unused attempts: with a maximum of 8, a win on attempt 3 leaves 5.
			attemptsLeft = mAttempts.getMaxAttempts() - attempt;
		}
		// Worked example: with 6 elements, 30 seconds left, 5 attempts left and a
		// TIMER_ADJUST_VALUE of 10, the score is 20 * 6 * (30 + 5 * 10) = 9600.
		int score = 20 * mCodeEng.getCodeElements() * (timeLeft + Constants.TIMER_ADJUST_VALUE * attemptsLeft);

		// The saved table is read and updated; setCurrentScore with true then writes the awards
		// set just before along with the score.
		Scores scores = Scores.restoreScores(this);
		scores.setAwards(attempt, timeLeft);
		scores.setCurrentScore(mPlayerName, score, true);
		setGameRunningStatus(false);

		// Opens the high score screen in its update mode, which shows the current score.
		startActivity(Constants.newIntent(this, Constants.INTENT_ACTION_UPDATE_LOCAL_HIGHSCORE));
	}

	private void detonate()
	{
		mGameOver = true;
		mBomb.detonateBomb();
		// Input goes off once the bomb has begun to detonate, and the game no longer counts as
		// running.
		setInputEnabled(false);
		setGameRunningStatus(false);
	}

	private void pauseGame()
	{
		// The flag is set before setInputEnabled, so the rebuilt menu offers Resume.
		mGamePaused = true;
		pauseTimer();
		setInputEnabled(false);
	}

	private void resumeGame()
	{
		// The flag is cleared first so the rebuilt menu shows Pause again; the bomb is armed with
		// the time pauseTimer kept.
		mGamePaused = false;
		setInputEnabled(true);
		armBomb();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// No items are added here, because onPrepareOptionsMenu builds them on every opening;
		// returning true lets the menu show.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Cleared first because the items are added afresh each time.
		menu.clear();
		if (!mGameOver)
		{
			if (mGamePaused)
			{
				menu.add(Menu.NONE, MENU_RESUME, Menu.NONE, R.string.menu_resume);
			}
			else
			{
				menu.add(Menu.NONE, MENU_PAUSE, Menu.NONE, R.string.menu_pause);
			}
		}
		// New game and main menu are offered in every state; help shows only while the game is not
		// over.
		menu.add(Menu.NONE, MENU_NEW_GAME, Menu.NONE, R.string.menu_new_game);
		if (!mGameOver)
		{
			menu.add(Menu.NONE, MENU_HELP, Menu.NONE, R.string.menu_help);
		}
		menu.add(Menu.NONE, MENU_MAIN_MENU, Menu.NONE, R.string.menu_main_menu);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case MENU_PAUSE:
			pauseGame();
			return true;
		case MENU_RESUME:
			resumeGame();
			return true;
		case MENU_NEW_GAME:
			// The widgets serve one game each, so a new game gets a new screen
			startActivity(Constants.newIntent(this, Constants.INTENT_ACTION_START_GAME));
			// finish closes this screen, so only the new game's screen is left.
			finish();
			return true;
		case MENU_HELP:
			startActivity(Constants.newIntent(this, Constants.INTENT_ACTION_HELP));
			return true;
		case MENU_MAIN_MENU:
			// Closes the game screen; onPause saves the game first if the bomb is still armed.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
