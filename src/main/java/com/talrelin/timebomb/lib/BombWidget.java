/*
 * Compound view that runs the bomb on screen. It inflates a layout holding a seven-segment timer
 * display and two images, and moves between armed, disarmed and detonated states through armBomb,
 * disarmBomb and detonateBomb. The display is handed mHandler. While the bomb is armed, its tick
 * messages flip the armed and radiation image frames, and its timeout message is passed on to the
 * caller's callback. Detonation plays a one-shot power-up animation, and a Timer later posts a
 * finish message to the same handler, which then either starts the explosion activity or reports
 * back to the callback.
 */
package com.talrelin.timebomb.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class BombWidget extends LinearLayout {
	/**
	 * Values returned by getBombState; a new widget starts as DISARMED.
	 */
	public static final int BOMB_STATE_ARMED = 1;
	public static final int BOMB_STATE_DISARMED = 2;
	public static final int BOMB_STATE_DETONATED = 3;

	private static final int SOUND_SUCCESS = 0;
	private static final int SOUND_POWERING_UP = 1;

	private static final int ANIMATION_DISARMED = 0;
	private static final int ANIMATION_ARMED = 1;
	private static final int ANIMATION_POWERING_UP = 2;
	private static final int ANIMATION_POWERED_UP = 3;
	private static final int ANIMATION_RADIOACTIVE = 4;

	/**
	 * Sent by the power-up Timer back to mHandler once the one-shot animation's estimated length
	 * has passed.
	 */
	private static final int MESSAGE_POWERUP_ANIMATION_FINISHED = 257;

	private SevenSegDispWidget mSevenSegDisp;
	private ImageView mArmedImage;
	private ImageView mRadiationImage;

	private Handler mCallback;

	private boolean mSoundBombEnabled;
	private boolean mSoundBombExplosionEnabled;
	private boolean mExplosionEnabled;
	private boolean mTimerEnabled;

	private String mDisArmCode;

	private int mBombState = BOMB_STATE_DISARMED;

	/**
	 * Frame counters for the blinking armed image (0 or 1) and the four-step radiation image (0 to
	 * 3); startAnimation sets both back to 0 when arming.
	 */
	private int mArmedAnimationFrame = 0;
	private int mRadiationAnimationFrame = 0;

	private final LayoutInflater mInflater;
	/**
	 * Held as an Activity because the explosion is launched with startActivityForResult; the
	 * constructor's cast throws ClassCastException for any other Context.
	 */
	private Activity mContext;

	// Create handler to switch animation frames
	Handler mHandler = new Handler() {
		// Runs on the looper of the thread that built the widget, so messages posted from the
		// Timer thread by MessageTask are handled here before any view is touched.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each display tick advances both image animations; both toggles do nothing unless the
			// state is ARMED, so ticks after disarming or detonating leave the images alone.
			case SevenSegDispWidget.SEVEN_SEG_DISP_TICK:
				toggleArmedAnimation();
				toggleRadiationAnimation();
				break;
			case MESSAGE_POWERUP_ANIMATION_FINISHED:
				// Reached after detonateBomb's power-up animation; with explosion enabled the
				// final bar image is shown and the explosion player takes over, and in that branch
				// the callback is not told.
				if (mBombState == BOMB_STATE_DETONATED && mExplosionEnabled) {
					startAnimation(ANIMATION_POWERED_UP);
					// starting explosion
					Intent intent = Constants.newIntent(mContext, Constants.INTENT_ACTION_ANIMATION_PLAYER);
					intent.putExtra(Constants.INTENT_KEY_ANIMATION_ID, R.anim.explosion);
					if (mSoundBombExplosionEnabled) {
						intent.putExtra(Constants.INTENT_KEY_SOUND_ID, R.raw.explosion);
					} else {
						intent.putExtra(Constants.INTENT_KEY_SOUND_ID, 0);
					}
					// The outcome returns to the hosting activity's onActivityResult with
					// ACTIVITY_EXPLOSION_RESULT as the request code.
					mContext.startActivityForResult(intent, Constants.ACTIVITY_EXPLOSION_RESULT);
				} else if (mCallback != null) {
					// mCallback is whatever armBomb received; armBomb(String) gives none, and then
					// there is no one to tell.
					mCallback.sendEmptyMessage(Constants.MESSAGE_DETONATION_FINISHED);
				}
				break;
			// Passed on unchanged; nothing inside the widget reacts to the timeout itself.
			case SevenSegDispWidget.SEVEN_SEG_DISP_TIMEOUT:
				if (mCallback != null) {
					mCallback.sendEmptyMessage(Constants.MESSAGE_TIME_OUT);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Timer mTimer;

	/**
	 * Timer task that posts one message to a handler; it runs on the Timer's own thread, so it
	 * only sends and never touches views.
	 */
	private class MessageTask extends TimerTask {
		private Handler mCallback;
		private int mMessageId;

		MessageTask(Handler callback, int messageId) {
			mCallback = callback;
			mMessageId = messageId;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = mMessageId;
			mCallback.sendMessage(msg);
		}

	}

	/*****************************************************************
	 * Constructors
	 ******************************************************************/

	public BombWidget(Context context) {
		this(context, null);

	}

	public BombWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	/**
	 * Inflates R.layout.bombdisp into this view and looks up the three children, so every later
	 * method relies on these ids existing in that layout.
	 */
	public BombWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		this.mContext = (Activity) context;
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.bombdisp, this, true);

		mSevenSegDisp = (SevenSegDispWidget) findViewById(R.id.Timer);
		mArmedImage = (ImageView) findViewById(R.id.ArmedAnimation);
		mRadiationImage = (ImageView) findViewById(R.id.Radioactive);

	}

	/*****************************************************************
	 * Timer functions
	 ******************************************************************/

	private void startTimer(Handler callback, int messageId, int timeout) {
		// Timer(true) runs its thread as a daemon; each call creates a new Timer and overwrites
		// mTimer, so stopTimer can cancel only the latest one.
		mTimer = new Timer(true);
		mTimer.schedule(new MessageTask(callback, messageId), timeout);
	}

	/*****************************************************************
	 * Public functions
	 ******************************************************************/

	public void setSoundBombEnabled(boolean enabled) {
		this.mSoundBombEnabled = enabled;
	}

	public void setSoundBombExplosionEnabled(boolean enabled) {
		mSoundBombExplosionEnabled = enabled;
	}

	public void setExplosionEnabled(boolean enabled) {
		mExplosionEnabled = enabled;
	}

	public void setTimerEnabled(boolean enabled) {
		mTimerEnabled = enabled;
	}

	/*****************************************************************
	 * Bomb functions
	 ******************************************************************/

	public int getBombState() {
		return mBombState;
	}

	/**
	 * Arms with a time of 0 and no callback, so a later timeout or detonation finish is sent to no
	 * one.
	 */
	public void armBomb(String disArmCode) {
		armBomb(disArmCode, 0, null);
	}

	/**
	 * The frame counters are reset before the state becomes ARMED, and the display is started with
	 * mHandler so its ticks drive the blinking; with the timer option off the count is 0 and the
	 * display is blanked right after starting.
	 */
	public void armBomb(String disArmCode, int time, Handler callback) {
		mDisArmCode = disArmCode;
		startAnimation(ANIMATION_ARMED);
		startAnimation(ANIMATION_RADIOACTIVE);
		if (mTimerEnabled) {
			startCountDownTimer(time, callback);
		} else {
			startCountDownTimer(0, callback);
			turnOffDisplay();
		}
		mBombState = BOMB_STATE_ARMED;
	}

	public void disarmBomb(String disArmCode) {
		// Only an exact match disarms; a wrong code changes nothing, and a null argument throws
		// NullPointerException.
		if (disArmCode.equals(mDisArmCode)) {
			if (mSoundBombEnabled) {
				playSound(SOUND_SUCCESS);
			}
			// Halting the display's ticks also freezes the blinking, because only ticks advance
			// the images.
			stopTimer();
			startAnimation(ANIMATION_DISARMED);
			mBombState = BOMB_STATE_DISARMED;
		}
	}

	/**
	 * Order matters: stopping first ends the tick blinking, then the disarm code is shown on the
	 * display, and the power-up animation schedules the finish message that mHandler handles once
	 * the state is DETONATED.
	 */
	public void detonateBomb() {
		stopTimer();
		displayNumber(mDisArmCode);
		if (mSoundBombEnabled) {
			playSound(SOUND_POWERING_UP);
		}
		startAnimation(ANIMATION_POWERING_UP);
		mBombState = BOMB_STATE_DETONATED;
	}

	/*****************************************************************
	 * Timer Display functions
	 ******************************************************************/

	private void startCountDownTimer(int time, Handler callback) {
		// Stored before the display starts, so a timeout from the new countdown finds the new
		// callback.
		mCallback = callback;
		mSevenSegDisp.startCountDownTimer(time, mHandler);
	}

	public void pauseTimer() {
		mSevenSegDisp.pauseTimer();
	}

	public void stopTimer() {
		mSevenSegDisp.stopTimer();
		// Puts the radiation image back on its first frame, since no further ticks will advance
		// it.
		mRadiationImage.setImageResource(R.drawable.radioactive1);
		// mTimer stays null until a power-up animation has been started.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	public int getTimerValue() {
		return mSevenSegDisp.getTimerValue();
	}

	public void displayTime(int time) {
		mSevenSegDisp.setValue(time, SevenSegDispWidget.SEVEN_SEG_DISP_FORMAT_TIME);
	}

	public void displayNumber(String number) {
		mSevenSegDisp.setValue(number, SevenSegDispWidget.SEVEN_SEG_DISP_FORMAT_NUMBER);
	}

	private void turnOffDisplay() {
		mSevenSegDisp.turnOffDisplay();
	}

	public void setDisplayTimerSoundOptions(boolean beepEnabled, boolean criticalTimerBeepEnabled) {
		mSevenSegDisp.setTimerBeepEnabled(beepEnabled);
		mSevenSegDisp.setCriticalTimerBeepEnabled(criticalTimerBeepEnabled);
	}

	/*****************************************************************
	 * Animation functions
	 ******************************************************************/

	private void startAnimation(int animation) {
		switch (animation) {
		case ANIMATION_ARMED:
			mArmedAnimationFrame = 0;
			break;

		case ANIMATION_DISARMED:
			mArmedImage.setImageResource(R.drawable.disarmed);
			break;

		// Switches the armed image to a frame animation, forces it to play only once, and
		// schedules the finish message after its estimated length.
		case ANIMATION_POWERING_UP:
			mArmedImage.setImageResource(R.anim.progress_bar);
			AnimationDrawable powerUpAnimation = (AnimationDrawable) mArmedImage.getDrawable();
			powerUpAnimation.setOneShot(true);
			powerUpAnimation.start();
			// The delay is the duration of the frame at index 1 times the frame count, e.g. 10
			// frames of 100 ms give 1000 ms.
			startTimer(mHandler, MESSAGE_POWERUP_ANIMATION_FINISHED,
					powerUpAnimation.getDuration(1) * powerUpAnimation.getNumberOfFrames());
			break;

		case ANIMATION_POWERED_UP:
			mArmedImage.setImageResource(R.drawable.lcd_prg_15);
			break;

		// Only resets the counter; the image itself changes on the next tick.
		case ANIMATION_RADIOACTIVE:
			mRadiationAnimationFrame = 0;
			break;
		}
	}

	private void toggleArmedAnimation() {
		if (mBombState == BOMB_STATE_ARMED) {
			// Alternates the blank and armed images on every tick, so the armed label blinks at
			// half the tick rate.
			if (mArmedAnimationFrame == 0) {
				mArmedImage.setImageResource(R.drawable.blank_lcd);
				mArmedAnimationFrame = 1;
			} else {
				mArmedImage.setImageResource(R.drawable.armed);
				mArmedAnimationFrame = 0;
			}
		}
	}

	private void toggleRadiationAnimation() {
		if (mBombState == BOMB_STATE_ARMED) {
			// Post-increment picks the current frame and advances the counter; e.g. at 3 it shows
			// radioactive4, the counter reaches 4, and it is wrapped to 0 below.
			switch (mRadiationAnimationFrame++) {
			case 0:
				mRadiationImage.setImageResource(R.drawable.radioactive1);
				break;
			case 1:
				mRadiationImage.setImageResource(R.drawable.radioactive2);
				break;
			case 2:
				mRadiationImage.setImageResource(R.drawable.radioactive3);
				break;
			case 3:
				mRadiationImage.setImageResource(R.drawable.radioactive4);
				break;
			}

			if (mRadiationAnimationFrame > 3) {
				mRadiationAnimationFrame = 0;
			}

		}
	}

	/*****************************************************************
	 * Sound functions
	 ******************************************************************/

	private void playSound(int sound) {
		// MediaPlayer.create returns null when the resource cannot be prepared, and the null check
		// below covers that case.
		MediaPlayer mediaSound = null;

		switch (sound) {
		case SOUND_POWERING_UP:
			mediaSound = MediaPlayer.create(mContext, R.raw.powerup);
			break;
		case SOUND_SUCCESS:
			mediaSound = MediaPlayer.create(mContext, R.raw.success);
			break;

		}

		if (mediaSound != null) {
			// Released once played
			mediaSound.setOnCompletionListener(MediaPlayer::release);
			mediaSound.start();

		}
	}

}
