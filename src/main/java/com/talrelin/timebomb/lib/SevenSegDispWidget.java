/*
 * Drives a four-digit seven-segment display built from ImageViews, showing a value either as
 * minutes and seconds or as a zero-padded number. A countdown runs on a daemon java.util.Timer
 * whose task fires every 250 ms off the UI thread. That task posts display messages to the
 * mTimerTick Handler, which redraws on the thread that built the widget, and posts tick and
 * timeout messages to the Handler passed to startCountDownTimer. The countdown and flash state
 * fields are read on both threads and decide whether updates and blanking happen and which beep
 * plays. startCountDownTimer must run before the timer messages do anything.
 */
package com.talrelin.timebomb.lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class SevenSegDispWidget extends LinearLayout {
    private final LayoutInflater mInflater;

	// Mode flags
	private int mDisplayMode;
	public static final int SEVEN_SEG_DISP_FORMAT_TIME = 1;
	public static final int SEVEN_SEG_DISP_FORMAT_NUMBER = 2;

	/**
	 * STOPPED, RUNNING or PAUSED; pauseTimer and resumeTimer move only RUNNING to PAUSED and back,
	 * so a stopped countdown is not revived by resume.
	 */
	private int mCountDownTimerState;
	/**
	 * Running means the display is in its flashing phase, which both blanks the digits each second
	 * and picks the critical beep over the normal tick.
	 */
	private int mFlashTimerState;
	private static final int TIMER_STATE_STOPPED = 1;
	private static final int TIMER_STATE_RUNNING = 2;
	private static final int TIMER_STATE_PAUSED = 3;

	// Turn the tick and critical beeps on and off
	private boolean mTimerBeepEnabled;
	private boolean mCriticalTimerBeepEnabled;
	private Integer mStartTime;
	private int mStartFlashingTime;

	private Integer mCurrentDisplay;
	private Integer mCurrentTime;
	private MediaPlayer mBeep;
	private MediaPlayer mCriticalBeep;
	private ImageView mDigit4;
	private ImageView mDigit3;
	private ImageView mDigit2;
	private ImageView mDigit1;
	private ImageView mColon;
	private Timer mTimer;
	private Handler mCallback;

	private static final int START_FLASHING_TIME = 10;

	/**
	 * Values of Message.what sent to the caller's Handler; obj is this widget, so one Handler can
	 * serve several displays.
	 */
	public static final int SEVEN_SEG_DISP_TIMEOUT = 9001;
	public static final int SEVEN_SEG_DISP_TICK = 9000;

	// Timer messages
	public static final int ONE_SECOND = 1;
	public static final int HALF_SECOND = 2;

	/**
	 * Internal codes, sent only to mTimerTick by TickTask.
	 */
	private static final int TIMER_DISP_UPDATE = 257;
	private static final int TIMER_DISP_FLASH_OFF = 258;
	private static final int TIMER_DISP_FLASH_ON = 259;
	
	public SevenSegDispWidget(Context context) {
		this(context, null);
	}

	public SevenSegDispWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
	}
	
	public SevenSegDispWidget(Context context, AttributeSet attrs,
            int defStyle) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		
		mInflater = (LayoutInflater) getContext().getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.sevensegdisp, this, true);
		
		mCountDownTimerState = TIMER_STATE_STOPPED;
		mFlashTimerState = TIMER_STATE_STOPPED;
		mDisplayMode = SEVEN_SEG_DISP_FORMAT_TIME;
		mStartFlashingTime = START_FLASHING_TIME;

		mCurrentDisplay = 0;
		mCurrentTime = 0;
		setEnabled(true);
		
		// MediaPlayer.create returns null if the sound cannot be prepared, which is why
		// playCountDownBeep checks each player for null.
		mBeep = MediaPlayer.create(context, R.raw.effect_tick);

		mCriticalBeep = MediaPlayer.create(context, R.raw.critical_beep);

		mTimerBeepEnabled = false;
		mCriticalTimerBeepEnabled = false;

		mDigit1 = (ImageView) findViewById(R.id.SevenSegDisp1);
		mDigit2 = (ImageView) findViewById(R.id.SevenSegDisp2);
		mDigit3 = (ImageView) findViewById(R.id.SevenSegDisp3);
		mDigit4 = (ImageView) findViewById(R.id.SevenSegDisp4);
		mColon = (ImageView) findViewById(R.id.SevenSegDispColon);
	}

	/**
	 * Receives the timer messages on the UI thread. Nothing happens until startCountDownTimer has
	 * set mStartTime, and unboxing it before then throws.
	 */
	Handler mTimerTick = new Handler() {
		public void handleMessage(Message msg) {
			// A start time of 0 makes every timer message a no-op.
			if (mStartTime != 0) {
				switch(msg.what) {
					case TIMER_DISP_UPDATE:
						if (mCountDownTimerState == TIMER_STATE_RUNNING) {
							// Counts down one second per update; starting at 3, the displays read
							// 0002, 0001, then 0000 with a timeout sent and the timer stopped.
							mCurrentTime = mCurrentTime -1;

							mCurrentDisplay = mCurrentTime;
							
							if (mCurrentTime <= 0) {
								mCurrentDisplay= 0;
								mCurrentTime = 0;
								display();
								timeOut();
								stopTimer();
							} else {
								// The colon is lit on each update and turned off by the next
								// FLASH_OFF, so it blinks once a second while counting.
								mColon.setImageResource(R.drawable.seven_seg_colon_disp_on);
								display();
							}
							// Below the flashing threshold, for example under 10 seconds by
							// default, the flash messages begin to blank and redraw the digits.
							// A countdown stopped at zero stays stopped.
							if (mCountDownTimerState == TIMER_STATE_RUNNING && mCurrentTime < mStartFlashingTime) {
								// switch to flashing display mode.
								mFlashTimerState = TIMER_STATE_RUNNING;
							}			
							super.handleMessage(msg);
						}
						break;
					case TIMER_DISP_FLASH_ON:
						if (mFlashTimerState == TIMER_STATE_RUNNING) {
							display();					
						}
						break;
					case TIMER_DISP_FLASH_OFF:
						if (mFlashTimerState == TIMER_STATE_RUNNING) {
							turnOffDisplay();					
						}							
						// Blanks the colon even when the digits are not flashing.
						if (mCountDownTimerState == TIMER_STATE_RUNNING) {
							mColon.setImageResource(R.drawable.seven_seg_colon_disp_off);					
						}						
						break;
				}
			}
		}
	};
	
	private void timeOut() {
	   Message message = new Message();
	   message.obj = this;
	   message.what = SEVEN_SEG_DISP_TIMEOUT;
	   mCallback.sendMessage(message);
	}

	private void sendTick(int interval) {
	   Message message = new Message();
	   message.obj = this;
	   message.what = SEVEN_SEG_DISP_TICK;
	   message.arg1 = interval;
	   mCallback.sendMessage(message);
	}

	private void display() {
		String currentDispStr;
		switch(mDisplayMode) {
			case SEVEN_SEG_DISP_FORMAT_TIME:
				currentDispStr = formatTimerString(mCurrentDisplay);
				break;
			case SEVEN_SEG_DISP_FORMAT_NUMBER:
				currentDispStr = formatNumberString(mCurrentDisplay);
				break;
			default:
				// A mode other than the two formats shows all zeros.
				currentDispStr = "0000";
				break;
		}
			
		// The first character goes to mDigit4, the leftmost digit: "0205" sets mDigit4=0,
		// mDigit3=2, mDigit2=0, mDigit1=5.
		setTimerDigit(mDigit4, Integer.parseInt(currentDispStr.substring(0, 1)));
		setTimerDigit(mDigit3, Integer.parseInt(currentDispStr.substring(1, 2)));
		setTimerDigit(mDigit2, Integer.parseInt(currentDispStr.substring(2, 3)));
		setTimerDigit(mDigit1, Integer.parseInt(currentDispStr.substring(3, 4)));
			
		switch(mDisplayMode) {
			case SEVEN_SEG_DISP_FORMAT_TIME:
				mColon.setImageResource(R.drawable.seven_seg_colon_disp_on);
				break;
			case SEVEN_SEG_DISP_FORMAT_NUMBER:
				mColon.setImageResource(R.drawable.seven_seg_colon_disp_off);
				break;
			default:
				break;
		}
	}

	public void turnOffDisplay() {
		mDigit4.setImageResource(R.drawable.seven_seg_disp);
		mDigit3.setImageResource(R.drawable.seven_seg_disp);
		mDigit2.setImageResource(R.drawable.seven_seg_disp);
		mDigit1.setImageResource(R.drawable.seven_seg_disp);		
		mColon.setImageResource(R.drawable.seven_seg_colon_disp_off);					
	}

	public void setValue(String value, int displayMode) {
		setValue(Integer.parseInt(value), displayMode);
	}

	public void setValue(int value, int displayMode) {
		// Setting a value ends any countdown. Only time mode copies the value into mCurrentTime,
		// so getTimerValue keeps its old value in number mode.
		stopTimer();

		mCurrentDisplay = value;
		if (displayMode == SEVEN_SEG_DISP_FORMAT_TIME) {
			mCurrentTime = mCurrentDisplay;
		}
		
		mDisplayMode = displayMode;
		display();
	}

	public int getDisplayValue() {
		return mCurrentDisplay;
	}

	public int getTimerValue() {
		return mCurrentTime;
	}
	
	public void clear() {
		stopTimer();

		mCurrentDisplay = 0;
		mCurrentTime = 0;
		display();
	}
	
	@Override
	public String toString() {
		return mCurrentDisplay.toString();
	}
	
	public void startCountDownTimer(int startTime, Handler callback){
		mStartTime = startTime;
		mCurrentTime = mStartTime;
		mCurrentDisplay = mCurrentTime;
		mCallback = callback;
		mDisplayMode = SEVEN_SEG_DISP_FORMAT_TIME;

		mCountDownTimerState = TIMER_STATE_RUNNING;
		// Starting below the threshold, for example at 5 seconds with the default of 10, flashes
		// and uses the critical beep from the first second.
		if (mCurrentTime < mStartFlashingTime) {
			// switch to flashing display mode.
			mFlashTimerState = TIMER_STATE_RUNNING;
		}
		display();
		startTimer();
	}

	public void pauseTimer() {
		if (mTimer != null) {
			if (mCountDownTimerState == TIMER_STATE_RUNNING) {
				mCountDownTimerState = TIMER_STATE_PAUSED;
			}
			if (mFlashTimerState == TIMER_STATE_RUNNING) {
				mFlashTimerState = TIMER_STATE_PAUSED;
			}
			// A cancelled Timer cannot be rescheduled, so resumeTimer goes through startTimer,
			// which builds a new one.
			mTimer.cancel();
		}
	}
	
	public void resumeTimer() {
		if (mCountDownTimerState == TIMER_STATE_PAUSED) {
			mCountDownTimerState = TIMER_STATE_RUNNING;
		}
		if (mFlashTimerState == TIMER_STATE_PAUSED) {
			mFlashTimerState = TIMER_STATE_RUNNING;
		}
		// The new TickTask starts its count at zero, so the first decrement after resuming comes
		// about 750 ms later rather than carrying over the partial second.
		if ((mCountDownTimerState == TIMER_STATE_RUNNING) ||
			(mFlashTimerState == TIMER_STATE_RUNNING)) {
			startTimer();
		}
	}

	public void stopTimer() {
		// With no Timer yet, the states are left as they are; the constructor already set both to
		// STOPPED.
		if (mTimer != null) {
			mCountDownTimerState = TIMER_STATE_STOPPED;
			mFlashTimerState = TIMER_STATE_STOPPED;
			mTimer.cancel();
		}
	}
	
	public void setStartFlashingTime(int startFlashingTime) {
		mStartFlashingTime = startFlashingTime;
	}
	
	public int getStartFlashingTime() {
		return mStartFlashingTime;
	}

	public void setTimerBeepEnabled(Boolean timerFlag) {
		mTimerBeepEnabled = timerFlag;
	}
	
	public void setCriticalTimerBeepEnabled(Boolean timerFlag) {
		mCriticalTimerBeepEnabled = timerFlag;
	}
	
	private void setTimerDigit(ImageView imageView, Integer digitValue) {
		// Values outside 0 to 9 leave the image unchanged.
		switch(digitValue) {
            case 0: 
            	imageView.setImageResource(R.drawable.seven_seg_0_disp);
            	break;
            case 1: 
            	imageView.setImageResource(R.drawable.seven_seg_1_disp);
            	break;
            case 2: 
            	imageView.setImageResource(R.drawable.seven_seg_2_disp);
            	break;
            case 3: 
            	imageView.setImageResource(R.drawable.seven_seg_3_disp);
            	break;
            case 4: 
            	imageView.setImageResource(R.drawable.seven_seg_4_disp);
            	break;
            case 5: 
            	imageView.setImageResource(R.drawable.seven_seg_5_disp);
            	break;
            case 6: 
            	imageView.setImageResource(R.drawable.seven_seg_6_disp);
            	break;
            case 7: 
            	imageView.setImageResource(R.drawable.seven_seg_7_disp);
            	break;
            case 8: 
            	imageView.setImageResource(R.drawable.seven_seg_8_disp);
            	break;
            case 9: 
            	imageView.setImageResource(R.drawable.seven_seg_9_disp);
            	break;
		}	
	}
	
	private String formatTimerString(Integer current) {
		// 125 seconds gives 125/60 = 2 and 125%60 = 5, padded to "02" and "05", so "0205". At 6000
		// seconds or more the minutes take three characters and display reads only the first four.
		Integer temp = current/60;
		String  result = temp.toString();
		if (result.length() < 2) {
			result = "0" + result;
		}
		temp = current % 60;
		String temp_s = temp.toString();
		if (temp_s.length() < 2) {
			temp_s = "0" + temp_s;
		}
		
		result = result + temp_s;

		return result;
	}
	
	private String formatNumberString(Integer current) {	
		String result = current.toString();
		
		// Left-pads to four characters: 42 becomes "0042".
		for (int c = result.length(); c < 4; c++) {
			result = "0" + result;
		}
		return result;
	}
	
	private void startTimer() {
		// A countdown started again, or resumed, replaces a timer that is still running
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer(true);
		// Fixed-rate scheduling at 250 ms gives four runs per second, with the first run at once.
		mTimer.scheduleAtFixedRate(new TickTask(), 0, 250);
	}

	private class TickTask extends TimerTask {
		int mTimerTickCount = 0;
		@Override
		public void run() {
			// Runs 1 to 4 fall at 0, 250, 500 and 750 ms: run 1 does nothing, run 2 blanks and
			// sends a half-second tick, run 3 redraws, and run 4 counts down, so the first second
			// ends after 750 ms.
			mTimerTickCount++;
			if ((mTimerTickCount % 4) == 0) {
				// tick every Fourth Pass.
				playCountDownBeep();
				mTimerTickCount = 0;
				mTimerTick.sendEmptyMessage(TIMER_DISP_UPDATE);	
				sendTick(ONE_SECOND);
			} else if ((mTimerTickCount % 2) == 0) {
				mTimerTick.sendEmptyMessage(TIMER_DISP_FLASH_OFF);
				sendTick(HALF_SECOND);
			} else if ((mTimerTickCount % 3) == 0) {
				mTimerTick.sendEmptyMessage(TIMER_DISP_FLASH_ON);
			}
		}
	};
	
	private void playCountDownBeep() {
		// Runs on the Timer thread; during the flashing phase only the critical beep can play,
		// otherwise only the normal tick, each gated by its own flag.
		if (mFlashTimerState != TIMER_STATE_RUNNING) {
			if (mTimerBeepEnabled) {
				if (mBeep != null) {
					mBeep.start();
				}
			}
		} else {
			if (mCriticalTimerBeepEnabled) {
				if (mCriticalBeep != null) {
					mCriticalBeep.start();
				}
			}
		}
	}
	
}
