/*
 * Generates and scores a secret code for a guessing game. It builds a random string of digits from
 * 1 to the element count, then grades a guess into exactly placed, misplaced and absent digits.
 * The size and element count set by reset or the setters are shared by generation and grading, and
 * the class is Serializable so its state can be stored or passed as a whole.
 */
package com.talrelin.timebomb.lib;

import java.io.Serializable;
import java.util.Random;

public class CodeEngine implements Serializable {

	private static final long serialVersionUID = -513948438568219140L;

	// Constructor
	public CodeEngine(int codeSize, int codeElements) {
		reset(codeSize, codeElements);
	}

	// Public functions
	public void reset() {
		// Starts from an empty string because initCode appends one digit per position.
		mCode = new String();
		initCode();
	}

	public void reset(int codeSize, int codeElements) {
		mCodeSize = codeSize;
		mCodeElements = codeElements;
		reset();
	}

	public AttemptResult newAttemptResult() {
		return new AttemptResult();
	}

	public AttemptResult attempt(String code) {
		return checkAttempt(code);
	}

	public void setCodeSize(int size) {
		mCodeSize = size;
		// Clears the code without generating a new one, so getCode returns an empty string until
		// reset() runs.
		mCode = new String();
	}

	public void setCodeElements(int elements) {
		mCodeElements = elements;
	}

	public int getCodeSize() {
		return mCodeSize;
	}

	public int getCodeElements() {
		return mCodeElements;
	}

	public String getCode() {
		return mCode;
	}

	// internal members
	private int mCodeSize;
	private int mCodeElements;
	private String mCode;

	// internal functions
	private void initCode() {

		Random rand = new Random();

		for (int i = 0; i < mCodeSize; i++) {
			// nextInt(n) + 1 gives digits 1 to n, e.g. 6 elements allow 1 to 6; an element count
			// of 0 or less makes nextInt throw IllegalArgumentException.
			mCode += "" + (rand.nextInt(mCodeElements) + 1);
		}
	}

	/**
	 * The guess must be at least as long as the code, or charAt throws
	 * StringIndexOutOfBoundsException; used code positions are recorded as digit strings and
	 * looked up with contains.
	 */
	private AttemptResult checkAttempt(String code) {

		String correctCodePositions = new String();
		String incorrectCodePositions = new String();
		Integer incorrectPosFound = -1;
		AttemptResult attempt = new AttemptResult();

		attempt.mValidCode = false;
		attempt.mCode = code;
		attempt.mCorrect = 0;
		attempt.mIncorrect = 0;
		attempt.mWrong = 0;

		// First step -> check correct elements
		for (int i = 0; i < mCode.length(); i++) {
			// Exact matches are counted first so their code positions cannot be used again as
			// misplaced matches.
			if (code.charAt(i) == mCode.charAt(i)) {
				attempt.mCorrect++;
				correctCodePositions += i;
			}
		}

		// Second step -> check incorrect elements
		for (Integer i = 0; i < mCode.length(); i++) {
			if (!correctCodePositions.contains(i.toString())) {
				incorrectPosFound = -1;
				boolean posAlreadyChecked;
				// Walks the indexOf matches of this guess digit in the code, skipping positions
				// already used by an exact or earlier misplaced match, until a free one is found
				// or none remains (-1).
				do {
					incorrectPosFound++;
					if (incorrectPosFound < mCodeSize) {
						// looking for idx if same char was found somewhere
						// else in the code
						incorrectPosFound = mCode.indexOf(code.charAt(i), incorrectPosFound);
						if (incorrectCodePositions.contains(incorrectPosFound.toString())
								|| correctCodePositions.contains(incorrectPosFound.toString())) {
							posAlreadyChecked = true;
						} else {
							posAlreadyChecked = false;
						}
					} else {
						// we're at the end
						incorrectPosFound = -1;
						posAlreadyChecked = false;
					}
				} while (posAlreadyChecked && incorrectPosFound != -1);

				if (incorrectPosFound != -1) {
					attempt.mIncorrect++;
					incorrectCodePositions += incorrectPosFound.toString();
				}
			}

		}

		// Example: code 1234 and guess 1325 give one exact (1), two misplaced (3 and 2) and one
		// absent (5), so correct 1, incorrect 2, wrong 1.
		attempt.mWrong = mCodeSize - attempt.mCorrect - attempt.mIncorrect;

		if (attempt.mCorrect == mCodeSize) {
			attempt.mValidCode = true;
		}
		return attempt;
	}

}
