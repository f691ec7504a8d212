package com.talrelin.timebomb.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A single row of the high score table: position, name and score in a custom font. A selected row
 * flashes its text through a Timer and accepts taps on its name.
 */
public class HighScoreLineWidget extends LinearLayout implements View.OnClickListener
{
	// The context the widget is running in, through which it can
	// access the current theme, resources, etc.
	private Context mContext;
	
	// Strings used to flash the text
	private String mPosition;
	private String mName;
	private String mScore;
	
	// Timer object to cause flash
    private Timer mTimer;
	
	// Messages used to comunicate between the timer class and mTimerTick object
	private static final int MESSAGE_FLASH_ON = 1;
	private static final int MESSAGE_FLASH_OFF = 2;
	
	/**
	 * Created on the thread that builds the widget, normally the UI thread. It carries the flash
	 * messages from the Timer thread so that the TextViews are only changed on the UI thread.
	 */
	Handler mTimerTick = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Find the views so we can manipulate the text
			TextView position = (TextView)findViewById(R.id.score_position);
			TextView name = (TextView)findViewById(R.id.score_name);
			TextView score = (TextView)findViewById(R.id.score_score);
		  
			switch (msg.what) 
			{
   		      // Blanking the text, rather than hiding the views, keeps the row width steady while
   		      // it flashes.
   		      case (MESSAGE_FLASH_OFF):
   		      {
   		    	// Turn off the text
                position.setText("");
                name.setText("");
                score.setText("");
                
                break;
   		      }
   		    	
   		      case (MESSAGE_FLASH_ON):
		      {
			    // Restore the text
                position.setText(mPosition);
                name.setText(mName);
                score.setText(mScore);
                
                break;
		      }
			}
		}
	};
    
    public HighScoreLineWidget(Context context) 
	{
		this(context, null);
	}

	public HighScoreLineWidget(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
    }
	
	public HighScoreLineWidget(Context context, AttributeSet attrs, int defStyle) 
	{
	    super(context, attrs);
	    
	    // Set orientation.
	    setOrientation(HORIZONTAL);
	    setGravity(Gravity.CENTER);

	    // Save the context.
	    mContext = context;
	    
	    // Inflate the custom widget.
	    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.highscoreline, this, true);
	    
	    // Set the widget to be enabled as default 
	    setEnabled(true);
	    
	    // Set the font of the title and the score lines
	    Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "font/notepad.ttf");
		 
	    // Set the type face of the heading fields
	    TextView heading = (TextView)this.findViewById(R.id.score_heading);
	    heading.setTypeface(typeFace);
	    TextView position = (TextView)this.findViewById(R.id.score_position);
	    position.setTypeface(typeFace);
	    TextView name = (TextView)this.findViewById(R.id.score_name);
	    name.setTypeface(typeFace);
	    TextView score = (TextView)this.findViewById(R.id.score_score);
	    score.setTypeface(typeFace);
	    
	    // Display blank scores
	    setScore(" ", " ", " ");
	}

	// Called when the name is pressed, notifies the high score activity
	public void onClick(View view) 
	{
	    // Assumes the widget lives inside a HighScoreActivity; any other context makes this cast
	    // throw ClassCastException.
	    if (view == this.findViewById(R.id.score_name)) 
	    {
    	    // Post a message to the main window
    	    ((HighScoreActivity)mContext).mCallback.sendEmptyMessage(HighScoreActivity.MESSAGE_NAME_CLICK);
	    }
	}
	
    public void setHeading(int resId)
    {
    	setHeading(mContext.getString(resId));
    }
	
    public void setHeading(String text)
    {
		// Set the heading text
    	TextView heading = (TextView)this.findViewById(R.id.score_heading);
    	heading.setText(text);
    }
	
	public void setScore(Integer positionNumber, String nameText, Integer scoreNumber)
	{
		setScore(positionNumber.toString(), nameText, scoreNumber.toString());
	}
	
    public void setScore(String positionText, String nameText, String scoreText)
    {
		// Set the position on the line
    	TextView position = (TextView)this.findViewById(R.id.score_position);
	    // A space is added after the position and the score but not the name, to keep gaps between
	    // the columns.
	    position.setText(positionText + " ");
	    
		// Set the name (left aligned)
	    TextView name = (TextView)this.findViewById(R.id.score_name);
	    name.setText(nameText);
	    
		// Set the right aligned score
	    TextView score = (TextView)this.findViewById(R.id.score_score);
	    score.setText(scoreText + " ");
    }
	
	public void setAsHeading()
	{
	    // Set the font of the title and the score lines
	    Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "font/notepad.ttf");

		// Set the position
        TextView position = (TextView)this.findViewById(R.id.score_position);
        position.setTypeface(typeFace, Typeface.BOLD_ITALIC);
        position.setTextColor(mContext.getResources().getColor(R.color.pencolor_black));
        position.setTextSize(18.0f);
        
        // Set the name
        TextView name = (TextView)this.findViewById(R.id.score_name);
        name.setTypeface(typeFace, Typeface.BOLD_ITALIC);
        name.setTextColor(mContext.getResources().getColor(R.color.pencolor_black));
        name.setTextSize(18.0f);

        // Set the score
        TextView score = (TextView)this.findViewById(R.id.score_score);
        score.setTypeface(typeFace, Typeface.BOLD_ITALIC);
        score.setTextColor(mContext.getResources().getColor(R.color.pencolor_black));
        score.setTextSize(18.0f);
	}
	
	/**
	 * The texts are captured at the moment of selection. The flash restores these saved strings,
	 * so calling setScore while the row is flashing is overwritten at the next "on" tick.
	 */
	public void setAsSelected()
	{
	    // Set the font of the title and the score lines
	    Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "font/notepad.ttf");
	    
		// Setting the position
        TextView position = (TextView)this.findViewById(R.id.score_position);
        position.setTypeface(typeFace, Typeface.BOLD_ITALIC);
        position.setTextColor(mContext.getResources().getColor(R.color.pencolor));
        
        // Store the position string
        mPosition = position.getText().toString();
        
        // Setting up the name section
        TextView name = (TextView)this.findViewById(R.id.score_name);
        name.setTypeface(typeFace, Typeface.BOLD_ITALIC);
        name.setTextColor(mContext.getResources().getColor(R.color.pencolor_red));
        // Enable receipt of the click event
        name.setFocusable(true);
        // Only the selected row listens for clicks, so only its name opens the rename dialog.
        name.setOnClickListener(this);
        
        // Store the name string
        mName = name.getText().toString();
        
        // Setting the score
        TextView score = (TextView)this.findViewById(R.id.score_score);
        score.setTypeface(typeFace, Typeface.BOLD_ITALIC);
        score.setTextColor(mContext.getResources().getColor(R.color.pencolor_black));
        
        // Store the score string
        mScore = score.getText().toString();
        
        // Now start the timer to flash the line
        startTimer();
	}
	
	public void setAsNotSelected()
	{
		// Turn off the timer, and drop a flash still queued so that it can't clear the text later
		stopTimer();
		mTimerTick.removeCallbacksAndMessages(null);
		
	    // Set the font of the title and the score lines
	    Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "font/notepad.ttf");

        // Setting the position
        TextView position = (TextView)this.findViewById(R.id.score_position);
        position.setTypeface(typeFace, Typeface.ITALIC);
        position.setTextColor(mContext.getResources().getColor(R.color.pencolor_red));
        // Make sure the text is displayed, also where a flash left it cleared
        position.setText(mPosition);
        position.setVisibility(VISIBLE);
        
        // Setting up the name section
        TextView name = (TextView)this.findViewById(R.id.score_name);
        name.setTypeface(typeFace, Typeface.ITALIC);
        name.setTextColor(mContext.getResources().getColor(R.color.pencolor));
        // Make sure the text is displayed
        name.setText(mName);
        name.setVisibility(VISIBLE);
        // Disable receipt of the click event
        name.setFocusable(false);
        name.setOnClickListener(null);
        
        // Setting the score
        TextView score = (TextView)this.findViewById(R.id.score_score);
        score.setTypeface(typeFace, Typeface.ITALIC);
        score.setTextColor(mContext.getResources().getColor(R.color.pencolor_red));
        // Make sure the text is displayed
        score.setText(mScore);
        score.setVisibility(VISIBLE);
	}

    /**
     * A daemon Timer, so it does not keep the process alive. Calling this twice without stopTimer
     * leaves the first timer running, because mTimer is replaced.
     */
    private void startTimer() 
    {
        mTimer = new Timer(true);
        
        // Tick every 1/4 second to drive the flashing
        mTimer.scheduleAtFixedRate(new FlashTask(), 0, 250);
    }
    
    public void stopTimer() 
    {
        if (mTimer != null) 
        {
            // A cancelled Timer cannot be reused, so startTimer always creates a new one.
            mTimer.cancel();
        }
    }
    
    private class FlashTask extends TimerTask 
    {
    	// Timer tick counter, resets to 0 after 4 ticks (1 second)
    	int mTimerTickCount = 0;
    	
		/**
		 * With 250 ms ticks the cycle is 1 s: the text is on for ticks 1 and 2, cleared on tick 3,
		 * and restored on tick 4, when the count goes back to 0.
		 */
		public void run() 
		{
	        // Timer task is called every 1/4 second
	        mTimerTickCount++;
	        
	        // Is it time to turn the text off, on the third tick
	        if(mTimerTickCount == 3)
	        {
		        // Turn off the text
		        mTimerTick.sendEmptyMessage(MESSAGE_FLASH_OFF);
	        }
	        // Is it the end of the flash cycle
	        else if(mTimerTickCount >= 4)
	        {
		        // Turn on the text
		        mTimerTick.sendEmptyMessage(MESSAGE_FLASH_ON);
		        
		        // Reset teh counter
		        mTimerTickCount = 0;
	        }
	    }
	 }
}
