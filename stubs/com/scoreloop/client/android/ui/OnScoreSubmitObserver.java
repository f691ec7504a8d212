// Stand-in for the online score service, which can't be had here: told when a submitted score
// has been taken.
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver {
	void onScoreSubmit(int status, Exception error);
}
