/*
 * One notepad row showing a four-digit attempt with its correct and incorrect counts. setAttempt
 * binds an Attempts.Attempt, setLine draws it, and clearLine blanks the row whatever the binding.
 * Tapping a digit cycles its mark, stores it back in the attempt and recolours the digit. The mark
 * value is used directly as a colour resource id. setEnabled(false) stops marking and removes
 * focus from the digits.
 */
package com.talrelin.timebomb.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NotePadLineWidget extends LinearLayout implements View.OnClickListener
{	
    private TextView mDigit1;
    private TextView mDigit2;
    private TextView mDigit3;
    private TextView mDigit4;
    
    private TextView mTick;
    private TextView mCross;
    private TextView mOk;
    private TextView mIncorrect;
    
    private TextView mDash1;
    private TextView mDash2;
    private TextView mDash3;
    
    /**
     * Bound attempt. Clicks are ignored and setLine draws nothing while it is null.
     */
    private Attempts.Attempt mAttempt;
    
    public NotePadLineWidget(Context context)
    {
        this(context, null, 0);
    }

    public NotePadLineWidget(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public NotePadLineWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        // Lays the inflated children out in one centred horizontal row.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Create the numpad widget and add it to the numpadwidget
        // (this class).
        inflater.inflate(R.layout.notepadline, this, true); // NOTE: Inflating a layout in Android does not replace the parent
     
        // The overridden setEnabled touches the digits only on false, so this call changes nothing;
        // the digit fields are not yet assigned here.
        this.setEnabled(true);

        // Get controls used to update when cell content changes
        mDigit1 = (TextView)findViewById(R.id.text_attempt_digit_1);
        mDigit2 = (TextView)findViewById(R.id.text_attempt_digit_2);
        mDigit3 = (TextView)findViewById(R.id.text_attempt_digit_3);
        mDigit4 = (TextView)findViewById(R.id.text_attempt_digit_4);

        mTick = (TextView)findViewById(R.id.text_tick);
        mCross = (TextView)findViewById(R.id.text_cross);
        mOk = (TextView)findViewById(R.id.text_ok);
        mIncorrect = (TextView)findViewById(R.id.text_incorrect);
        
        mDash1 = (TextView)findViewById(R.id.text_attempt_dash_1);
        mDash2 = (TextView)findViewById(R.id.text_attempt_dash_2);
        mDash3 = (TextView)findViewById(R.id.text_attempt_dash_3);
        
		// Each row loads its own copy of the font from assets.
		Typeface typeFace=Typeface.createFromAsset(context.getAssets(),"font/notepadNumber.ttf");

		// Only the four digit fields get this listener, so onClick always receives one of them.
		mDigit1.setOnClickListener(this);
        mDigit1.setTypeface(typeFace);
        
		mDigit2.setOnClickListener(this);
        mDigit2.setTypeface(typeFace);
        
		mDigit3.setOnClickListener(this);
        mDigit3.setTypeface(typeFace);
        
		mDigit4.setOnClickListener(this);
        mDigit4.setTypeface(typeFace);

        mTick.setTypeface(typeFace);
        mOk.setTypeface(typeFace);
        mCross.setTypeface(typeFace);
        mIncorrect.setTypeface(typeFace);
        
        mDash1.setTypeface(typeFace);
        mDash2.setTypeface(typeFace);
        mDash3.setTypeface(typeFace);
    }
    
    public void setAttempt(Attempts.Attempt attempt)
    {
    	mAttempt = attempt;
    }
    
    public void setLine()
    {
	    // With no attempt, the row keeps whatever it showed before. Use clearLine to blank it.
	    if (mAttempt != null)
	    {
	    	mTick.setVisibility(View.VISIBLE);
	    	mOk.setText(mAttempt.getCorrect().toString());
	    	mCross.setVisibility(View.VISIBLE);
	    	mIncorrect.setText(mAttempt.getIncorrect().toString());
	    	
	    	mDash1.setVisibility(View.VISIBLE);
	    	mDash2.setVisibility(View.VISIBLE);
	    	mDash3.setVisibility(View.VISIBLE);
	    	
	    	String attemptStr = mAttempt.getCode();
	    	// With a code of any other length, the counts are still shown, but the digits keep
	    	// their previous text and focus.
	    	if (attemptStr.length() == 4)
	    	{
		    	mDigit1.setFocusable(true);
		    	// The mark is passed to getColor, so getMarkedDigit must return a colour resource
		    	// id. Digit positions are 1-based.
		    	mDigit1.setTextColor(this.getResources().getColor(mAttempt.getMarkedDigit(1)));
		    	// Pads each digit with spaces. For example, code 4071 gives digit 2 the text " 0
		    	// ".
		    	mDigit1.setText(" " + String.valueOf(attemptStr.charAt(0)) + " ");
		    	mDigit2.setFocusable(true);
		    	mDigit2.setTextColor(this.getResources().getColor(mAttempt.getMarkedDigit(2)));
		    	mDigit2.setText(" " + String.valueOf(attemptStr.charAt(1)) + " ");
		    	mDigit3.setFocusable(true);
		    	mDigit3.setTextColor(this.getResources().getColor(mAttempt.getMarkedDigit(3)));
		    	mDigit3.setText(" " + String.valueOf(attemptStr.charAt(2)) + " ");
		    	mDigit4.setFocusable(true);
		    	mDigit4.setTextColor(this.getResources().getColor(mAttempt.getMarkedDigit(4)));
		    	mDigit4.setText(" " + String.valueOf(attemptStr.charAt(3)) + " ");
	    	}
	    }
    }
    
    
    public void clearLine()
    {
    	// NOTE: Just because attempt not set doesn't mean can't clear the line (otherwise line will still display values)
   		mTick.setVisibility(View.INVISIBLE);
		// Hides the tick and cross and empties both counts, matching what setLine shows.
		mOk.setText("");
    	mCross.setVisibility(View.INVISIBLE);
		mIncorrect.setText("");
    	mDash1.setVisibility(View.INVISIBLE);
    	mDash2.setVisibility(View.INVISIBLE);
    	mDash3.setVisibility(View.INVISIBLE);
    	
    	// Removes focus from the digits, which setLine gives back when it next draws a four-digit
    	// code.
    	mDigit1.setFocusable(false);
       	mDigit1.setText(" ");
    	mDigit2.setFocusable(false);
       	mDigit2.setText(" ");
    	mDigit3.setFocusable(false);
       	mDigit3.setText(" ");
    	mDigit4.setFocusable(false);
       	mDigit4.setText(" ");
    }
    
	@Override
	public void onClick(View v)
	{
		// Marking needs both a bound attempt and an enabled row.
		if (mAttempt != null && isEnabled())
		{
	        TextView view = (TextView)v;
	        int digit = 1;
	        
	        if (view.equals(mDigit1))
	        {
	        	digit = 1;
	        }
	        else if (view.equals(mDigit2))
	        {
	        	digit = 2;
	        }
	        else if (view.equals(mDigit3))
	        {
	        	digit = 3;
	        }
	        else if (view.equals(mDigit4))
	        {
	        	digit = 4;
	        }

	        // Toggle between marks for the clicked digit
	        int marked = toggleMarked(mAttempt.getMarkedDigit(digit));
	    	// Stores the new mark in the attempt before recolouring, so a later setLine draws the
	    	// same colour.
	    	mAttempt.setMarkedDigit(digit, marked);
        	view.setTextColor(this.getResources().getColor(marked));
		}
	}
    
	private int toggleMarked(int marked)
	{
		// Cycles unmarked to correct, correct to incorrect, and incorrect (or any other value)
		// back to unmarked.
		int markedNext = Attempts.Marked.ATTEMPT_UNMARKED;
		
		if (marked == Attempts.Marked.ATTEMPT_UNMARKED)
		{
			markedNext = Attempts.Marked.ATTEMPT_MARKED_CORRECT;
		}
		else if (marked == Attempts.Marked.ATTEMPT_MARKED_CORRECT)
		{
			markedNext = Attempts.Marked.ATTEMPT_MARKED_INCORRECT;
		}

		return markedNext;
	}
	
	@Override
	public void setEnabled(boolean enabled)
    {
		// Marks change only while enabled; on disabling, the digits also lose focus.
		super.setEnabled(enabled);
		// Enabling does not make the digits focusable again. Only setLine does that.
		if (enabled == false)
		{
	        mDigit1.setFocusable(enabled);
	        mDigit2.setFocusable(enabled);
	        mDigit3.setFocusable(enabled);
	        mDigit4.setFocusable(enabled);
		}
    }
}
