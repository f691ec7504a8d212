/*
 * Four-digit code entry control. Each digit sits in a text view with an up and a down arrow image,
 * and a click on an arrow steps that digit by one within a set range, wrapping at either end. The
 * widget itself listens for clicks on all eight arrows, and onClick maps the clicked arrow to its
 * digit. setCodeDigitRange must run before any arrow is used, because it sets the bounds the
 * steppers compare against and fills all four digits with the minimum; a click before that unboxes
 * null bounds and throws NullPointerException.
 */
package com.talrelin.timebomb.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CodeInputWidget extends LinearLayout implements View.OnClickListener {

	// Inflater
	private final LayoutInflater mInflater;

	// Display elements
	private TextView mInput1;
	private TextView mInput2;
	private TextView mInput3;
	private TextView mInput4;

	private ImageView mUp1;
	private ImageView mUp2;
	private ImageView mUp3;
	private ImageView mUp4;

	private ImageView mDown1;
	private ImageView mDown2;
	private ImageView mDown3;
	private ImageView mDown4;

	/**
	 * Boxed bounds stay null until a valid setCodeDigitRange call; after that both are digits from
	 * 1 to 9 with min no greater than max.
	 */
	private Integer mMinNumber;
	private Integer mMaxNumber;

	/*****************************************************************
	 * The constructors
	 ******************************************************************/

	public CodeInputWidget(Context context) {
		this(context, null);
	}

	public CodeInputWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflates R.layout.codeinput and sends every arrow click to this view's onClick.
	 */
	public CodeInputWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		setOrientation(HORIZONTAL);

		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.codeinput, this, true);

		mUp1 = (ImageView) findViewById(R.id.CodeInputUp1);
		mUp2 = (ImageView) findViewById(R.id.CodeInputUp2);
		mUp3 = (ImageView) findViewById(R.id.CodeInputUp3);
		mUp4 = (ImageView) findViewById(R.id.CodeInputUp4);
		mDown1 = (ImageView) findViewById(R.id.CodeInputDown1);
		mDown2 = (ImageView) findViewById(R.id.CodeInputDown2);
		mDown3 = (ImageView) findViewById(R.id.CodeInputDown3);
		mDown4 = (ImageView) findViewById(R.id.CodeInputDown4);
		mInput1 = (TextView) findViewById(R.id.CodeInput1);
		mInput2 = (TextView) findViewById(R.id.CodeInput2);
		mInput3 = (TextView) findViewById(R.id.CodeInput3);
		mInput4 = (TextView) findViewById(R.id.CodeInput4);

		mUp1.setOnClickListener(this);
		mUp2.setOnClickListener(this);
		mUp3.setOnClickListener(this);
		mUp4.setOnClickListener(this);
		mDown1.setOnClickListener(this);
		mDown2.setOnClickListener(this);
		mDown3.setOnClickListener(this);
		mDown4.setOnClickListener(this);
	}

	/*****************************************************************
	 * The public methods
	 ******************************************************************/

	public void setCodeDigitRange(int minNumber, int maxNumber) {
		// Out-of-range or reversed pairs are ignored silently, keeping the previous bounds and
		// digits; e.g. (1, 6) resets the code to 1111, while (0, 6) or (5, 3) does nothing.
		if (maxNumber >= 1 && maxNumber <= 9) {
			if (minNumber >= 1 && minNumber <= 9) {
				if (minNumber <= maxNumber) {
					mMinNumber = minNumber;
					mMaxNumber = maxNumber;
					setCode(mMinNumber.toString() + mMinNumber.toString() + mMinNumber.toString()
							+ mMinNumber.toString());
				}
			}
		}
	}

	/**
	 * Joins the four shown digits in order, e.g. 1, 3, 2 and 5 give 1325.
	 */
	public String getCode() {
		return mInput1.getText().toString() + mInput2.getText().toString()
				+ mInput3.getText().toString() + mInput4.getText().toString();
	}

	public void setCode(String code) {
		// A null code is ignored; any other code must have at least four characters or substring
		// throws StringIndexOutOfBoundsException, and only the first four are shown.
		if (code != null) {
			mInput1.setText(code.substring(0, 1));
			mInput2.setText(code.substring(1, 2));
			mInput3.setText(code.substring(2, 3));
			mInput4.setText(code.substring(3, 4));
		}
	}

	/**
	 * Only the arrows are switched, so the digits keep their values but can no longer be stepped;
	 * the call does not reach LinearLayout.setEnabled.
	 */
	public void setEnabled(boolean enabled) {
		mUp1.setEnabled(enabled);
		mUp2.setEnabled(enabled);
		mUp3.setEnabled(enabled);
		mUp4.setEnabled(enabled);
		mDown1.setEnabled(enabled);
		mDown2.setEnabled(enabled);
		mDown3.setEnabled(enabled);
		mDown4.setEnabled(enabled);
	}

	/*****************************************************************
	 * The private methods
	 ******************************************************************/

	private void incrementCodeDigit(TextView codeInput) {
		// Parses the shown digit, adds one, and wraps past the maximum to the minimum; e.g. with
		// range 1 to 6, 6 becomes 1.
		Integer number = Integer.parseInt(codeInput.getText().toString());
		number++;
		if (number > mMaxNumber) {
			number = mMinNumber;
		}
		codeInput.setText(number.toString());
	}

	private void decrementCodeDigit(TextView codeInput) {
		// Mirror of incrementCodeDigit, e.g. with range 1 to 6, 1 becomes 6.
		Integer number = Integer.parseInt(codeInput.getText().toString());
		number--;
		if (number < mMinNumber) {
			number = mMaxNumber;
		}
		codeInput.setText(number.toString());
	}

	/*****************************************************************
	 * Event handlers
	 ******************************************************************/

	@Override
	public void onClick(View view) {

		// Arrow views are matched by identity; a click from any other view falls through with no
		// change.
		if (view == mUp1) {
			incrementCodeDigit(mInput1);
		} else if (view == mUp2) {
			incrementCodeDigit(mInput2);
		} else if (view == mUp3) {
			incrementCodeDigit(mInput3);
		} else if (view == mUp4) {
			incrementCodeDigit(mInput4);
		} else if (view == mDown1) {
			decrementCodeDigit(mInput1);
		} else if (view == mDown2) {
			decrementCodeDigit(mInput2);
		} else if (view == mDown3) {
			decrementCodeDigit(mInput3);
		} else if (view == mDown4) {
			decrementCodeDigit(mInput4);
		}

	}

}
