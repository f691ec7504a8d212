/*
 * Main menu screen that sends each button press to an activity built from a Constants intent. On
 * every resume it decides whether Start begins a new game or resumes the stored one. It compares
 * the saved game-running flag and the current timer and limited-attempt preferences with the
 * values it recorded last time. While the menu is in the foreground, a timer thread posts ticks to
 * mTimerTick, which blinks the heading colon on the UI thread.
 */
package com.talrelin.timebomb.lib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class MainMenuActivity extends AdMobActivity implements View.OnClickListener
{
	/**
	 * True makes Start launch a new game, false makes it resume. It is set in onResume and read in
	 * onClick.
	 */
	protected boolean mRestartGame = true;
	
	private final static int MESSAGE_TIMER_TICK = 1;
	
	/**
	 * Runs BlinkTask on its own thread. The task only posts a message, because the colon view is
	 * updated on the UI thread by mTimerTick.
	 */
	protected Timer mTimer; // Timer for toggle colon
	
	/**
	 * Preference values seen at the last init or onResume. onResume compares the current
	 * preferences with them to decide whether resuming is allowed.
	 */
	protected boolean mOrgTimerOption;
	protected boolean mOrgLimitedAttemptOption;
	
	Handler mTimerTick = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	ImageView colon = (ImageView)findViewById(R.id.heading_colon);
	    	
	        switch (msg.what)
	        {
	        case MESSAGE_TIMER_TICK:
	        	{
	        		if (colon.getVisibility() == View.VISIBLE)
	        		{
	        			colon.setVisibility(View.INVISIBLE);
	        		}
	        		else
	        		{
	        			colon.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	break;
	        }
	    }
	};
	
	/**
	 * Request codes passed to startActivityForResult and then to finishActivity in onDestroy.
	 */
	private final static int ACTIVITY_HELP_RESULT = 1;
    private final static int ACTIVITY_PREFERENCE_RESULT = 2;
    private final static int ACTIVITY_HIGHSCORE_RESULT = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState, R.layout.main_menu, R.id.menuAdFrame);
        init();
	}
	
	@Override 
	protected void onDestroy()
	{
		// Attempt to clear up any resources in case they have not been cleared up elsewhere
		finishActivity(ACTIVITY_HELP_RESULT);
		finishActivity(ACTIVITY_PREFERENCE_RESULT);
		finishActivity(ACTIVITY_HIGHSCORE_RESULT);

		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		// Stops the blinking while the menu is hidden. onResume creates a new timer, because a
		// cancelled Timer cannot be scheduled again.
		stopTimer();

		super.onPause();
	}

	@Override 
	protected void onResume()
	{
		ImageView startButton = (ImageView)findViewById(R.id.MenuStart);
		
		boolean gameRunning = getGameRunningStatus();
		boolean currentTimerOption = getTimerEnabledOption();
		boolean currentLimitedAttemptOption = getLimitedAttemptOption();
		
		// Resume needs all three conditions. Example: timer on before and off now allows resume,
		// but off before and on now forces a restart. Any change to limited attempts also forces a
		// restart.
		if ((gameRunning == true)
		 && ((((mOrgTimerOption == true) || (currentTimerOption == false)))) // Allow change to timer from started to NOT started
		 && (mOrgLimitedAttemptOption == currentLimitedAttemptOption))
		{
			startButton.setImageResource(R.drawable.menu_resume);
			mRestartGame = false;
		}
		else
		{
			startButton.setImageResource(R.drawable.menu_start);
			mRestartGame = true;
			
			// Clears the stored flag, so the game stays un-resumable even if the options are later
			// set back.
			setGameRunningStatus(false);
		}
		
		// Updates the baseline only after the comparison, so the next resume checks against what
		// was current now.
		mOrgTimerOption = currentTimerOption;
		mOrgLimitedAttemptOption = currentLimitedAttemptOption;
		
		startTimer();

		super.onResume();
	}

	private void init()
	{
		// Notify when start selected
		View view = findViewById(R.id.MenuStart);
		view.setOnClickListener(this);
		
		// Notify when options selected
		view = findViewById(R.id.MenuOptions);
		view.setOnClickListener(this);
		
		// Notify when help selected
		view = findViewById(R.id.MenuHelp);
		view.setOnClickListener(this);

		// Notify when highscore selected
		view = findViewById(R.id.MenuHighScore);
		view.setOnClickListener(this);
		
		// Notify when buy selected
		view = findViewById(R.id.MenuBuy);
		// Buy is shown only when ads are enabled and a non-empty URL is set. Otherwise it is
		// removed from the layout, and no listener is attached.
		if (getAdEnabled() && (Constants.mBuyUrl != null) && !"".equals(Constants.mBuyUrl))
		{
			view.setOnClickListener(this);
		}
		else
		{
			view.setVisibility(View.GONE);
		}
		
		// Baseline taken at creation, so the first onResume sees unchanged options and decides
		// from the running flag alone.
		mOrgTimerOption = getTimerEnabledOption();
		mOrgLimitedAttemptOption = getLimitedAttemptOption();
	}
	
	protected void startGame()
	{
		Intent intent = Constants.newIntent(this, Constants.INTENT_ACTION_START_GAME);
        startActivity(intent);
	}
	
	protected void resumeGame()
	{
		Intent intent = Constants.newIntent(this, Constants.INTENT_ACTION_RESUME_GAME);
        startActivity(intent);
	}
	
	protected void startOptions()
	{
		Intent intent = Constants.newIntent(this, Constants.INTENT_ACTION_OPTION);
        startActivityForResult(intent, ACTIVITY_PREFERENCE_RESULT);
	}
	
	protected void startHelp()
	{
		Intent intent = Constants.newIntent(this, Constants.INTENT_ACTION_HELP);
        startActivityForResult(intent, ACTIVITY_HELP_RESULT);
	}
	
	protected void startHighScore()
	{
		Intent intent = Constants.newIntent(this, Constants.INTENT_ACTION_DISPLAY_LOCAL_HIGHSCORE);
        startActivityForResult(intent, ACTIVITY_HIGHSCORE_RESULT);
	}
	
	@Override
	public void onClick(View v) 
	{
		// Matches the clicked view by reference against each menu view's id.
		if (v == findViewById(R.id.MenuStart))
		{
			if (mRestartGame == true)
			{
				startGame();			
			}
			else
			{
				resumeGame();
			}
		}
		else if (v == findViewById(R.id.MenuOptions))
		{
			startOptions();			
		}
		else if (v == findViewById(R.id.MenuHelp))
		{
			startHelp();			
		}
		else if (v == findViewById(R.id.MenuHighScore))
		{
			startHighScore();			
		}
		else if (v == findViewById(R.id.MenuBuy))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(Constants.mBuyUrl));
			startActivity(intent); 
		}
	}
	
	private boolean getTimerEnabledOption()
	{
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		// Both option reads default to true, while the running flag defaults to false. A fresh
		// install therefore shows Start.
		return preference.getBoolean(Constants.KEY_TIMER_ENABLED, true);
	}
	
	private boolean getLimitedAttemptOption()
	{
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		return preference.getBoolean(Constants.KEY_LIMITED_ATTEMPTS, true);
	}
	
	private boolean getGameRunningStatus()
	{
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		return preference.getBoolean(Constants.KEY_GAME_RUNNING, false);
	}

	private void setGameRunningStatus(boolean gameRunning)
	{
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(Constants.KEY_GAME_RUNNING, gameRunning);
		// commit writes synchronously before returning.
		editor.commit(); // commit changes
	}
	
	private class BlinkTask extends TimerTask 
	{
		@Override
		public void run() 
		{
			mTimerTick.sendEmptyMessage(MESSAGE_TIMER_TICK);
		}
	}

	private void startTimer()
	{
		// A daemon timer that fires at once and then every 500 ms. The colon therefore flips twice
		// a second, one full on/off cycle per second.
		mTimer = new Timer(true);
		mTimer.scheduleAtFixedRate(new BlinkTask(), 
				0, 500);
	}
	
	public void stopTimer()
	{
		if (mTimer != null)
		{
			// mTimer is left non-null. A second cancel on an already cancelled Timer has no
			// effect.
			mTimer.cancel();
		}	
	}
}
