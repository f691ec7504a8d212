// Stand-in for the online score service, which can't be had here. One in-process instance keeps
// the scores and achievements it is given and logs each one, so a run can read what reached it.
package com.scoreloop.client.android.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.scoreloop.client.android.core.model.Achievement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreloopManagerSingleton {
	private static final String TAG = "ScoreService";
	/** The status an observer reads as a score taken. */
	private static final int STATUS_SUBMITTED = 1;

	private static ScoreloopManagerSingleton sInstance;

	private final Map<String, Achievement> mAchievements = new HashMap<String, Achievement>();
	private final List<String> mSubmittedAchievements = new ArrayList<String>();
	private final List<Double> mScores = new ArrayList<Double>();
	private OnScoreSubmitObserver mObserver;

	public static synchronized ScoreloopManagerSingleton get() {
		if (sInstance == null) {
			sInstance = new ScoreloopManagerSingleton();
		}
		return sInstance;
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		mObserver = observer;
	}

	/** Keeps the score and answers the observer later on the main thread, never inside the call. */
	public void onGamePlayEnded(Double score, Integer mode) {
		mScores.add(score);
		Log.i(TAG, "score " + score);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mObserver != null) {
					mObserver.onScoreSubmit(STATUS_SUBMITTED, null);
				}
			}
		});
	}

	public boolean hasLoadedAchievements() {
		return true;
	}

	public Achievement getAchievement(String identifier) {
		Achievement achievement = mAchievements.get(identifier);
		if (achievement == null) {
			achievement = new Achievement(identifier);
			mAchievements.put(identifier, achievement);
		}
		return achievement;
	}

	/** Keeps every achieved achievement not kept before, then runs the continuation. */
	public void submitAchievements(Runnable continuation) {
		for (Achievement achievement : mAchievements.values()) {
			String identifier = achievement.getIdentifier();
			if (achievement.isAchieved() && !mSubmittedAchievements.contains(identifier)) {
				mSubmittedAchievements.add(identifier);
				Log.i(TAG, "achievement " + identifier);
			}
		}
		if (continuation != null) {
			continuation.run();
		}
	}
}
