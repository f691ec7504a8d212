// Stand-in for the Google ads SDK, which can't be had here: an empty banner view. There is no ad
// server to ask, so every load tells the listener that no ad came.
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
	private AdListener mAdListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	/**
	 * Fails synchronously, unlike the SDK's asynchronous load.
	 */
	public void loadAd(AdRequest adRequest) {
		if (mAdListener != null) {
			mAdListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NETWORK_ERROR);
		}
	}
}
