/*
 * Checks the code engine's code range and scoring, and how Attempts treats numbers outside its
 * range. No seeded random source is used: engineWith resets a 4-digit, 3-element engine until its
 * random code is the one wanted. assertScore also checks that correct, incorrect and wrong always
 * add up to 4.
 */
package com.talrelin.timebomb.lib;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CodeRulesTest {

	/** An engine whose random code came out as the given one. */
	private static CodeEngine engineWith(String code) {
		CodeEngine engine = new CodeEngine(4, 3);
		// With 3 elements there are 81 codes of 4 digits, so on average this loop takes about 81
		// tries.
		while (!engine.getCode().equals(code)) {
			engine.reset(4, 3);
		}
		return engine;
	}

	private static void assertScore(String code, String guess, int correct, int incorrect) {
		AttemptResult result = engineWith(code).attempt(guess);
		assertEquals(code + " " + guess, correct, result.getCorrect().intValue());
		assertEquals(code + " " + guess, incorrect, result.getIncorrect().intValue());
		assertEquals(4 - correct - incorrect, result.getWrong().intValue());
		assertEquals(correct == 4, result.isCodeValid());
	}

	@Test
	public void codesUseDigitsFromOneToTheNumberOfElements() {
		for (int i = 0; i < 50; i++) {
			assertTrue(new CodeEngine(4, 5).getCode().matches("[1-5]{4}"));
		}
		CodeEngine engine = new CodeEngine(4, 5);
		engine.reset();
		assertTrue(engine.getCode(), engine.getCode().matches("[1-5]{4}"));
	}

	@Test
	public void aGuessIsScoredWithEachDigitOfTheCodeCountedOnce() {
		// Each code digit counts at most once. For 1123 against 1111, the two 1s in place are
		// correct, and the other two 1s of the guess find no unmatched 1 left in the code, which
		// gives 2 and 0.
		assertScore("1123", "1123", 4, 0);
		assertScore("1123", "3211", 0, 4);
		assertScore("1123", "1111", 2, 0);
		assertScore("1122", "2221", 1, 2);
		assertScore("1233", "3333", 2, 0);
		assertScore("1223", "2111", 0, 2);
	}

	@Test
	public void attemptsOutsideTheRangeAreIgnored() {
		Attempts attempts = new Attempts(8);
		AttemptResult result = engineWith("1123").attempt("3211");

		// 0 and 9 lie outside 1 to 8, so neither call changes anything and the attempt number
		// stays 1.
		attempts.setAttempt(0, result);
		attempts.setAttempt(9, result);
		assertEquals(1, attempts.getAttemptNumber());
		assertEquals(0, attempts.getIncorrect(9).intValue());
		assertNull(attempts.getCode(0));

		attempts.setAttempt(8, result);
		assertEquals(8, attempts.getAttemptNumber());
		assertEquals("3211", attempts.getCode());
		assertEquals(4, attempts.getIncorrect().intValue());

		// The number may go one past the maximum, to 9, but a set to 10 is refused.
		attempts.setAttemptNumber(9);
		assertEquals(9, attempts.getAttemptNumber());
		attempts.setAttemptNumber(10);
		assertEquals(9, attempts.getAttemptNumber());
		assertEquals(Attempts.Marked.ATTEMPT_UNMARKED, attempts.getMarkedDigit(1));

		attempts.setMarkedDigit(8, 2, Attempts.Marked.ATTEMPT_MARKED_CORRECT);
		assertEquals(Attempts.Marked.ATTEMPT_MARKED_CORRECT, attempts.getMarkedDigit(8, 2));
		// reset clears the marks and the codes, and sets the entered code back to all 1s.
		attempts.reset();
		assertEquals(Attempts.Marked.ATTEMPT_UNMARKED, attempts.getMarkedDigit(8, 2));
		assertEquals("", attempts.getCode(8));
		assertFalse(attempts.getAttempt(8).isCodeValid());
		assertEquals("1111", attempts.getCurrentlyEnteredCode());
	}
}
