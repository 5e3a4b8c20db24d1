package com.telsator.reader;

import android.view.MotionEvent;
import android.view.View;

/** Listener for a reader activity. */
final class ActivityTouchListener implements View.OnTouchListener
{
	/** Reference to the reader activity this object represents the touch listener for. */
	private ReaderActivity activity;
	
	/**
	 * Constructor for the reader activity touch listener.
	 * @param activity Reference to the activity.
	 */
	ActivityTouchListener(final ReaderActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent e)
	{
		switch (e.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// While a finger is down the activity ignores taps. UP or CANCEL clears the flag, so
			// an interrupted gesture never leaves it set.
			activity.ignoreTap = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			activity.ignoreTap = false;
			break;
		default:
		}

		return v.onTouchEvent(e);
	}
}
