package com.talrelin.timebomb.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Notepad of guess lines for a game of a set number of attempts. Line 1 comes from the inflated
 * layout; the rest are built in setAttempts and attached to the page only after the first layout
 * pass, when sizes are known.
 */
public class NotePadWidget extends LinearLayout {
	private ScrollView mScrollView;
	private AdMobActivity mContext;
	private int mStartScrollLine = -1;
	private int mMaxAttempts;
	private int mLineHeight;
	private LinearLayout mNotePadPage;
	private ArrayList<NotePadLineWidget> mNotePadLines;
	private boolean mViewInitialised = false;
	private Attempts mAttempts;
	private final static int MESSAGE_LAYOUT = 1;
	private final LayoutInflater mInflater;
	
	public NotePadWidget(Context context) {
		this(context, null);
	}

	public NotePadWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
	}
	
	public NotePadWidget(Context context, AttributeSet attrs,
            int defStyle) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// The context must be an AdMobActivity or this cast throws while the view is inflated.
		mContext = (AdMobActivity) context;
		mInflater = (LayoutInflater) getContext().getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.notepaddisp, this, true);
		
		mScrollView = (ScrollView) this.findViewById(R.id.NotePadScroll);
		mScrollView.setSmoothScrollingEnabled(true);
		mNotePadPage = (LinearLayout) this.findViewById(R.id.NotePadPage);
	}
	
	/**
	 * Rebuilds the line list for a new Attempts object and marks the view as needing its
	 * first-layout pass again.
	 */
	public void setAttempts(Attempts attempts) {
		mViewInitialised = false;
		if (mNotePadLines != null) {
			int size = mNotePadLines.size();
			// Counts down, so removing shifts no line still to visit. Line 1 (index 0) belongs to
			// the layout and stays on the page; the new lines are attached by a new layout pass.
			for (int i = size - 1; i > 0; i--) {
				NotePadLineWidget line = mNotePadLines.get(i);
				mNotePadPage.removeView(line);
				mNotePadLines.remove(i);
			}
			mNotePadLines = null;
			mCallback.sendEmptyMessage(MESSAGE_LAYOUT);
		}
		
		mAttempts = attempts;
		
		mMaxAttempts = mAttempts.getMaxAttempts();
		// A zero or negative maximum leaves mNotePadLines null, which turns off every other method
		// here.
		if (mMaxAttempts > 0) {
			// Holds mMaxAttempts lines: line 1 plus lines 2 to mMaxAttempts. With 10 attempts,
			// that gives 10 lines.
			mNotePadLines = new ArrayList<NotePadLineWidget>(mMaxAttempts);
			NotePadLineWidget line = (NotePadLineWidget)(this.findViewById(R.id.NotepadLine1));
			line.setAttempt(mAttempts.getAttempt(1));
			line.clearLine();
			mNotePadLines.add(line);
			
		    for (int i = 1; i < mMaxAttempts; i++) {
		    	line = new NotePadLineWidget(mContext);
		    	line.setAttempt(mAttempts.getAttempt(i+1));
				mNotePadLines.add(line);
		    }
		}

	}
	
	/**
	 * Marks every attempt up to the current one, stopping at the first code that is not exactly
	 * four characters long.
	 */
	public void setNotepadLines() {
		if (mAttempts != null) {
			int lines = mAttempts.getAttemptNumber();
			
            if (lines > mAttempts.getMaxAttempts()) {
            	lines = mAttempts.getMaxAttempts();
            }
			
            // -- Ensure that the user has entered all their digits.  
            for (int c=1; c<= lines;c++) {
            	if (mAttempts.getCode(c).length() != 4) {
            		break;
            	}
                setNotepadLine(c);
            }
		}
	}
	
    /**
     * Runs on the UI thread once sizes are known. It attaches the prebuilt lines, works out the
     * scroll threshold and pads the page with blank lines.
     */
    public Handler mCallback = new Handler() {
	    public void handleMessage(Message msg) {

			switch(msg.what) {
				case MESSAGE_LAYOUT:
					// The view has been laid out and the sizes calculated.
					if (mNotePadLines != null) {
						NotePadLineWidget line = (NotePadLineWidget)findViewById(R.id.NotepadLine1);
						
						if (!mViewInitialised) {

							int lineIndex = mNotePadPage.indexOfChild(line);

							int childCount = mNotePadPage.getChildCount();
							
							int c = childCount - 1;
							// The loop runs only when the last child sits before line 1, so with
							// line 1 already last nothing is removed.
							while (c < lineIndex) {
								mNotePadPage.removeViewAt(c);
								c--;
							}
							
							// Add back the notepad lines
							for (int i = 1; i < mMaxAttempts; i++) {
								// Index 0 is line 1, which already lives in the layout, so adding
								// starts at index 1.
								mNotePadPage.addView( mNotePadLines.get(i), childCount++);
							}
						}
						
						// Add New Lines to the notepad view until all the space available
						// in the view has been filled.
		
						// Get Sizes of the existing line and page
						int pageHeight = mNotePadPage.getHeight();
						mLineHeight = line.getHeight();
						int top = line.getTop();
						int[] pos = new int[2];
						
						// Where is line1?
						line.getLocationOnScreen(pos);
						int absLine1Top = pos[1];
						
						int linesDrawn = mNotePadLines.size();
						int insertPos = 1;
						
						// From this line on the notepad is scrolled so the current line stays above the ad banner.
						FrameLayout ad = (FrameLayout)findViewById(R.id.NotePadAdFrame);
						ad.getLocationOnScreen(pos);
						int bannerTop = pos[1];
						// This is the first line number whose top reaches the ad banner. With the
						// banner 300px below line 1 and 40px lines, ceil(7.5) = 8.
						mStartScrollLine = (int)Math.ceil((double)(bannerTop - absLine1Top) / mLineHeight);
						
		
						insertPos = mNotePadPage.getChildCount();
						
						// Loop until we fill the notepad view on the page
						top = line.getTop();
						line = (NotePadLineWidget)findViewById(R.id.NotepadLine1);

						// Blank filler lines are added until the stacked line heights reach the
						// page height below line 1. These lines carry no attempt, but they do
						// count toward the list size.
						while (((linesDrawn++) * mLineHeight) + mLineHeight < pageHeight - top) {
							line = new NotePadLineWidget(mContext);
							mNotePadPage.addView(line, insertPos++);
							mNotePadLines.add(line);
						}
						
						mViewInitialised = true;
					}
			    	break;
			    default:
			    	break;
			}
	    }
    };
	
	/**
	 * Each size change posts a new layout pass. After the first pass, it only recomputes sizes and
	 * adds filler lines.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
		// Run the layout of the notepad part of this view on the UI thread.
		mCallback.sendEmptyMessage(MESSAGE_LAYOUT);
	}
	
	/*
	 * setNotepadLine for the current attempt
	 */
    public void setNotepadLine() {
    	if (mAttempts != null) {
    		setNotepadLine(mAttempts.getAttemptNumber());
    	}
	}
	
    /**
     * Position is 1-based. Lines at or past mStartScrollLine scroll the page one line height so
     * the current line stays above the banner.
     */
    public void setNotepadLine(int position) {
    	if ((mAttempts != null) && (mNotePadLines != null) && (position <= mNotePadLines.size())) {
	    	NotePadLineWidget notepadLine = mNotePadLines.get(position-1);
	    	
	    	if (notepadLine  != null) {
		    	if (position >= mStartScrollLine) {
		    		mScrollView.smoothScrollBy(0, mLineHeight);
		    	}
		    	notepadLine.setLine();
	    	}
    	}
	}
	
	public void clearNotepadLines() {
		if (mNotePadLines != null) {
			int size =mNotePadLines.size();
			for (int line = 0; line < size; line++) {
				mNotePadLines.get(line).clearLine();
			}
		
			mScrollView.smoothScrollTo(0,0);
		}
	}
	
	
    @Override
	public void setEnabled(boolean enabled) {
		if (mNotePadLines != null) {
			int lines = mNotePadLines.size();
			for (int c = 0; c<lines; c++) {
				NotePadLineWidget l = mNotePadLines.get(c);
				l.setEnabled(enabled);
			}
		}
	}

}
