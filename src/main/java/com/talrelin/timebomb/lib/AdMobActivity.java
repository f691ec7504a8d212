/*
 * Base activity that shows one banner ad, kept in static fields so every subclass shares the same
 * ad view. A subclass calls the three-argument onCreate with its layout and the id of the ad
 * container. attachAdView then creates the view once, adds it to that container and starts loading
 * an ad. onPause takes the view out again and onResume puts it back, and the static mAttached flag
 * keeps the view in at most one container at a time. Nothing is shown until setAdEnabled(true) has
 * been called, and the listener callbacks only log.
 */
package com.talrelin.timebomb.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdMobActivity extends Activity implements AdListener {

	private static final String TAG = "TIMEBOMB";
	
	/**
	 * Container for this screen. It is null when the id is not found in the layout, and then
	 * attach and remove do nothing.
	 */
	protected ViewGroup mParent;

	/* Adview stuff */
	protected static AdView mAdView;
	/**
	 * These flags, like mAdView, are static and shared by every activity in the process.
	 */
	protected static boolean mAdsActivated = false;
	protected static boolean mAttached = false;
	protected static boolean mTestMode = false;

	/**
	 * This does not override Activity.onCreate(Bundle), so subclasses must call it themselves.
	 * setContentView must come first because findViewById needs the inflated layout.
	 */
	public void onCreate(Bundle savedInstanceState, int layoutId,
			int adsLayoutId) {
		super.onCreate(savedInstanceState);

		setContentView(layoutId);

		/* Container the ad view gets attached to */
		mParent = (ViewGroup) findViewById(adsLayoutId);

		/* Attach the screen */
		attachAdView();
	}

	public static void setAdEnabled(boolean enabled) {
		mAdsActivated = enabled;
	}

	public static boolean getAdEnabled() {
		return mAdsActivated;
	}

	/**
	 * The ad unit id comes from a string resource, and the background is made fully transparent.
	 */
	private AdView createAdView() {
		AdView view = new AdView(this, AdSize.SMART_BANNER,
				getString(R.string.admob_id));
		view.setBackgroundColor(0x00000000);

		return view;
	}

	public void attachAdView() {
		if (mAdsActivated) {

			if (mAdView == null)
				mAdView = createAdView();
			// Adding a view that already has a parent makes ViewGroup throw, so mAttached blocks a
			// second add until removeAdView has run.
			if (mParent != null && mAdView != null && mAttached == false) {
				mParent.addView(mAdView);

				// getLayoutParams is only filled in after addView, so this must come after the
				// add.
				ViewGroup.LayoutParams params = mAdView.getLayoutParams();
				params.height = ViewGroup.LayoutParams.FILL_PARENT;
				params.width = ViewGroup.LayoutParams.FILL_PARENT;
				mAdView.setLayoutParams(params);
				mAdView.setGravity(Gravity.BOTTOM);

				mAdView.setAdListener(this); // subscribe to event handler
				// see below functions
				AdRequest adRequest = createAdRequest();
				// A fresh request is built on every attach, so each resume loads a new ad.
				mAdView.loadAd(adRequest);
				mAttached = true;
			}
		}
	}

	public void removeAdView() {
		if (mParent != null && mAdView != null && mAttached == true) {

			// Fixes the container's minimum height at its current size so the layout does not
			// shrink once the ad is taken out.
			int height = mParent.getHeight();
			mParent.setMinimumHeight(height);

			mParent.removeView(mAdView);

			mAttached = false;
		}
	}

	public static AdRequest createAdRequest() {
		AdRequest adRequest = new AdRequest();

		// When test mode is on, the emulator is registered as a test device on each request.
		if (mTestMode) {
			adRequest.addTestDevice(AdRequest.TEST_EMULATOR);// Emulator
		}

		return adRequest;
	}

	@Override
	protected void onPause() {
		/* Remove ads */
		if (mAdsActivated)
			removeAdView();
		super.onPause();
	}

	@Override
	protected void onResume() {
		/* Attach ads */
		if (mAdsActivated)
			attachAdView();
		super.onResume();
	}

	@Override
	public void onReceiveAd(Ad ad) {
		Log.d(TAG, "I received an ad");
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		Log.d(TAG, "I failed to receive an ad");
	}

	@Override
	public void onPresentScreen(Ad ad) {
		Log.d(TAG, "Presenting screen");
	}

	@Override
	public void onDismissScreen(Ad ad) {
		Log.d(TAG, "Dismissing screen");
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		Log.d(TAG, "Leaving application");
	}
}
