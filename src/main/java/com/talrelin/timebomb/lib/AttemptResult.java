/*
 * A serializable result for one code guess: counts of correct, incorrect and wrong digits, the
 * guessed code and a validity flag, all cleared by reset.
 */
package com.talrelin.timebomb.lib;

import java.io.Serializable;

public class AttemptResult implements Serializable {
	private static final long serialVersionUID = 2499257125934969670L;
	protected Integer mCorrect;
	protected Integer mIncorrect;
	protected Integer mWrong;
	protected String mCode;
	protected boolean mValidCode;

	public AttemptResult() {
		// reset can be overridden, and a subclass override runs here before the subclass's own
		// fields are set.
		reset();
	}

	public void reset() {
		mCorrect = 0;
		mIncorrect = 0;
		mWrong = 0;
		mCode = "";
		mValidCode = false;
	}

	public Integer getCorrect() {
		return mCorrect;
	}

	public Integer getIncorrect() {
		return mIncorrect;
	}

	public Integer getWrong() {
		return mWrong;
	}

	public String getCode() {
		return mCode;
	}

	public boolean isCodeValid() {
		return mValidCode;
	}
}
