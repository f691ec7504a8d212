package com.talrelin.timebomb.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.PostScoreOverlayActivity;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;
import com.talrelin.timebomb.Scores;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HighScoreActivityTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	private HighScoreActivity open(String action) {
		Intent intent = Constants.newIntent(null, action);
		// Checks that the action resolves to HighScoreActivity through the manifest before the
		// activity is built directly.
		assertEquals(HighScoreActivity.class.getName(),
				mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(HighScoreActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int line, int field) {
		return ((TextView) activity.findViewById(line).findViewById(field)).getText().toString();
	}

	/** Delivers RESULT_OK for the screen the activity started last, after checking which it is. */
	private static void finishStarted(Activity activity, Class<?> screen) {
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), started.getComponent().getClassName());
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
	}

	@Test
	public void theSavedTableShowsInRankOrderWithBlankRowsAfter() {
		Scores scores = Scores.restoreScores(mApp);
		scores.setCurrentScore("Ann", 3000, true);
		scores.setCurrentScore("Bob", 5000, true);

		HighScoreActivity activity = open(Constants.INTENT_ACTION_DISPLAY_LOCAL_HIGHSCORE);

		// Position and score texts end in a space and an empty line shows as one space; row 0 is
		// the header row.
		assertEquals("1 ", text(activity, R.id.HighScoreLine1, R.id.score_position));
		assertEquals("Bob", text(activity, R.id.HighScoreLine1, R.id.score_name));
		assertEquals("5000 ", text(activity, R.id.HighScoreLine1, R.id.score_score));
		assertEquals("Ann", text(activity, R.id.HighScoreLine2, R.id.score_name));
		assertEquals("3000 ", text(activity, R.id.HighScoreLine2, R.id.score_score));
		assertEquals(" ", text(activity, R.id.HighScoreLine3, R.id.score_name));
		assertEquals("Name", text(activity, R.id.HighScoreLine0, R.id.score_name));
		assertEquals(" ", text(activity, R.id.HighScoreLineCurrent, R.id.score_name));
	}

	@Test
	public void anUpdateFlashesTheCurrentScoreAndItsNameCanBeChanged() throws Exception {
		Scores scores = Scores.restoreScores(mApp);
		scores.setCurrentScore("Ann", 3000, true);
		scores.setCurrentScore("Player", 2000, true);

		HighScoreActivity activity = open(Constants.INTENT_ACTION_UPDATE_LOCAL_HIGHSCORE);
		TextView name = (TextView) activity.findViewById(R.id.HighScoreLine2).findViewById(R.id.score_name);
		List<String> shown = new ArrayList<String>();
		// The row is sampled ten times with UiClock.run(100) in between; a flashing name must be
		// seen both blank and named.
		for (int i = 0; i < 10; i++) {
			UiClock.run(100);
			shown.add(name.getText().toString());
		}
		assertTrue(shown.toString(), shown.contains("") && shown.contains("Player"));

		// Clicking the flashing name opens the edit dialog; idling the main looper lets it appear
		// before it is fetched.
		name.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.username_edit)).setText("Zed");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Scores saved = Scores.restoreScores(mApp);
		assertEquals("Zed", saved.getName(2));
		assertEquals("Ann", saved.getName(1));
		assertEquals("Zed", saved.getCurrentScore().getName());
		assertEquals("Zed", PreferenceManager.getDefaultSharedPreferences(mApp)
				.getString(Constants.KEY_PLAYER_NAME, null));
	}

	@Test
	public void submitIsOffForAnEmptyOrSubmittedTopLine() {
		HighScoreActivity empty = open(Constants.INTENT_ACTION_DISPLAY_LOCAL_HIGHSCORE);
		assertFalse(empty.findViewById(R.id.submitScoreButton).isEnabled());

		Scores scores = Scores.restoreScores(mApp);
		scores.setCurrentScore("Ann", 3000, true);
		scores.setSubmitted(1, true);
		HighScoreActivity submitted = open(Constants.INTENT_ACTION_DISPLAY_LOCAL_HIGHSCORE);
		assertFalse(submitted.findViewById(R.id.submitScoreButton).isEnabled());
	}

	@Test
	public void submittingTheTopScoreReachesTheServiceAndMarksItSubmitted() {
		Scores.restoreScores(mApp).setCurrentScore("Ann", 3000, true);
		HighScoreActivity activity = open(Constants.INTENT_ACTION_DISPLAY_LOCAL_HIGHSCORE);
		assertTrue(activity.findViewById(R.id.submitScoreButton).isEnabled());

		activity.findViewById(R.id.submitScoreButton).performClick();
		// The progress dialog shows while the submit runs and is gone once the main looper is
		// idled.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		// The service logs the score as a float, hence 3000.0.
		assertTrue(ShadowLog.getLogsForTag("ScoreService").toString().contains("score 3000.0"));

		finishStarted(activity, ShowResultOverlayActivity.class);
		finishStarted(activity, PostScoreOverlayActivity.class);
		assertTrue(Scores.restoreScores(mApp).getSubmitted(1));
		assertFalse(activity.findViewById(R.id.submitScoreButton).isEnabled());
	}

	@Test
	public void aFlashingScoreIsShownWholeOnceItIsSubmitted() throws Exception {
		Scores.restoreScores(mApp).setCurrentScore("Ann", 3000, true);
		HighScoreActivity activity = open(Constants.INTENT_ACTION_UPDATE_LOCAL_HIGHSCORE);
		TextView name = (TextView) activity.findViewById(R.id.HighScoreLine1).findViewById(R.id.score_name);
		// Steps the clock until the flashing row is blank, at most 50 times, so the check after
		// the submit shows that it is drawn whole again.
		for (int i = 0; i < 50 && name.getText().length() > 0; i++) {
			UiClock.run(0);
		}
		assertEquals("", name.getText().toString());

		activity.findViewById(R.id.submitScoreButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		finishStarted(activity, ShowResultOverlayActivity.class);
		finishStarted(activity, PostScoreOverlayActivity.class);
		// After the clock moves on, the name must stay shown rather than blank.
		UiClock.run(600);
		assertEquals("Ann", name.getText().toString());
	}

	@Test
	public void theLeaderboardButtonOpensTheEntryScreen() {
		HighScoreActivity activity = open(Constants.INTENT_ACTION_DISPLAY_LOCAL_HIGHSCORE);
		activity.findViewById(R.id.leaderBoardButton).performClick();
		assertEquals(EntryScreenActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSubmitSendsTheEarnedAwards() {
		Scores scores = Scores.restoreScores(mApp);
		// 2 attempts with 4 seconds left give completed, 3 attempts, 10 and 5 seconds, but not 1
		// attempt; 55000 earns the 10000, 30000 and 50000 awards but not 75000.
		scores.setAwards(2, 4);
		scores.setCurrentScore("Ann", 55000, true);
		HighScoreActivity activity = open(Constants.INTENT_ACTION_DISPLAY_LOCAL_HIGHSCORE);

		activity.findViewById(R.id.submitScoreButton).performClick();

		String log = ShadowLog.getLogsForTag("ScoreService").toString();
		for (String award : Arrays.asList("10000", "30000", "50000", "10_seconds", "5_seconds", "3_attempts",
				"completed")) {
			assertTrue(award, log.contains("achievement com.talrelin.timebomb.awards_" + award));
		}
		assertFalse(log.contains("awards_75000"));
		assertFalse(log.contains("awards_1_attempt"));
	}
}
