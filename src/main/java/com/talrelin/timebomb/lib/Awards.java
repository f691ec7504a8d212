/*
 * Turns a Scores object into Scoreloop achievements and submits them. setAwards picks the highest
 * tier reached in each group, and each tier setter also sets the tiers below it. For example, a
 * score of 80000 unlocks 75000, 50000, 30000 and 10000. setAward only marks an award when
 * achievements have loaded, and syncAwards only submits after at least one award has been marked.
 */
package com.talrelin.timebomb.lib;

import com.talrelin.timebomb.Scores;
import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class Awards {
	
	private static final String AWARD_1_ATTEMPT = "com.talrelin.timebomb.awards_1_attempt";
	private static final String AWARD_3_ATTEMPT = "com.talrelin.timebomb.awards_3_attempts";
	private static final String AWARD_10_SECOND = "com.talrelin.timebomb.awards_10_seconds";
	private static final String AWARD_5_SECOND = "com.talrelin.timebomb.awards_5_seconds";
	private static final String AWARD_10000 = "com.talrelin.timebomb.awards_10000";
	private static final String AWARD_30000 = "com.talrelin.timebomb.awards_30000";
	private static final String AWARD_50000 = "com.talrelin.timebomb.awards_50000";
	private static final String AWARD_75000 = "com.talrelin.timebomb.awards_75000";
	private static final String AWARD_100000 = "com.talrelin.timebomb.awards_100000";
	private static final String AWARD_COMPLETED = "com.talrelin.timebomb.awards_completed";


	/**
	 * Set by any successful setAward and never cleared here, so once it is true every later
	 * setAwards call submits.
	 */
	private boolean mDirty = false;
	
	public void setAwards(Scores scoreObject) {
		if(scoreObject != null){
			// Only the entry numbered 1 in the Scores object is checked against the thresholds.
			int score = scoreObject.getScoreNumber(1);
						
			/* Set scores awards */
			if(score >= 100000) 
				setAward100000();
			else if(score >= 75000)
				setAward75000();
			else if(score >= 50000)
				setAward50000();
			else if(score >= 30000)
				setAward30000();
			else if(score >= 10000)
				setAward10000();
			
			/* Set time awards */
			if(scoreObject.getAward5Second()) 
				setAward5Second();
			else if (scoreObject.getAward10Second())
				setAward10Second();
			
			/* Set attempt awards */
			if (scoreObject.getAward1Attempt()) 
				setAward1Attempt();
				
			else if (scoreObject.getAward3Attempt()) 
				setAward3Attempt();
		
			/* Set completed award */
			if(scoreObject.getAwardCompleted())
				setAwardCompleted();

			// This runs even when no award was set, and the mDirty check inside decides whether
			// anything is sent.
			syncAwards();
		}
	}

	/* Set attempt achievements */
	private void setAward3Attempt(){
		setAward(AWARD_3_ATTEMPT);	
	}
	
	/**
	 * One attempt also counts for the three-attempt award.
	 */
	private void setAward1Attempt(){
		setAward(AWARD_1_ATTEMPT);	
		setAward(AWARD_3_ATTEMPT);	
	}

	/* Set time achievements */
	private void setAward10Second(){
		setAward(AWARD_10_SECOND);
	}
	
	/**
	 * Five seconds also grants the ten-second award.
	 */
	private void setAward5Second(){
		setAward(AWARD_5_SECOND);
		setAward10Second();	
	}

	/* Set score achievements */
	private void setAward10000(){
		setAward(AWARD_10000);
	}
	
	private void setAward30000(){
		setAward(AWARD_30000);
		setAward10000();	}

	private void setAward50000() {
		setAward(AWARD_50000);
		setAward30000();
	}
	
	private void setAward75000() {
		setAward(AWARD_75000);
		setAward50000();
	}

	private void setAward100000(){
		setAward(AWARD_100000);
		setAward75000();
	}

	/* Set miscellaneous achievements */
	private void setAwardCompleted() {
		setAward(AWARD_COMPLETED);
	}
	
	/* Save the achievements locally */
	private void setAward(String award){
		// If achievements have not loaded yet, the award is dropped without error and mDirty stays
		// as it was.
		if (ScoreloopManagerSingleton.get().hasLoadedAchievements()) {
		    final Achievement achievement = ScoreloopManagerSingleton.get().getAchievement(award);
		    achievement.setAchieved();
		    mDirty = true;
		}
	}
	
	/* Sync the achievements with scoreloop */
	private void syncAwards(){
		// Submit all local achievements to the backend.
		if (mDirty)
			ScoreloopManagerSingleton.get().submitAchievements(null);
	}
}
