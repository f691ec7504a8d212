package com.talrelin.timebomb;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The local high score table: lines 1 to 10, best first, the last game's score and the awards,
 * kept in a private file of the app.
 */
public class Scores {

	/**
	 * One private file holds the whole table, the last game's score and the awards; every save
	 * rewrites it.
	 */
	private static final String FILE_NAME = "scores";
	// Constants.DEFAULT_TOP_SCORE_NUMBER
	private static final int TOP_SCORE_NUMBER = 10;

	/**
	 * One score: a name and its points. An empty line has the name "" and 0 points.
	 */
	public static class Score implements Serializable {
		private static final long serialVersionUID = 1L;
		private String mName = "";
		private Integer mScore = 0;
		private boolean mSubmitted = false;

		public String getName() {
			return mName;
		}

		public Integer getScore() {
			return mScore;
		}
	}

	/** What the file holds. */
	private static class Table implements Serializable {
		private static final long serialVersionUID = 1L;
		private Score[] mLines;
		private Score mCurrent = new Score();
		private boolean mAward1Attempt;
		private boolean mAward3Attempt;
		private boolean mAward10Second;
		private boolean mAward5Second;
		private boolean mAwardCompleted;
	}

	private final Context mContext;
	private Table mTable = new Table();

	public Scores(Context context, int lines) {
		mContext = context;
		// Every line starts as an empty Score, so getLine never returns null for a line in range.
		mTable.mLines = new Score[lines];
		for (int i = 0; i < lines; i++) {
			mTable.mLines[i] = new Score();
		}
	}

	/**
	 * Gives the saved table, or an empty one when nothing could be read.
	 */
	public static Scores restoreScores(Context context) {
		Scores scores = new Scores(context, TOP_SCORE_NUMBER);
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE_NAME));
			try {
				// The saved table replaces the fresh one whole, its line count included.
				scores.mTable = (Table) in.readObject();
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			// Nothing saved yet
		} catch (IOException | ClassNotFoundException e) {
			// An unreadable file gives an empty table, dropping anything read before the failure.
			scores = new Scores(context, TOP_SCORE_NUMBER);
		}
		return scores;
	}

	private void save() {
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
			try {
				out.writeObject(mTable);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// The table stays in memory only
		}
	}

	/**
	 * Lines are numbered from 1; any other number gives an empty line that nothing keeps.
	 */
	private Score getLine(int line) {
		if (line >= 1 && line <= mTable.mLines.length) {
			return mTable.mLines[line - 1];
		}
		// A new Score each call, so setters given a line outside 1 to the table's length change
		// nothing that is kept.
		return new Score();
	}

	public Integer getPosition(int line) {
		return line;
	}

	public String getName(int line) {
		return getLine(line).mName;
	}

	public Integer getScoreNumber(int line) {
		return getLine(line).mScore;
	}

	public boolean getSubmitted(int line) {
		return getLine(line).mSubmitted;
	}

	public void setSubmitted(int line, boolean submitted) {
		getLine(line).mSubmitted = submitted;
		save();
	}

	public void setName(int line, String name, boolean save) {
		getLine(line).mName = name;
		if (save) {
			save();
		}
	}

	public Score getCurrentScore() {
		return mTable.mCurrent;
	}

	public void clearCurrentScore(boolean save) {
		mTable.mCurrent = new Score();
		if (save) {
			save();
		}
	}

	public void setCurrentName(String name, boolean save) {
		mTable.mCurrent.mName = name;
		if (save) {
			save();
		}
	}

	/**
	 * Records a finished game as the current score and, when it beats a line, inserts it there:
	 * the lines below move down and the last one drops off.
	 */
	public void setCurrentScore(String name, int score, boolean save) {
		mTable.mCurrent = new Score();
		mTable.mCurrent.mName = name;
		mTable.mCurrent.mScore = score;

		Score[] lines = mTable.mLines;
		for (int i = 0; i < lines.length; i++) {
			if (score > lines[i].mScore) {
				// Moves lines i to length-2 down one and overwrites the last; each Score moves
				// with its submitted flag.
				System.arraycopy(lines, i, lines, i + 1, lines.length - i - 1);
				// A fresh Score, so the inserted line starts unsubmitted and is not the same
				// object as mCurrent.
				lines[i] = new Score();
				lines[i].mName = name;
				lines[i].mScore = score;
				break;
			}
		}
		if (save) {
			save();
		}
	}

	/**
	 * Records the awards of a won game; timeLeft is 0 when the timer is off. A flag once set stays
	 * set, and is saved with the table.
	 */
	public void setAwards(int attempts, int timeLeft) {
		// Nothing is saved here; the flags reach the file only with a later save, such as
		// setCurrentScore with save true.
		mTable.mAwardCompleted = true;
		mTable.mAward1Attempt |= (attempts == 1);
		mTable.mAward3Attempt |= (attempts <= 3);
		// A timeLeft of 0 (timer off) never earns a time award.
		mTable.mAward10Second |= (timeLeft >= 1 && timeLeft <= 10);
		mTable.mAward5Second |= (timeLeft >= 1 && timeLeft <= 5);
	}

	public boolean getAward1Attempt() {
		return mTable.mAward1Attempt;
	}

	public boolean getAward3Attempt() {
		return mTable.mAward3Attempt;
	}

	public boolean getAward10Second() {
		return mTable.mAward10Second;
	}

	public boolean getAward5Second() {
		return mTable.mAward5Second;
	}

	public boolean getAwardCompleted() {
		return mTable.mAwardCompleted;
	}
}
