/*
 * Robolectric tests of the main menu. Each test starts the menu through the manifest's launcher
 * entry. The stored game-running flag, read when the menu resumes, picks Start or Resume and the
 * action that button sends. The ad banner and the Buy entry follow two static switches that each
 * test sets before launching. The switches outlive a test, so tearDown puts them back.
 */
package com.talrelin.timebomb.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	/**
	 * The application Robolectric builds from the manifest. Its default shared preferences are the
	 * ones the menu reads, so values committed here reach the activity.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * The ad switch and buy URL are static, so they would carry into the next test. They are set
	 * back to off and null after each test.
	 */
	@After
	public void tearDown() {
		AdMobActivity.setAdEnabled(false);
		Constants.setBuyUrl(null);
	}

	/**
	 * Finds the package's launcher activity first. The check fails if the manifest launches
	 * anything but the menu. setup() then takes the menu through create, start and resume. get(0)
	 * throws if the package declares no launcher.
	 */
	private ActivityController<MainMenuActivity> launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(mApp.getPackageName());
		ResolveInfo entry = mApp.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		assertEquals(MainMenuActivity.class.getName(), entry.activityInfo.name);
		return Robolectric.buildActivity(MainMenuActivity.class, launcher).setup();
	}

	private static int imageOf(Activity activity, int id) {
		// The shadow records which drawable resource built the image, so a button's picture can be
		// compared with an R.drawable id.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The next intent the activity sent, after checking that the manifest sends it to target. */
	private static Intent sent(Activity activity, Class<?> target) {
		// Each call takes the next started intent in order, so the calls must follow the clicks
		// one for one.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ResolveInfo info = activity.getPackageManager().resolveActivity(intent, 0);
		assertEquals(target.getName(), info.activityInfo.name);
		return intent;
	}

	@Test
	public void startCreatesTheAppAndAMenuWithABlinkingColon() throws Exception {
		MainMenuActivity menu = launch().get();

		// The application class comes from the manifest.
		assertTrue(menu.getApplication() instanceof TimeBombApplication);
		assertEquals(R.drawable.menu_start, imageOf(menu, R.id.MenuStart));
		assertEquals(View.GONE, menu.findViewById(R.id.MenuBuy).getVisibility());

		View colon = menu.findViewById(R.id.heading_colon);
		Set<Integer> seen = new HashSet<Integer>();
		// Samples the colon twelve times 100 ms apart, about 1.2 s. It must be seen both shown and
		// hidden, with no fixed period required.
		for (int i = 0; i < 12; i++) {
			UiClock.run(100);
			seen.add(colon.getVisibility());
		}
		assertTrue(seen.contains(View.VISIBLE));
		assertTrue(seen.contains(View.INVISIBLE));
	}

	@Test
	public void entriesSendTheirIntentsToTheirScreens() {
		MainMenuActivity menu = launch().get();

		menu.findViewById(R.id.MenuStart).performClick();
		assertEquals("com.talrelin.timebomb.lib.START_GAME", shadowOf(menu).getNextStartedActivity().getAction());
		menu.findViewById(R.id.MenuOptions).performClick();
		sent(menu, TimeBombPreference.class);
		menu.findViewById(R.id.MenuHelp).performClick();
		sent(menu, HelpActivity.class);
		menu.findViewById(R.id.MenuHighScore).performClick();
		assertEquals("com.talrelin.timebomb.lib.DISPLAY_LOCAL_HIGHSCORE",
				sent(menu, HighScoreActivity.class).getAction());
	}

	@Test
	public void aRunningGameIsResumedUntilLimitedAttemptsChange() {
		// Committed before launch so the menu reads it on its first resume.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit()
				.putBoolean(Constants.KEY_GAME_RUNNING, true).commit();
		ActivityController<MainMenuActivity> controller = launch();
		MainMenuActivity menu = controller.get();

		assertEquals(R.drawable.menu_resume, imageOf(menu, R.id.MenuStart));
		menu.findViewById(R.id.MenuStart).performClick();
		assertEquals("com.talrelin.timebomb.lib.RESUME_GAME", shadowOf(menu).getNextStartedActivity().getAction());

		controller.pause();
		PreferenceManager.getDefaultSharedPreferences(mApp).edit()
				.putBoolean(Constants.KEY_LIMITED_ATTEMPTS, false).commit();
		controller.resume();

		assertEquals(R.drawable.menu_start, imageOf(menu, R.id.MenuStart));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean(Constants.KEY_GAME_RUNNING, true));
		menu.findViewById(R.id.MenuStart).performClick();
		assertEquals("com.talrelin.timebomb.lib.START_GAME", shadowOf(menu).getNextStartedActivity().getAction());
	}

	@Test
	public void turningTheTimerOffKeepsTheGameButTurningItOnRestartsIt() {
		// Turning the timer off keeps Resume. Turning it back on resets the button to Start.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit()
				.putBoolean(Constants.KEY_GAME_RUNNING, true).commit();
		ActivityController<MainMenuActivity> controller = launch();

		controller.pause();
		PreferenceManager.getDefaultSharedPreferences(mApp).edit()
				.putBoolean(Constants.KEY_TIMER_ENABLED, false).commit();
		controller.resume();
		assertEquals(R.drawable.menu_resume, imageOf(controller.get(), R.id.MenuStart));

		controller.pause();
		PreferenceManager.getDefaultSharedPreferences(mApp).edit()
				.putBoolean(Constants.KEY_TIMER_ENABLED, true).commit();
		controller.resume();
		assertEquals(R.drawable.menu_start, imageOf(controller.get(), R.id.MenuStart));
	}

	@Test
	public void withAdsOnTheBannerFollowsTheScreenAndBuyOpensTheUrl() {
		// Both switches must be set before launch, because the menu reads them while it is built.
		AdMobActivity.setAdEnabled(true);
		Constants.setBuyUrl("https://example.com/buy");
		ActivityController<MainMenuActivity> controller = launch();
		MainMenuActivity menu = controller.get();
		ViewGroup frame = (ViewGroup) menu.findViewById(R.id.menuAdFrame);

		// The banner is the frame's only child while resumed. It is removed on pause and added
		// again on resume.
		assertEquals(1, frame.getChildCount());
		assertTrue(frame.getChildAt(0) instanceof AdView);
		controller.pause();
		assertEquals(0, frame.getChildCount());
		controller.resume();
		assertEquals(1, frame.getChildCount());

		View buy = menu.findViewById(R.id.MenuBuy);
		assertEquals(View.VISIBLE, buy.getVisibility());
		buy.performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.com/buy"), intent.getData());
		controller.pause();
	}

	@Test
	public void buyIsGoneWithoutAdsEvenWithAUrl() {
		// With ads off, the Buy entry stays gone even though a URL is set.
		Constants.setBuyUrl("https://example.com/buy");
		MainMenuActivity menu = launch().get();
		assertEquals(View.GONE, menu.findViewById(R.id.MenuBuy).getVisibility());
	}
}
