/*
 * Displays a code-entry panel with a code input, an enter button, four status lights for an
 * attempt's result, and one seven-segment digit for the attempts left. Attempt state lives in an
 * Attempts object passed to setAttempts. That must happen before updateAttempt or
 * displayCurrentAttempt, because both read it without checking for null. updateAttempt shows the
 * result of the attempt just entered and moves on to the next attempt, writing that number back
 * into Attempts. displayCurrentAttempt redraws the lights, code and digit from the stored state
 * without moving on. The code accessors and setEnabled pass through to the CodeInputWidget and
 * button.
 */
package com.talrelin.timebomb.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DeArmingDeviceWidget extends LinearLayout 
{
	private final LayoutInflater mInflater;
	private Context mContext;
	
	/**
	 * setStatus fills these lights from 1 upward, correct results first and incorrect after them;
	 * any light left over shows as wrong.
	 */
	private ImageView mStatus1;
	private ImageView mStatus2;
	private ImageView mStatus3;
	private ImageView mStatus4;
	
	private ImageView mAttemptNumberImage;
	
	private CodeInputWidget mCodeInput;
	private Button mButton;
	
	/**
	 * While this is null, setStatus and setAttemptNumber do nothing.
	 */
	private Attempts mAttempts;
	
	/**
	 * When false, setAttemptNumber still stores the number but leaves the digit image blank.
	 */
	private boolean mAttemptCounterEnabled = true;
	
	public DeArmingDeviceWidget(Context context) 
	{
		this(context, null);
	}
	
	public DeArmingDeviceWidget(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
    }
	
	public DeArmingDeviceWidget(Context context, AttributeSet attrs, int defStyle) 
	{
	    super(context, attrs);

	    // Set orientation.
	    setOrientation(HORIZONTAL);

	    // Save the context.
	    mContext = context;
	    
	    // Inflate the custom widget.
	    mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Passing true attaches the inflated views under this layout, so the findViewById lookups
	    // below must come after this call.
	    mInflater.inflate(R.layout.dearmdevicedisp, this, true);
	    
	    
	    // Find the status images
	    mStatus1 = (ImageView)findViewById(R.id.Status1);            
	    mStatus2 = (ImageView)findViewById(R.id.Status2);
	    mStatus3 = (ImageView)findViewById(R.id.Status3);
	    mStatus4 = (ImageView)findViewById(R.id.Status4);
	    
	    // Find the Code Input
	    mCodeInput = (CodeInputWidget)findViewById(R.id.CodeInput);
	     
	    // Find the button
	    mButton = (Button)findViewById(R.id.EnterButton);
	    
	    // Find the image that holds the attempt number
	    mAttemptNumberImage = (ImageView)findViewById(R.id.Attempts);
  	}
	
	public void setAttempts(Attempts attempts)
	{
		mAttempts = attempts;
	}
	
	public void setAttemptCounterEnabled(boolean enabled)
	{
		mAttemptCounterEnabled = enabled;
	}
	
	/**
	 * Example: with the stored number at 2, the lights show attempt 2's result, then 3 is stored
	 * and the digit shows the attempts left from 3.
	 */
	public void updateAttempt()
	{
		int attemptNumber = mAttempts.getAttemptNumber();
		
		// Set the status for the just entered attempt
		setStatus(attemptNumber);
		
		// Advance to the next attempt
		attemptNumber++;
		
		// Update the display to show the new attempt number
		setAttemptNumber(attemptNumber);
		
		return;
	}
	
	/**
	 * The stored number is the attempt not yet entered, so number minus one is the last finished
	 * attempt. With number 1 that gives 0, which turns all lights off. The same number is then
	 * stored again unchanged.
	 */
	public void displayCurrentAttempt()
	{
		int attemptNumber = mAttempts.getAttemptNumber();
		
		// Set the status for the previously entered attempt
		setStatus(attemptNumber-1);

		// Restore the code
		mCodeInput.setCode(mAttempts.getCurrentlyEnteredCode());
		
		// Update the display to show the new attempt number
		setAttemptNumber(attemptNumber);
		
		return;
	}
	
	/**
	 * Stores the number first, then redraws the digit. The reset to the blank image covers
	 * remaining counts outside 0 to 9 and a disabled counter.
	 */
	private void setAttemptNumber(int attemptNumber)
	{
		if(mAttempts != null)
		{
			// Save this new attempt number
			mAttempts.setAttemptNumber(attemptNumber);
			
			// Reset the attempt number display
			mAttemptNumberImage.setImageResource(R.drawable.seven_seg_disp);
			
			// Only display the remaining attempts if the attempt counter is enabled
			if(mAttemptCounterEnabled)
			{
			    // Remaining attempts counting the given one: with max 5 and attempt 3, this is 5 +
			    // 1 - 3 = 3.
			    switch(mAttempts.getMaxAttempts() +1 - attemptNumber)
			    {
				    case 1:
				    	mAttemptNumberImage.setImageResource(R.drawable.seven_seg_1_disp);
					    break;
				    case 2:
				    	mAttemptNumberImage.setImageResource(R.drawable.seven_seg_2_disp);
					    break;
				    case 3:
				    	mAttemptNumberImage.setImageResource(R.drawable.seven_seg_3_disp);
					    break;
				    case 4:
				    	mAttemptNumberImage.setImageResource(R.drawable.seven_seg_4_disp);
					    break;
				    case 5:
				    	mAttemptNumberImage.setImageResource(R.drawable.seven_seg_5_disp);
					    break;
				    case 6:
				    	mAttemptNumberImage.setImageResource(R.drawable.seven_seg_6_disp);
					    break;
				    case 7:
				    	mAttemptNumberImage.setImageResource(R.drawable.seven_seg_7_disp);
					    break;
				    case 8:
				    	mAttemptNumberImage.setImageResource(R.drawable.seven_seg_8_disp);
					    break;
				    case 9:
				    	mAttemptNumberImage.setImageResource(R.drawable.seven_seg_9_disp);
					    break;
				    // Reached when attemptNumber is max + 1, that is, after the last attempt has
				    // been used.
				    case 0:
				    	mAttemptNumberImage.setImageResource(R.drawable.seven_seg_0_disp);
					    break;
			    }
			}
		}
	}
	
	/**
	 * Each light is set on every call before returning, so no image from an earlier attempt
	 * carries over.
	 */
	private void setStatus(int attemptNumber)
	{
		if(mAttempts != null)
		{
		    // Example: max 5 and attempt 6 (as updateAttempt can pass after the last one) reads
		    // the results of attempt 5.
		    if(attemptNumber > mAttempts.getMaxAttempts())
		    {
			    // The given attempt number is greater than the maximum number 
			    // of attempts available, therefore assume we want to set the last
			    // attemps status
			    attemptNumber = mAttempts.getMaxAttempts();
		    }
		    else if(attemptNumber == 0)
		    {
			    mStatus1.setImageResource(R.drawable.status_off);
			    mStatus2.setImageResource(R.drawable.status_off);
			    mStatus3.setImageResource(R.drawable.status_off);
			    mStatus4.setImageResource(R.drawable.status_off);
			    
			    // No attempt entered yet, all status lights stay off
			    return;
		    }
		    
		    // Combine the two by placing the correct count into the upper nibble and incorrect count into the lower nibble
		    int maskedValue = (mAttempts.getCorrect(attemptNumber) << 4) | (mAttempts.getIncorrect(attemptNumber) & 0x0F);

	        // Default to all wrong
		    mStatus1.setImageResource(R.drawable.status_wrong);
		    mStatus2.setImageResource(R.drawable.status_wrong);
		    mStatus3.setImageResource(R.drawable.status_wrong);
		    mStatus4.setImageResource(R.drawable.status_wrong);
		    
		    // The upper nibble is the correct count and the lower nibble the incorrect count. For
		    // example, 2 correct and 1 incorrect gives 0x21: lights 1 and 2 correct, 3 incorrect,
		    // and 4 stays wrong. A value with no case, such as 0x00, keeps all four wrong.
		    switch(maskedValue)
		    {   
			    // Zero correct: the incorrect count fills lights from 1.
			    case 0x01:
				    mStatus1.setImageResource(R.drawable.status_incorrect);
				    break;
			    case 0x02:
				    mStatus1.setImageResource(R.drawable.status_incorrect);
				    mStatus2.setImageResource(R.drawable.status_incorrect);
				    break;
			    case 0x03:
				    mStatus1.setImageResource(R.drawable.status_incorrect);
				    mStatus2.setImageResource(R.drawable.status_incorrect);
				    mStatus3.setImageResource(R.drawable.status_incorrect);
				    break;
			    case 0x04:
				    mStatus1.setImageResource(R.drawable.status_incorrect);
				    mStatus2.setImageResource(R.drawable.status_incorrect);
				    mStatus3.setImageResource(R.drawable.status_incorrect);
				    mStatus4.setImageResource(R.drawable.status_incorrect);
				    break;
			    // Zero incorrect: the correct count fills lights from 1.
			    case 0x10:
				    mStatus1.setImageResource(R.drawable.status_correct);
				    break;
			    case 0x20:
				    mStatus1.setImageResource(R.drawable.status_correct);
				    mStatus2.setImageResource(R.drawable.status_correct);
				    break;
			    case 0x30:
				    mStatus1.setImageResource(R.drawable.status_correct);
				    mStatus2.setImageResource(R.drawable.status_correct);
				    mStatus3.setImageResource(R.drawable.status_correct);
				    break;
			    case 0x40:
				    mStatus1.setImageResource(R.drawable.status_correct);
				    mStatus2.setImageResource(R.drawable.status_correct);
				    mStatus3.setImageResource(R.drawable.status_correct);
				    mStatus4.setImageResource(R.drawable.status_correct);
				    break;
			    // Mixed results: correct lights come first, and the incorrect ones follow straight
			    // after them.
			    case 0x11:
				    mStatus1.setImageResource(R.drawable.status_correct);
				    mStatus2.setImageResource(R.drawable.status_incorrect);
				    break;
			    case 0x12:
				    mStatus1.setImageResource(R.drawable.status_correct);
				    mStatus2.setImageResource(R.drawable.status_incorrect);
				    mStatus3.setImageResource(R.drawable.status_incorrect);
				    break;
			    case 0x13:
				    mStatus1.setImageResource(R.drawable.status_correct);
				    mStatus2.setImageResource(R.drawable.status_incorrect);
				    mStatus3.setImageResource(R.drawable.status_incorrect);
				    mStatus4.setImageResource(R.drawable.status_incorrect);
				    break;
			    case 0x31:
				    mStatus1.setImageResource(R.drawable.status_correct);
				    mStatus2.setImageResource(R.drawable.status_correct);
				    mStatus3.setImageResource(R.drawable.status_correct);
				    mStatus4.setImageResource(R.drawable.status_incorrect);
				    break;
			    case 0x22:
				    mStatus1.setImageResource(R.drawable.status_correct);
				    mStatus2.setImageResource(R.drawable.status_correct);
				    mStatus3.setImageResource(R.drawable.status_incorrect);
				    mStatus4.setImageResource(R.drawable.status_incorrect);
				    break;
			    case 0x21:
				    mStatus1.setImageResource(R.drawable.status_correct);
				    mStatus2.setImageResource(R.drawable.status_correct);
				    mStatus3.setImageResource(R.drawable.status_incorrect);
				    break;
		    }
		}
	}
	
	/**
	 * Passed through to the code input; the panel keeps no copy of the range.
	 */
	public void setCodeDigitRange(int minNumber, int maxNumber)
	{
		mCodeInput.setCodeDigitRange(minNumber, maxNumber);
		return;
	}
	
	public String getCode()
	{
		return mCodeInput.getCode();
	}
	
	public void setCode(String code)
	{
		mCodeInput.setCode(code);
		return;
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		// Only the input and the button change state. The text colour is swapped by hand so the
		// button's label also looks disabled.
		mCodeInput.setEnabled(enabled);
		mButton.setEnabled(enabled);
		
		if(enabled)
			mButton.setTextColor(mContext.getResources().getColor(R.color.buttonText));
		else 
			mButton.setTextColor(mContext.getResources().getColor(R.color.buttonTextDisabled));
	}
}
