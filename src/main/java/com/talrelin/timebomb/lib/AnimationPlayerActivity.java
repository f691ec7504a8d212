package com.talrelin.timebomb.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays an animation and optional sound passed as resource ids in the intent extras, then finishes
 * after the longer of the two.
 */
public class AnimationPlayerActivity extends Activity {
	private int mAnimationId;
	private Thread mThread;
	private int mSoundId;

	private static final int MESSAGE_START_ANIMATION = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 

		setContentView(R.layout.animation_player);

		Intent startingIntent = getIntent();
		Bundle extras = startingIntent.getExtras();

		// A missing extra reads as 0, which the handler treats as no animation and finishes at
		// once.
		mAnimationId = extras.getInt(Constants.INTENT_KEY_ANIMATION_ID);
		mSoundId = extras.getInt(Constants.INTENT_KEY_SOUND_ID);

		mThread = new Thread(new RefreshRunner());
		mThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		/* Interrupt the thread */
		if (mThread != null)
			mThread.interrupt();
	}

	/* Code handling the thread */
	class RefreshRunner implements Runnable {
		public void run() {
			/* Wait 10 ms just to let the screen refresh */
			try {
				// Delays the start so the layout is drawn before the animation background is set.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}

			/* Send the message */
			Message msg = new Message();
			msg.what = MESSAGE_START_ANIMATION;
			// The animation must start on the UI thread, so the worker hands off through the
			// Handler.
			mCallback.sendMessage(msg);
		}
	}

	/* Callback handling messages coming from the thread */
	Handler mCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/* Start the animation and the sound */
			case MESSAGE_START_ANIMATION:
				if (mAnimationId != 0) {
					ImageView img = (ImageView) findViewById(R.id.Animation);
					img.setBackgroundResource(mAnimationId);
					AnimationDrawable anim = (AnimationDrawable) img
							.getBackground();
					anim.setOneShot(true);
					anim.start();
					
					// anim.getDuration is duration for single frame.
					// Therefor multiple with number of frames to get
					// whole animation duration.
					int animationDuration = anim.getDuration(0)
							* anim.getNumberOfFrames();
					int soundDuration = playSound();

					if (soundDuration > animationDuration) {
						startTimer(soundDuration);
					} else {
						startTimer(animationDuration);
					}
				} else {
					/* If we don't have an animation just stop here */
					finish();
				}
				break;
			}
		}
	};

	/**
	 * Returns the sound length in milliseconds, or 0 when there is no sound or the player cannot
	 * be created.
	 */
	private int playSound() {
		int soundDuration = 0;
		
		if (mSoundId != 0) {
			// Playing of sound
			MediaPlayer player = MediaPlayer.create(this, mSoundId);

			if (player != null) {
				soundDuration = player.getDuration();
				// Released once played
				player.setOnCompletionListener(MediaPlayer::release);
				player.start();
			}
		}
		
		return soundDuration;
	}

	private void startTimer(int animationDuration) {
		// Daemon timer, so a pending finish never keeps the process alive.
		Timer timer = new Timer(true);
		timer.schedule(new FinishTask(), animationDuration);
	}

	private class FinishTask extends TimerTask {
		public void run() {
			finish();
		}
	}
}
