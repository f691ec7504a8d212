/*
 * Shows a scrollable high-score table from an inflated layout: a heading row 0, numbered rows 1 to
 * 10, and a separate current-score row. The constructor sets the title font and fills the heading
 * from string resources. Each size change posts MESSAGE_LAYOUT to mCallback, whose handler appends
 * blank rows until the table fills the visible height. Callers fill rows by number and track one
 * selected row in mSelectedLine. getLineNumber maps a row widget back to its number, giving 11 for
 * the current-score row and 0 for any other widget.
 */
package com.talrelin.timebomb.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class HighScoreLinesWidget extends ScrollView
{	
	/**
	 * Only message code mCallback handles. onSizeChanged posts it instead of adding rows at once,
	 * so the rows are added on a later turn of the UI message loop, after the call that reported
	 * the new size.
	 */
	private static final int MESSAGE_LAYOUT = 1;
	
	/**
	 * The row last passed to a setSelectedLine method. It stays null until one is called.
	 */
	private HighScoreLineWidget mSelectedLine;
	
	public Handler mCallback = new Handler()	
    {       	
        @Override 
        public void handleMessage(Message msg)
        {
        	switch (msg.what)
        	{
        	case MESSAGE_LAYOUT:
        		Context context = getContext();
        		//
        		// Work out the height of the display (ie. the ScrollView)
        		// and the position where the height starts
        		//
            	LinearLayout highScore = (LinearLayout) findViewById(R.id.highscoreLayout);
            	// Height of the inner layout that holds the title and rows. The top of the title
            	// is subtracted below as a margin.
            	int viewHeight = highScore.getHeight();
            	int margin = findViewById(R.id.HighScoreTitle).getTop();

            	//
            	// Work out the height of each HighScore line
            	//
            	int lineHeight = findViewById(R.id.HighScoreLine1).getHeight();

        		//
        		// Get last high score line
        		//
            	int index = highScore.getChildCount();
            	// Reads the last child. This assumes the inflated layout already holds at least
            	// one row, so index-1 is never negative.
            	HighScoreLineWidget lastLineWidget = (HighScoreLineWidget) highScore.getChildAt(index-1);
            	int lineBottom = lastLineWidget.getBottom();
            	// Adds rows while one more still fits. Example: viewHeight 800, margin 20,
            	// lineHeight 40, lineBottom 600 gives rows at 640, 680, 720 and 760; 800 < 780
            	// fails, so four rows are added.
            	while ((lineBottom + lineHeight) < (viewHeight-margin))
            	{
            		//
            		// We have space for another line, so add a blank line
            		//
                	HighScoreLineWidget line = new HighScoreLineWidget(context);
                	// Spaces rather than empty strings, so the blank rows show no text. They have
                	// no ids, so getHighScoreLineWidget cannot reach them.
                	line.setScore(" ", " ", " ");
                	highScore.addView(line);
                	lineBottom += lineHeight;
            	}
        		break;
        	}
        }
    };

	public HighScoreLinesWidget(Context context)
	{
		this(context, null, 0);
	}
	
	public HighScoreLinesWidget(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	public HighScoreLinesWidget(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs);
		
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated rows directly to this view, so the findViewById calls below and in
        // the other methods can find them by id.
        inflater.inflate(R.layout.highscorelines, this, true);
        
		Typeface typeFace=Typeface.createFromAsset(context.getAssets(),"font/notepad.ttf");
		TextView title = (TextView) findViewById(R.id.HighScoreTitle);
	    title.setTypeface(typeFace);
	    
        HighScoreLineWidget line = (HighScoreLineWidget) findViewById(R.id.HighScoreLine0);
	    // Row 0 becomes the column heading. It is never returned by getHighScoreLineWidget, whose
	    // numbers start at 1.
	    line.setScore(context.getString(R.string.highestscore_pos), context.getString(R.string.highestscore_name), context.getString(R.string.highestscore_score));
	    line.setAsHeading();
	}

	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Posts on every size change. Later runs start from whatever row is last by then, so they
		// add rows only if space is left.
		mCallback.sendEmptyMessage(MESSAGE_LAYOUT);
	}
	
	public void setLineScore(int lineNo, Integer position, String name, Integer score)
	{
		
		// Returns null for any lineNo outside 1 to 10, so the call does nothing in that case.
		HighScoreLineWidget line = getHighScoreLineWidget(lineNo);
	    if (line != null)
	    {
	    	line.setScore(position, name, score);
	    }
	}
	
	public void setLineScore(int lineNo, String position, String name, String score)
	{
		
		HighScoreLineWidget line = getHighScoreLineWidget(lineNo);
	    if (line != null)
	    {
	    	line.setScore(position, name, score);
	    }
	}
	
	public void setCurrentScoreLine(Integer position, String name, Integer score)
	{
		
		// The current-score row sits outside rows 1 to 10. It is reached only by its id, here and
		// in setCurrentScoreLineAsSelectedLine.
		HighScoreLineWidget line = (HighScoreLineWidget)findViewById(R.id.HighScoreLineCurrent);
	    if (line != null)
	    {
	    	line.setScore(position, name, score);
	    }
	}
	
	public void setCurrentScoreLine(String position, String name, String score)
	{
		
		HighScoreLineWidget line = (HighScoreLineWidget)findViewById(R.id.HighScoreLineCurrent);
	    if (line != null)
	    {
	    	line.setScore(position, name, score);
	    }
	}
	
	public void setSelectedLine(HighScoreLineWidget line)
	{
		// The previous selection keeps its highlight. Call clearSelectedLine first to remove it.
		mSelectedLine = line;
		mSelectedLine.setAsSelected();
	}
	
	public void setSelectedLine(int lineNo)
	{
		// An out-of-range number leaves mSelectedLine null. Nothing is then highlighted, and
		// clearSelectedLine does nothing.
		mSelectedLine = getHighScoreLineWidget(lineNo);
		if (mSelectedLine != null)
		{
			mSelectedLine.setAsSelected();
		}
	}

	public void setCurrentScoreLineAsSelectedLine()
	{
		mSelectedLine = (HighScoreLineWidget)findViewById(R.id.HighScoreLineCurrent);
		mSelectedLine.setAsSelected();
	}
	
	public int getSelectedLineNumber()
	{
		// Gives 1 to 10 for a numbered row, 11 for the current-score row, and 0 when nothing is
		// selected.
		return getLineNumber(mSelectedLine);
	}
	
	public HighScoreLineWidget getSelectedLine()
	{
		return mSelectedLine;
	}
	
	public void clearSelectedLine()
	{
		// Removes only the highlight. The reference is kept, so getSelectedLine and
		// getSelectedLineNumber still report this row.
		if (mSelectedLine != null)
			mSelectedLine.setAsNotSelected();
	}
	
	public HighScoreLineWidget getHighScoreLineWidget(int line)
	{
		HighScoreLineWidget widget = null;
		
		// Only the ten id-bearing rows can be returned. The heading and the blank rows added by
		// the handler return null.
		switch (line)
		{
	    case 1:
	    	widget = (HighScoreLineWidget)findViewById(R.id.HighScoreLine1);
	    	break;
	    case 2:
	    	widget = (HighScoreLineWidget)findViewById(R.id.HighScoreLine2);
	    	break;
	    case 3:
	    	widget = (HighScoreLineWidget)findViewById(R.id.HighScoreLine3);
	    	break;
	    case 4:
	    	widget = (HighScoreLineWidget)findViewById(R.id.HighScoreLine4);
	    	break;
	    case 5:
	    	widget = (HighScoreLineWidget)findViewById(R.id.HighScoreLine5);
	    	break;
	    case 6:
	    	widget = (HighScoreLineWidget)findViewById(R.id.HighScoreLine6);
	    	break;
	    case 7:
	    	widget = (HighScoreLineWidget)findViewById(R.id.HighScoreLine7);
	    	break;
	    case 8:
	    	widget = (HighScoreLineWidget)findViewById(R.id.HighScoreLine8);
	    	break;
	    case 9:
	    	widget = (HighScoreLineWidget)findViewById(R.id.HighScoreLine9);
	    	break;
	    case 10:
	    	widget = (HighScoreLineWidget)findViewById(R.id.HighScoreLine10);
	    	break;
		}
		
		return widget;
	}
	
	public Integer getLineNumber(HighScoreLineWidget line)
	{
		Integer lineNo = 0;
		
		// Compares references, so it only matches the exact widget instances found by id.
		if (line == findViewById(R.id.HighScoreLine1))
		{
			lineNo = 1;
		}
		else if (line == findViewById(R.id.HighScoreLine2))
		{
			lineNo = 2;
		}
		else if (line == findViewById(R.id.HighScoreLine3))
		{
			lineNo = 3;
		}
		else if (line == findViewById(R.id.HighScoreLine4))
		{
			lineNo = 4;
		}
		else if (line == findViewById(R.id.HighScoreLine5))
		{
			lineNo = 5;
		}
		else if (line == findViewById(R.id.HighScoreLine6))
		{
			lineNo = 6;
		}
		else if (line == findViewById(R.id.HighScoreLine7))
		{
			lineNo = 7;
		}
		else if (line == findViewById(R.id.HighScoreLine8))
		{
			lineNo = 8;
		}
		else if (line == findViewById(R.id.HighScoreLine9))
		{
			lineNo = 9;
		}
		else if (line == findViewById(R.id.HighScoreLine10))
		{
			lineNo = 10;
		}
		else if (line == findViewById(R.id.HighScoreLineCurrent))
		{
			lineNo = 11;
		}

		return (lineNo);
	}
	
}
