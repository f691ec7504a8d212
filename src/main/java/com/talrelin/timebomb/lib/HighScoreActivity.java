package com.talrelin.timebomb.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrelin.timebomb.Scores;
import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.PostScoreOverlayActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

/**
 * Shows the local high score table, lets the player rename the selected entry, and submits the top
 * local score to Scoreloop. It waits for the submit result, then shows the result screen and the
 * post-score screen in turn.
 */
public class HighScoreActivity extends AdMobActivity 	
						  implements View.OnClickListener, OnScoreSubmitObserver
{	
	// Constants.
	private static final int MAX_LINES = 10;
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the two overlays apart by
	 * these values.
	 */
	private static final int SHOW_RESULT = 0;
	private static final int POST_SCORE = 1;
	
	private Scores mLocalScores = null;
		
	private HighScoreLinesWidget mHighScoreLinesWidget;
	
	private boolean mDisplayLocalScore;
	private boolean mDisplayCurrentScore;
	
	private Button mSubmitButton;
	
	private int mSubmitStatus;
	
	// Message used to communicate with "HighScoreLineWidget" class
	public static final int MESSAGE_NAME_CLICK = 1;
	// Receives messages from "HighScoreLineWidget" class
	public Handler mCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
			    case (MESSAGE_NAME_CLICK):
			    {
			    	if(mDisplayLocalScore == true)
			    	{
			    		showEnterNameDialog();
			    	}
			    }
			}
		}
	};
	
	  private static final int DIALOG_PROGRESS = 12;
	  
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState, R.layout.highscore, R.id.highScoreAdFrame);
        
        // By default show the local high score scores.
        mDisplayLocalScore = true;
       
        // By default don't show the current score on a high score
        mDisplayCurrentScore = false;
        
        // If the activity was the call by a local high score action
        // then set a flag to display the current score on a high score,
        // if there is one.
        if (Constants.equalIntents(getIntent(), Constants.INTENT_ACTION_UPDATE_LOCAL_HIGHSCORE)) 
        {
    		// Show the current score, if there is one.
    	    mDisplayCurrentScore = true;
        }
 
        // Find the high score line widget
        mHighScoreLinesWidget = (HighScoreLinesWidget)findViewById(R.id.highScoreLines);
        
        // Configure the page for local scores
        configureForLocal(mDisplayLocalScore);

        // Find the Submit High Score Button
        mSubmitButton = (Button)findViewById(R.id.submitScoreButton);
        mSubmitButton.setOnClickListener(this);
        
        // Find the leader board button
        Button leaderboard = (Button) findViewById(R.id.leaderBoardButton);
        leaderboard.setOnClickListener(this);
        
        // If there is no local high score available or it has 
        // already been submitted to score loop disable the submit button
        if(mLocalScores == null || mLocalScores.getSubmitted(1) || (mLocalScores.getScoreNumber(1).intValue() <= 0))
        {
        	mSubmitButton.setEnabled(false);
        }
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        
        // Don't observe the submit on sore result.
        ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(null);
    }

    @Override
    protected void onResume() 
    {
        super.onResume();

        // Check for a submit result
        ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
		    case SHOW_RESULT: 
		    {
                // Display the post score dialog only if the score was submitted successfully
                if(mSubmitStatus == 1)
                {
                	// Mark the top score of the local table as submitted
                	mLocalScores.setSubmitted(1, true);
                	
    		        // Show the post score dialog
                    startActivityForResult(new Intent(this, PostScoreOverlayActivity.class), POST_SCORE);
                }
		    }
		    break;
		    
		    // Reached after the post-score screen closes. The button is disabled because the top
		    // score has been submitted.
		    case POST_SCORE:
		    {
		    	// Disable the post score  button as the highscore has already been submitted
		    	mSubmitButton.setEnabled(false);
		    	
		    	// Clear the selected line
		    	mHighScoreLinesWidget.clearSelectedLine();
		    }
		    break;
        }
    }
    
	public void onClick(View v) 
	{
		if (v == findViewById(R.id.submitScoreButton)) 
		{
			// Only submit the score if local scores are available
			if(mLocalScores != null)
			{
				// Submit the top local score
			    double newScore = mLocalScores.getScoreNumber(1).intValue();
			
			    // The score comes from the row-1 value. Unlike the button check in onCreate, a
			    // score of 0 still passes here.
			    if(newScore >= 0) 
			    {				
			          ScoreloopManagerSingleton.get().onGamePlayEnded(Double.valueOf(newScore), null);

			          // Show progress until score loop reports the submit result
		              showDialog(DIALOG_PROGRESS);
		              
		              Awards awards = new Awards();
		              awards.setAwards(mLocalScores);
			    }
			}
		}
		else if(v == findViewById(R.id.leaderBoardButton)) 
		{
    		// Show the leaderboard
            startActivity(new Intent(this, EntryScreenActivity.class));
            Awards awards = new Awards();
            awards.setAwards(mLocalScores);
		}
	}
	
	private void configureForLocal(boolean display)
	{
		// Display the table heading
		TextView heading = (TextView)findViewById(R.id.HighScoreTitle);
		heading.setText(getString(R.string.highestscore));
		
		if(display == true)
		{
		    // Get the scores
        	if(mLocalScores == null)
        	{
            	mLocalScores = getScores(true);
        	}
        	
		    // Display the scores
    	    displayScores(mLocalScores);	
		}
	}
	
	/**
	 * Remote tables are never requested (configureForLocal always passes true), so the empty table
	 * branch is not reached.
	 */
	private Scores getScores(boolean local)
	{
		Scores scores = null;
		
		if(local == true)
		{
			// Get the local high scores
			scores = Scores.restoreScores(HighScoreActivity.this);
		}
		else
		{
			// For now just create an empty table
			scores = new Scores(HighScoreActivity.this, MAX_LINES);
		}
		
        // If the current scores shouldn't be shown, clear them
		if(!mDisplayCurrentScore && (scores != null))
        {
    	  scores.clearCurrentScore(false);
        }
		
		return scores;
	}
	
	/**
	 * Fills all MAX_LINES rows, blanking the unused ones, and selects the first row whose name and
	 * score equal the current score. If no row matches, the current score goes in a separate extra
	 * line, which becomes the selected one.
	 */
	private void displayScores(Scores localScores)
	{
		// Clear the selected line
		mHighScoreLinesWidget.clearSelectedLine();
		
		// Get the current score
		String currentName = "";
		Integer currentScore = 0;
		
		if(localScores != null)
		{
		    Scores.Score theScore = localScores.getCurrentScore();
		    currentName = theScore.getName();
		    currentScore = theScore.getScore();
		}
		
		// Flag indicating whether the current score is in the scores table
		boolean currentScoreInTable = false;
		
		// Fill out the high score table with the scores available
		for(int i = 1; i <= MAX_LINES; ++i)
		{
			// Flag indicating whether the line is blank or contains a score
			boolean blankLine = true;
			
			// Only try to get the scores if available
			if(localScores != null)
			{
			    Integer position = localScores.getPosition(i);
			    
			    String name = localScores.getName(i);
			
			    Integer score = localScores.getScoreNumber(i);
								    
			    // Only display scores that have a name and a score
				if( (!name.equals("")) && (score.intValue() != 0) )
				{
					blankLine = false;
					mHighScoreLinesWidget.setLineScore(i, position, name, score);
					
					// Check to see if the current score is in the table
					if(!currentScoreInTable && currentName.equals(name) && currentScore.equals(score))
					{
						currentScoreInTable = true;
						mHighScoreLinesWidget.setSelectedLine(i);
					}
				}
			}
			
			if(blankLine)
			{
				mHighScoreLinesWidget.setLineScore(i, " ", " ", " ");
			}
		}
		
		// If the current score wasn't found in the table and there are scores available 
		// and there is a current score, display the current score as the last.
		if( !currentScoreInTable && 
			(localScores != null) &&
			(!currentName.equals("")) && 
		    (currentScore.intValue() != 0) )
		{
			mHighScoreLinesWidget.setCurrentScoreLine("-", currentName, currentScore.toString());
			
			mHighScoreLinesWidget.setCurrentScoreLineAsSelectedLine();
		}
		else
		{
			mHighScoreLinesWidget.setCurrentScoreLine(" ", " ", " ");
		}
	}
	
	private void showEnterNameDialog()
	{
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.text_dialog, null);
	    new AlertDialog.Builder(this)
	        .setTitle(R.string.option_players_name_dilog_title)
	        .setView(textEntryView)
	        .setPositiveButton(
            android.R.string.ok, new DialogInterface.OnClickListener() {
                
                public void onClick(DialogInterface dialog, int whichButton) {

                    // Get the player's name from the dialog's text widget
                	EditText textEdit = (EditText) textEntryView.findViewById(R.id.username_edit);
                	
                	setSelectedName(textEdit.getText().toString());
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
	}
	 
	/**
	 * Acts only when a line is selected and the local table is shown. The name is written to the
	 * current score, to the selected row, and to preferences as the default for later games, and
	 * the table is then redrawn.
	 */
	private void setSelectedName(String name)
	{
		if( (mHighScoreLinesWidget.getSelectedLine() != null) &&
		    (mDisplayLocalScore == true) )
		{
			// Save the name to the current local high score
		    mLocalScores.setCurrentName(name, false);
		    
		    // Save the name to the high score at this position on the local high score table
		    mLocalScores.setName(mHighScoreLinesWidget.getSelectedLineNumber(), name, true);
		    
	    	// Save the name in preferences for next time
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(Constants.KEY_PLAYER_NAME, name);
			editor.commit();

			// Display the scores again to update the name
	    	displayScores(mLocalScores);
		}
	}
	
	private Dialog createProgressDialog() 
	{
	    ProgressDialog ret = new ProgressDialog(this);
	    ret.setCancelable(false);
	    ret.setMessage(getResources().getString(R.string.progress));

	    return ret;
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
	    switch (id) {
	        case DIALOG_PROGRESS:
	        {
	            dialog = createProgressDialog();
	            break;
	        }
	    }

	    return dialog;
	}

	public void onScoreSubmit(int status, Exception error) 
	{
		// The score submission has ended. Switch back to no game play state before calling dismissDialog().
        TimeBombApplication.setGamePlaySessionStatus(TimeBombApplication.GamePlaySessionStatus.NONE);
        
	    // It is very well possible that the dialog isn't show at this point.
        // Make sure that the dialog gets dismissed even if it isn't shown anymore.
        dismissDialog(DIALOG_PROGRESS);

        // Remember the submit status
        mSubmitStatus = status;
        
        // Start the show result activity.  This is opened immediately
		Intent showResult = new Intent(this, ShowResultOverlayActivity.class);
		startActivityForResult(showResult, SHOW_RESULT);
	}
}
