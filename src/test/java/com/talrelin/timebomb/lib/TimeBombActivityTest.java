/*
 * Robolectric tests of the game screen, driven the way a player reaches it. Start or Resume is
 * pressed on a main menu that is reused across calls, and the intent it sends is resolved through
 * the manifest and run. The secret code is read back from the "instance" file the screen writes
 * when paused. Tests then enter codes with the up arrows, read the seven-segment, status and
 * notepad drawables, and open the options menu popup. Timed behaviour uses UiClock, which lets
 * real time pass while the main looper runs what the widgets' timers post.
 */
package com.talrelin.timebomb.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.talrelin.timebomb.Scores;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeBombActivityTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * The same default preferences the menu and game read. Values committed here before
	 * startFromMenu are seen by both.
	 */
	private final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mApp);

	/**
	 * The menu built on the first startFromMenu call. Later calls resume the same one, so it
	 * re-reads the game-running flag and Start can turn into Resume.
	 */
	private ActivityController<MainMenuActivity> mMenu;

	@Before
	public void setUp() {
		// As on current devices: the menu opens from the action bar's overflow
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
	}

	/**
	 * Presses Start (or Resume) on the main menu, which stays under the game screen, and runs
	 * the screen its intent resolves to.
	 */
	private ActivityController<TimeBombActivity> startFromMenu(String action) {
		// First call builds and resumes a fresh menu. Later calls resume the paused one so it
		// reconsiders whether a game is running before the click.
		if (mMenu == null) {
			mMenu = Robolectric.buildActivity(MainMenuActivity.class).setup();
		} else {
			mMenu.resume();
		}
		mMenu.get().findViewById(R.id.MenuStart).performClick();
		Intent intent = shadowOf(mMenu.get()).getNextStartedActivity();
		// Action constants are appended to the package prefix. A menu that offers Start when
		// Resume is expected, or the reverse, fails here.
		assertEquals(Constants.getPackage() + action, intent.getAction());
		// Pausing the menu leaves it beneath the game screen, as after a real screen change.
		mMenu.pause();
		return run(intent, TimeBombActivity.class);
	}

	private <T extends Activity> ActivityController<T> run(Intent intent, Class<T> screen) {
		// Resolves through the manifest before building, so a wrong intent filter fails here
		// rather than starting the class directly.
		assertEquals(screen.getName(), mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The game as the screen saves it when it leaves; the screen comes back after. */
	private InstanceData saved(ActivityController<TimeBombActivity> controller) throws Exception {
		// Pausing makes the screen write its state to the "instance" file. The copy read back is a
		// separate object, so calling it cannot change the live game. The finally block resumes
		// the screen even when reading fails.
		controller.pause();
		try (ObjectInputStream in = new ObjectInputStream(mApp.openFileInput("instance"))) {
			return (InstanceData) in.readObject();
		} finally {
			controller.resume();
		}
	}

	private static int image(Activity activity, int id) {
		// Searches from the decor view. The View overloads below search inside a single notepad
		// line instead.
		return image(activity.getWindow().getDecorView(), id);
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static int image(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static BombWidget bomb(Activity game) {
		return (BombWidget) game.findViewById(R.id.BombDisplay);
	}

	/** Sets the code with the input's arrows and presses Enter. */
	private static void enter(Activity game, String code) {
		// The four arrows and digits are paired by index, with index 0 for the code's first
		// character.
		int[] ups = { R.id.CodeInputUp1, R.id.CodeInputUp2, R.id.CodeInputUp3, R.id.CodeInputUp4 };
		int[] digits = { R.id.CodeInput1, R.id.CodeInput2, R.id.CodeInput3, R.id.CodeInput4 };
		for (int i = 0; i < 4; i++) {
			// Presses an arrow until its digit shows the wanted character, so each character of
			// code must be one the arrow reaches. The code must have at least four characters.
			while (!text(game, digits[i]).equals(code.substring(i, i + 1))) {
				game.findViewById(ups[i]).performClick();
			}
		}
		game.findViewById(R.id.EnterButton).performClick();
	}

	private static String wrongCode(String code) {
		// Any code other than "1111" gets "1111", and "1111" gets "2222". The result always
		// differs from the code.
		return code.equals("1111") ? "2222" : "1111";
	}

	/** The titles of the open options menu; none when no menu is open. */
	private static List<String> openMenu() {
		// Lets the main looper show the popup that openOptionsMenu posts before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		List<String> titles = new ArrayList<String>();
		// An empty list means no popup exists or the latest one is closed.
		if (popup != null && popup.isShowing()) {
			ListAdapter items = popup.getListView().getAdapter();
			for (int i = 0; i < items.getCount(); i++) {
				titles.add(items.getItem(i).toString());
			}
		}
		return titles;
	}

	/** Opens the options menu and taps the item with that title. */
	private static void choose(Activity game, String title) {
		game.openOptionsMenu();
		// indexOf gives -1 for a title that is not shown. The assert then fails with the title as
		// its message.
		int position = openMenu().indexOf(title);
		assertTrue(title, position >= 0);
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
		// Runs what the item click posted, such as pausing or finishing, before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewGameShowsAnArmedBombAt10MinutesWith8Attempts() throws Exception {
		TimeBombActivity game = startFromMenu(Constants.INTENT_ACTION_START_GAME).get();

		// 600 seconds shows as 1, 0, 0, 0 on displays 4 to 1. One tick, to 599 or 9 min 59 s, puts
		// 9 on display 3.
		assertEquals(BombWidget.BOMB_STATE_ARMED, bomb(game).getBombState());
		assertEquals(R.drawable.seven_seg_1_disp, image(game, R.id.SevenSegDisp4));
		assertEquals(R.drawable.seven_seg_0_disp, image(game, R.id.SevenSegDisp3));
		assertEquals(R.drawable.seven_seg_0_disp, image(game, R.id.SevenSegDisp2));
		assertEquals(R.drawable.seven_seg_0_disp, image(game, R.id.SevenSegDisp1));
		assertEquals(R.drawable.seven_seg_8_disp, image(game, R.id.Attempts));
		assertEquals("1111", ((DeArmingDeviceWidget) game.findViewById(R.id.DeArmingDeviceDisplay)).getCode());
		assertTrue(mPreferences.getBoolean(Constants.KEY_GAME_RUNNING, false));

		UiClock.run(1100);
		assertEquals(599, bomb(game).getTimerValue());
		assertEquals(R.drawable.seven_seg_9_disp, image(game, R.id.SevenSegDisp3));
	}

	@Test
	public void anEnteredCodeIsScoredOnTheLightsAndTheNotepad() throws Exception {
		ActivityController<TimeBombActivity> controller = startFromMenu(Constants.INTENT_ACTION_START_GAME);
		TimeBombActivity game = controller.get();
		// Scoring the same guess on the saved engine gives the counts the screen must show,
		// without entering anything into the live game.
		CodeEngine engine = saved(controller).mCodeEng;
		String guess = wrongCode(engine.getCode());
		AttemptResult expected = engine.attempt(guess);

		enter(game, guess);

		int[] lights = { R.id.Status1, R.id.Status2, R.id.Status3, R.id.Status4 };
		int correct = 0;
		int incorrect = 0;
		// Counts the status lights by drawable. The positions of correct and incorrect lights are
		// not checked.
		for (int light : lights) {
			correct += image(game, light) == R.drawable.status_correct ? 1 : 0;
			incorrect += image(game, light) == R.drawable.status_incorrect ? 1 : 0;
		}
		assertEquals(expected.getCorrect().intValue(), correct);
		assertEquals(expected.getIncorrect().intValue(), incorrect);
		// One attempt used: 8 becomes 7.
		assertEquals(R.drawable.seven_seg_7_disp, image(game, R.id.Attempts));

		View line = game.findViewById(R.id.NotepadLine1);
		assertEquals(expected.getCorrect().toString(), text(line, R.id.text_ok));
		assertEquals(expected.getIncorrect().toString(), text(line, R.id.text_incorrect));
		// Notepad digits are shown with a space on each side, so "1" appears as " 1 ".
		assertEquals(" " + guess.charAt(0) + " ", text(line, R.id.text_attempt_digit_1));

		TextView digit = (TextView) line.findViewById(R.id.text_attempt_digit_2);
		int[] marks = { R.color.correct, R.color.incorrect, R.color.pencolor };
		// Each tap on a notepad digit moves its colour one step. Three taps give correct,
		// incorrect and pen colour in that order.
		for (int mark : marks) {
			digit.performClick();
			assertEquals(game.getResources().getColor(mark), digit.getCurrentTextColor());
		}

		// A new set of attempts starts the notepad afresh
		NotePadWidget notepad = (NotePadWidget) game.findViewById(R.id.NotePadDisplay);
		// Handing the notepad a new Attempts object clears it once the looper runs, which the 100
		// ms wait allows.
		Attempts attempts = new Attempts(8);
		notepad.setAttempts(attempts);
		UiClock.run(100);
		assertEquals("", text(line, R.id.text_ok));
		// Attempt numbers start at 1. Setting attempt 2 fills the page's child at index 1.
		attempts.setAttempt(2, expected);
		notepad.setNotepadLine(2);
		View second = ((ViewGroup) game.findViewById(R.id.NotePadPage)).getChildAt(1);
		assertEquals(" " + guess.charAt(3) + " ", text(second, R.id.text_attempt_digit_4));
	}

	@Test
	public void enteringTheCodeDisarmsTheBombAndRecordsTheScore() throws Exception {
		ActivityController<TimeBombActivity> controller = startFromMenu(Constants.INTENT_ACTION_START_GAME);
		TimeBombActivity game = controller.get();
		String code = saved(controller).mCodeEng.getCode();

		enter(game, code);

		assertEquals(BombWidget.BOMB_STATE_DISARMED, bomb(game).getBombState());
		assertFalse(game.findViewById(R.id.EnterButton).isEnabled());
		assertFalse(mPreferences.getBoolean(Constants.KEY_GAME_RUNNING, true));
		Scores scores = Scores.restoreScores(mApp);
		// The score is worked out from the timer read after disarming. For example, 595 seconds
		// left gives 20 * 6 * (595 + 420) = 121800.
		int score = 20 * 6 * (bomb(game).getTimerValue() + 60 * 7);
		assertEquals(score, scores.getScoreNumber(1).intValue());
		assertEquals("Player", scores.getCurrentScore().getName());
		assertTrue(scores.getAward1Attempt());
		assertTrue(scores.getAwardCompleted());
		assertFalse(scores.getAward10Second());
		// After disarming, the game starts an intent that must resolve to the high score screen
		// and build.
		run(shadowOf(game).getNextStartedActivity(), HighScoreActivity.class);
	}

	@Test
	public void onHardWithTheTimerOffOnlyAttemptsLeftScore() throws Exception {
		// Timer off and element count "7" are committed before the game starts, since the game
		// reads them when created.
		mPreferences.edit().putBoolean(Constants.KEY_TIMER_ENABLED, false)
				.putString(Constants.KEY_NUMBER_OF_ELEMENTS, "7").commit();
		ActivityController<TimeBombActivity> controller = startFromMenu(Constants.INTENT_ACTION_START_GAME);
		TimeBombActivity game = controller.get();
		CodeEngine engine = saved(controller).mCodeEng;
		assertEquals(7, engine.getCodeElements());
		// With the timer off, display 4 shows the plain seven_seg_disp drawable rather than a
		// digit.
		assertEquals(R.drawable.seven_seg_disp, image(game, R.id.SevenSegDisp4));

		enter(game, wrongCode(engine.getCode()));
		enter(game, engine.getCode());

		// The score has no timer term here: 20 * 7 * 360 = 50400.
		assertEquals(20 * 7 * (60 * 6), Scores.restoreScores(mApp).getScoreNumber(1).intValue());
		assertTrue(Scores.restoreScores(mApp).getAward3Attempt());
	}

	@Test
	public void aFailedLastAttemptDetonatesAndTheExplosionLeadsToTheGameOverMenu() throws Exception {
		ActivityController<TimeBombActivity> controller = startFromMenu(Constants.INTENT_ACTION_START_GAME);
		TimeBombActivity game = controller.get();
		String wrong = wrongCode(saved(controller).mCodeEng.getCode());

		// Seven wrong attempts leave the bomb armed. The eighth, on the last attempt, detonates
		// it. Its line is the page's child at index 7.
		for (int i = 0; i < 7; i++) {
			enter(game, wrong);
		}
		assertEquals(BombWidget.BOMB_STATE_ARMED, bomb(game).getBombState());
		enter(game, wrong);
		assertEquals(BombWidget.BOMB_STATE_DETONATED, bomb(game).getBombState());
		View last = ((ViewGroup) game.findViewById(R.id.NotePadPage)).getChildAt(7);
		assertEquals(" " + wrong.charAt(0) + " ", text(last, R.id.text_attempt_digit_1));
		assertFalse(game.findViewById(R.id.EnterButton).isEnabled());
		assertFalse(mPreferences.getBoolean(Constants.KEY_GAME_RUNNING, true));

		// Waits past the detonation delay. The explosion player is then started for a result with
		// the explosion animation and sound.
		UiClock.run(2200);
		ShadowActivity.IntentForResult explosion = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Constants.ACTIVITY_EXPLOSION_RESULT, explosion.requestCode);
		assertEquals(R.anim.explosion, explosion.intent.getIntExtra(Constants.INTENT_KEY_ANIMATION_ID, 0));
		assertEquals(R.raw.explosion, explosion.intent.getIntExtra(Constants.INTENT_KEY_SOUND_ID, 0));
		// Runs a copy of the intent, leaving explosion.intent itself to hand back through
		// receiveResult below.
		run(new Intent(explosion.intent), AnimationPlayerActivity.class);

		// RESULT_OK from the player makes the game open a menu with only New game and Main menu.
		shadowOf(game).receiveResult(explosion.intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("New game", "Main menu"), openMenu());
	}

	@Test
	public void aResumedGameRunsOutOfTimeAndWithoutTheExplosionTheMenuOpens() throws Exception {
		ActivityController<TimeBombActivity> first = startFromMenu(Constants.INTENT_ACTION_START_GAME);
		InstanceData data = saved(first);
		// Pausing again lets the screen write its own save now, so the edited copy written next is
		// the one that stays.
		first.pause();
		// Two seconds left, so the 3000 ms wait below runs the clock out.
		data.mTimerValue = 2;
		try (ObjectOutputStream out = new ObjectOutputStream(mApp.openFileOutput("instance", 0))) {
			out.writeObject(data);
		}
		mPreferences.edit().putBoolean(Constants.KEY_EXPLOSION_ENABLED, false).commit();

		// The menu, resumed inside startFromMenu, still finds a game running and sends Resume,
		// which loads the edited file.
		TimeBombActivity game = startFromMenu(Constants.INTENT_ACTION_RESUME_GAME).get();
		UiClock.run(3000);
		assertEquals(BombWidget.BOMB_STATE_DETONATED, bomb(game).getBombState());
		UiClock.run(2200);
		// With explosions off, no player is started after detonation. The game-over menu opens
		// directly.
		assertEquals(null, shadowOf(game).getNextStartedActivity());
		assertEquals(Arrays.asList("New game", "Main menu"), openMenu());
	}

	@Test
	public void theBombTakesAnEqualCodeAndDetonatesWithNoOneToTell() throws Exception {
		ActivityController<TimeBombActivity> controller = startFromMenu(Constants.INTENT_ACTION_START_GAME);
		String code = saved(controller).mCodeEng.getCode();
		BombWidget bomb = bomb(controller.get());

		// An equal but separate String, so the bomb must match the code by content.
		bomb.disarmBomb(new String(code));
		assertEquals(BombWidget.BOMB_STATE_DISARMED, bomb.getBombState());

		bomb.setExplosionEnabled(false);
		// Re-arms with the same code and detonates directly, with the explosion off. After the
		// delay it must read DETONATED.
		bomb.armBomb(code);
		bomb.detonateBomb();
		UiClock.run(2200);
		assertEquals(BombWidget.BOMB_STATE_DETONATED, bomb.getBombState());
	}

	@Test
	public void aCountdownStartedAgainRunsOnceAndStaysStoppedAfterZero() throws Exception {
		// A display created outside any layout. Its messages go to owner, which records each what
		// value.
		SevenSegDispWidget timer = new SevenSegDispWidget(mApp);
		final List<Integer> sent = new ArrayList<Integer>();
		Handler owner = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				sent.add(msg.what);
			}
		};

		// Starting twice must leave one countdown. After about two ticks 100 reads 98, where two
		// countdowns would read lower.
		timer.startCountDownTimer(100, owner);
		timer.startCountDownTimer(100, owner);
		UiClock.run(2100);
		assertEquals(98, timer.getTimerValue());

		// A one-second count reaches zero within 1.2 s and reports SEVEN_SEG_DISP_TIMEOUT.
		timer.startCountDownTimer(1, owner);
		UiClock.run(1200);
		assertTrue(sent.contains(SevenSegDispWidget.SEVEN_SEG_DISP_TIMEOUT));
		// Pausing and resuming after zero must not restart the count. No message may arrive in the
		// next 1.1 s.
		timer.pauseTimer();
		timer.resumeTimer();
		sent.clear();
		UiClock.run(1100);
		assertEquals(new ArrayList<Integer>(), sent);
	}

	@Test
	public void theExplosionPlayerPlaysTheAnimationAndClosesAfterIt() throws Exception {
		// The animation player's intent is built directly, with the animation and sound ids it
		// reads as extras.
		Intent intent = Constants.newIntent(null, Constants.INTENT_ACTION_ANIMATION_PLAYER);
		intent.putExtra(Constants.INTENT_KEY_ANIMATION_ID, R.anim.explosion);
		intent.putExtra(Constants.INTENT_KEY_SOUND_ID, R.raw.explosion);
		AnimationPlayerActivity player = run(intent, AnimationPlayerActivity.class).get();

		UiClock.run(100);
		AnimationDrawable animation = (AnimationDrawable) player.findViewById(R.id.Animation).getBackground();
		assertEquals(27, animation.getNumberOfFrames());
		assertTrue(animation.isRunning());
		assertFalse(player.isFinishing());
		// Waits 27 * 40 + 300 = 1380 ms. The player must then be finishing.
		UiClock.run(27 * 40 + 300);
		assertTrue(player.isFinishing());
	}

	@Test
	public void aGameLeftForTheMainMenuIsResumedWhereItWas() throws Exception {
		ActivityController<TimeBombActivity> controller = startFromMenu(Constants.INTENT_ACTION_START_GAME);
		TimeBombActivity game = controller.get();
		String code = saved(controller).mCodeEng.getCode();
		enter(game, wrongCode(code));
		// One extra press after the attempt leaves digit 3 changed but not entered. The resumed
		// game must show that change too.
		game.findViewById(R.id.CodeInputUp3).performClick();
		UiClock.run(1100);
		choose(game, "Main menu");
		assertTrue(game.isFinishing());
		// Pausing the finishing screen writes the game to the "instance" file that Resume loads.
		// The timer is read only after this.
		controller.pause();
		int timeLeft = bomb(game).getTimerValue();

		ActivityController<TimeBombActivity> resumed = startFromMenu(Constants.INTENT_ACTION_RESUME_GAME);
		TimeBombActivity again = resumed.get();
		assertEquals(timeLeft, bomb(again).getTimerValue());
		assertEquals(R.drawable.seven_seg_7_disp, image(again, R.id.Attempts));
		assertEquals(" " + wrongCode(code).charAt(0) + " ", text(again.findViewById(R.id.NotepadLine1),
				R.id.text_attempt_digit_1));
		String entered = wrongCode(code);
		// The third character is the entered one plus one step. For example, "1111" with one press
		// becomes "1121", and "2222" becomes "2232".
		assertEquals(entered.substring(0, 2) + (char) (entered.charAt(2) + 1) + entered.charAt(3),
				((DeArmingDeviceWidget) again.findViewById(R.id.DeArmingDeviceDisplay)).getCode());
		assertEquals(code, saved(resumed).mCodeEng.getCode());

		resumed.pause();
		// With limited attempts off, a new game shows the blank attempts drawable and an empty
		// notepad.
		mPreferences.edit().putBoolean(Constants.KEY_LIMITED_ATTEMPTS, false).commit();
		TimeBombActivity fresh = startFromMenu(Constants.INTENT_ACTION_START_GAME).get();
		assertEquals(R.drawable.seven_seg_disp, image(fresh, R.id.Attempts));
		assertEquals("", text(fresh.findViewById(R.id.NotepadLine1), R.id.text_ok));
	}

	@Test
	public void pauseStopsTheGameResumeGoesOnAndNewGameStartsAfresh() throws Exception {
		TimeBombActivity game = startFromMenu(Constants.INTENT_ACTION_START_GAME).get();
		game.openOptionsMenu();
		// A running game's menu offers these four items in this order.
		assertEquals(Arrays.asList("Pause", "New game", "Help", "Main menu"), openMenu());
		game.closeOptionsMenu();

		// Pausing disables Enter and the code arrows and freezes the timer over 1.2 s. The same
		// item then reads "Resume".
		choose(game, "Pause");
		int paused = bomb(game).getTimerValue();
		assertFalse(game.findViewById(R.id.EnterButton).isEnabled());
		assertFalse(game.findViewById(R.id.CodeInputUp1).isEnabled());
		UiClock.run(1200);
		assertEquals(paused, bomb(game).getTimerValue());

		choose(game, "Resume");
		assertTrue(game.findViewById(R.id.EnterButton).isEnabled());
		UiClock.run(1100);
		assertEquals(paused - 1, bomb(game).getTimerValue());

		// New game finishes this screen and starts another game screen, which must be a different
		// activity with an armed bomb.
		choose(game, "New game");
		assertTrue(game.isFinishing());
		TimeBombActivity next = run(shadowOf(game).getNextStartedActivity(), TimeBombActivity.class).get();
		assertEquals(BombWidget.BOMB_STATE_ARMED, bomb(next).getBombState());
		assertNotEquals(game, next);
	}
}
