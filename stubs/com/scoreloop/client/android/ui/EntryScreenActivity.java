// Stand-in for the online score service's screen, which can't be had here: it closes itself at
// once with RESULT_OK.
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;

public class EntryScreenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		finish();
	}
}
