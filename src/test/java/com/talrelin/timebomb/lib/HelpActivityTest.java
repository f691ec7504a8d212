/*
 * Starts the help screen under Robolectric. It checks that the web view was asked for the bundled
 * page, and that the page is in the assets with the how-to-play text.
 */
package com.talrelin.timebomb.lib;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void helpLoadsTheHelpPage() throws Exception {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();

		WebView page = (WebView) help.findViewById(R.id.help);
		assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
		try (InputStream in = help.getAssets().open("help.html")) {
			// The \A delimiter makes Scanner return the whole stream as a single token.
			assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("How to play"));
		}
	}
}
