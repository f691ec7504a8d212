/*
 * Inflates the help layout and points its web view at the help page bundled in the app's assets,
 * through the android_asset file URL.
 */
package com.talrelin.timebomb.lib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help page from the assets.
 */
public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		WebView help = (WebView) findViewById(R.id.help);
		help.loadUrl("file:///android_asset/help.html");
	}
}
