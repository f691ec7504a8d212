/*
 * Checks the high score table under Robolectric, with its private file: ranking and shifting,
 * saving and restoring, lines outside the table, and the award flags. Each test gets its table
 * from restoreScores, and the first asserts of the restore test expect it to start empty.
 */
package com.talrelin.timebomb;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void aScoreIsInsertedAtItsRankAndTheLinesBelowMoveDownWithTheirFlags() {
		Scores scores = Scores.restoreScores(mApp);
		for (int i = 1; i <= 10; i++) {
			scores.setCurrentScore("P" + i, i * 1000, false);
		}
		assertEquals("P10", scores.getName(1));
		assertEquals(1000, scores.getScoreNumber(10).intValue());
		scores.setSubmitted(6, true);

		scores.setCurrentScore("New", 6000, false);

		assertEquals("P6", scores.getName(5));
		assertEquals("New", scores.getName(6));
		assertEquals(6000, scores.getScoreNumber(6).intValue());
		assertFalse(scores.getSubmitted(6));
		assertEquals("P5", scores.getName(7));
		assertTrue(scores.getSubmitted(7));
		assertEquals("P2", scores.getName(10));

		// 1500 beats no line, since the last holds P2 with 2000, so the table stays the same, but
		// it still becomes the current score.
		scores.setCurrentScore("Low", 1500, false);
		assertEquals("P2", scores.getName(10));
		assertEquals("Low", scores.getCurrentScore().getName());
		assertEquals(1500, scores.getCurrentScore().getScore().intValue());
	}

	@Test
	public void theTableIsSavedAndRestored() {
		Scores empty = Scores.restoreScores(mApp);
		assertEquals("", empty.getName(1));
		assertEquals(0, empty.getScoreNumber(1).intValue());
		assertEquals("", empty.getCurrentScore().getName());

		Scores scores = Scores.restoreScores(mApp);
		scores.setCurrentScore("Ann", 3000, true);
		scores.setName(1, "Zed", true);
		scores.setSubmitted(1, true);
		// This clear is not saved, so the restored copy below still has Ann as its current score.
		scores.clearCurrentScore(false);

		Scores restored = Scores.restoreScores(mApp);
		assertEquals("Zed", restored.getName(1));
		assertEquals(3000, restored.getScoreNumber(1).intValue());
		assertTrue(restored.getSubmitted(1));
		// getPosition just returns the line number it is given.
		assertEquals(1, restored.getPosition(1).intValue());
		assertEquals("Ann", restored.getCurrentScore().getName());

		restored.clearCurrentScore(true);
		assertEquals(0, Scores.restoreScores(mApp).getCurrentScore().getScore().intValue());
	}

	@Test
	public void linesOutsideTheTableAreIgnored() {
		Scores scores = Scores.restoreScores(mApp);
		scores.setCurrentScore("Ann", 3000, true);
		scores.setName(0, "X", true);
		scores.setName(11, "Y", true);
		scores.setSubmitted(11, true);

		Scores restored = Scores.restoreScores(mApp);
		assertEquals("Ann", restored.getName(1));
		assertEquals("", restored.getName(11));
		assertEquals(0, restored.getScoreNumber(0).intValue());
		assertFalse(restored.getSubmitted(11));
	}

	@Test
	public void awardsFollowAttemptsAndTimeLeftAndStaySet() {
		Scores scores = Scores.restoreScores(mApp);
		assertFalse(scores.getAwardCompleted());

		// One attempt with the timer off sets completed, 1-attempt and 3-attempt; 0 seconds is
		// below the time awards' range.
		scores.setAwards(1, 0);
		assertTrue(scores.getAwardCompleted());
		assertTrue(scores.getAward1Attempt());
		assertTrue(scores.getAward3Attempt());
		assertFalse(scores.getAward10Second());

		// 11 seconds is outside 1 to 10, and the 1-attempt flag stays set from before.
		scores.setAwards(4, 11);
		assertTrue(scores.getAward1Attempt());
		assertFalse(scores.getAward10Second());

		scores.setAwards(4, 10);
		assertTrue(scores.getAward10Second());
		assertFalse(scores.getAward5Second());
		scores.setAwards(4, 5);
		assertTrue(scores.getAward5Second());
		// setAwards alone does not save; this saved setCurrentScore writes the awards too.
		scores.setCurrentScore("Ann", 100, true);

		Scores restored = Scores.restoreScores(mApp);
		assertTrue(restored.getAward1Attempt());
		assertTrue(restored.getAward5Second());

		// A new table, not restored, has no earlier flags, so 3 attempts sets only the 3-attempt
		// award.
		Scores threeAttempts = new Scores(mApp, 10);
		threeAttempts.setAwards(3, 0);
		assertTrue(threeAttempts.getAward3Attempt());
		assertFalse(threeAttempts.getAward1Attempt());
	}
}
