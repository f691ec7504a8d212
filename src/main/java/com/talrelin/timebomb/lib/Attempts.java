/*
 * Holds a fixed number of guess slots, plus the current attempt number and the code being typed.
 * Attempt numbers start at 1, and every accessor checks the range 1..max, returning 0, null or the
 * unmarked colour outside it instead of throwing. Each Attempt adds per-digit colour marks to the
 * counts inherited from AttemptResult. reset goes back to attempt 1, sets the typed code to "1111"
 * and clears every slot.
 */
package com.talrelin.timebomb.lib;

import java.io.Serializable;

class Attempts implements Serializable {
	private static final long serialVersionUID = 7285347888708988521L;
	private Attempt[] mAttempt;
	private int mMaxAttempts;
	private int mCurrentAttempt;
	private String mCurrentlyEnterCode;
	
	public Attempts(int maxAttempts)
	{
		// A maximum of zero gives an empty array with no valid attempt number, and a negative one
		// throws NegativeArraySizeException.
		mMaxAttempts = maxAttempts;
		mAttempt = new Attempt[mMaxAttempts];

		for(int i = 0; i < mMaxAttempts; i++)
			mAttempt[i] = new Attempt();

		reset();
	}

	public class Attempt extends AttemptResult implements Serializable {
		private static final long serialVersionUID = -5465935571357041889L;

		public Attempt() {
			mMarked = new Marked();			
		}
		
		@Override
		public void reset(){
			super.reset();
			/* Called from the super constructor before mMarked is set */
			if(mMarked != null)
				mMarked.reset();
		}

		private Marked mMarked;
		
		public int getMarkedDigit(int digit) {
			return mMarked.getMarkedDigit(digit);
		}
		
		public void setMarkedDigit(int digit, int marked){
			mMarked.setMarkedDigit(digit, marked);
		}
	}

	public void reset() {
		mCurrentAttempt = 1;
		mCurrentlyEnterCode = "1111";
		for(int i = 0; i < mMaxAttempts; i++)
			mAttempt[i].reset();
	}

	/**
	 * Copies the counts and the code into the slot and makes that attempt current. It leaves the
	 * slot's validity flag and marks untouched, and out-of-range numbers are ignored.
	 */
	public void setAttempt(int attemptNumber, AttemptResult attempt) {
		if(attemptNumber > 0 && attemptNumber <= mMaxAttempts) {
			mCurrentAttempt = attemptNumber;

			mAttempt[mCurrentAttempt - 1].mCorrect = attempt.mCorrect;
			mAttempt[mCurrentAttempt - 1].mIncorrect = attempt.mIncorrect;
			mAttempt[mCurrentAttempt - 1].mWrong = attempt.mWrong;
			// Only the String reference is copied, so the slot and the source share it.
			mAttempt[mCurrentAttempt - 1].mCode = attempt.mCode;
		}
	}

	public Attempt getAttempt(int attempt) {
		if(attempt > 0 && attempt <= mMaxAttempts)
			return mAttempt[attempt - 1];
		else
			return null;
	}
	
	public int getMaxAttempts(){
		return mMaxAttempts;
	}

	public void setCurrentlyEnteredCode(String code) {
		mCurrentlyEnterCode = code;
	}

	public void setAttemptNumber(int attempt) {
		// This allows max + 1 so the counter can move past the last slot. For example, with 8
		// slots it can be 9, after which the no-argument getters return 0 or null.
		if(attempt > 0 && attempt <= mMaxAttempts + 1)
			mCurrentAttempt = attempt;
	}

	public int getAttemptNumber() {
		return mCurrentAttempt;
	}
	
	public void setMarkedDigit(int attempt, int digit, int marked){
		if(attempt > 0 && attempt <= mMaxAttempts)
			mAttempt[attempt - 1].setMarkedDigit(digit, marked);
	}

	public int getMarkedDigit(int digit) {
		return getMarkedDigit(mCurrentAttempt, digit);
	}
	
	public int getMarkedDigit(int attempt, int digit) {
		if(attempt > 0 && attempt <= mMaxAttempts)
			return mAttempt[attempt - 1].getMarkedDigit(digit);
		else
			return Marked.ATTEMPT_UNMARKED;
	}

	public Integer getCorrect() {
		return getCorrect(mCurrentAttempt);
	}

	public Integer getCorrect(int attempt) {
		if(attempt > 0 && attempt <= mMaxAttempts)
			return mAttempt[attempt - 1].getCorrect();
		else
			return 0;
	}

	public Integer getIncorrect() {
		return getIncorrect(mCurrentAttempt);
	}

	public Integer getIncorrect(int attempt) {
		if(attempt > 0 && attempt <= mMaxAttempts)
			return mAttempt[attempt - 1].getIncorrect();
		else
			return 0;
	}

	public Integer getWrong() {
		return getWrong(mCurrentAttempt);
	}

	public Integer getWrong(int attempt) {
		if(attempt > 0 && attempt <= mMaxAttempts)
			return mAttempt[attempt - 1].getWrong();
		else
			return 0;
	}

	public String getCode() {
		return getCode(mCurrentAttempt);
	}

	public String getCode(int attempt) {
		if(attempt > 0 && attempt <= mMaxAttempts)
			return mAttempt[attempt - 1].getCode();
		else
			return null;
	}

	public String getCurrentlyEnteredCode() {
		return mCurrentlyEnterCode;
	}
	
	/* Basic class handling markings for colored buttons */
	public static class Marked implements Serializable{
		private static final long serialVersionUID = -6026589133488912519L;

		/**
		 * Marks are colour resource ids, so a value read back can be used directly as a text
		 * colour resource.
		 */
		public static final int ATTEMPT_UNMARKED = R.color.pencolor;
		public static final int ATTEMPT_MARKED_CORRECT = R.color.correct;
		public static final int ATTEMPT_MARKED_INCORRECT = R.color.incorrect; 

		protected int mDigit1;
		protected int mDigit2;
		protected int mDigit3;
		protected int mDigit4;

		public Marked() {
			reset();
		}
		public void reset() {
			mDigit1 = ATTEMPT_UNMARKED;
			mDigit2 = ATTEMPT_UNMARKED;
			mDigit3 = ATTEMPT_UNMARKED;
			mDigit4 = ATTEMPT_UNMARKED;
		}
				
		/**
		 * Only digits 1 to 4 are stored, and any other digit is ignored.
		 */
		protected void setMarkedDigit(int digit, int marked){
			switch(digit) {
				case 1:
					mDigit1 = marked;
					break;
				case 2:
					mDigit2 = marked;
					break;
				case 3:
					mDigit3 = marked;
					break;
				case 4:
					mDigit4 = marked;
					break;
			}
		}

		protected int getMarkedDigit(int digit) {
			// For a digit outside 1 to 4 this returns 0, not ATTEMPT_UNMARKED.
			int marked = 0;
			switch(digit) {
				case 1:
					marked = mDigit1;
					break;
				case 2:
					marked = mDigit2;
					break;
				case 3:
					marked = mDigit3;
					break;
				case 4:
					marked = mDigit4;
					break;
			}
			return marked;
		}
	}
}
