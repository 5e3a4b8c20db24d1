package com.telsator.reader.gui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view of a page. The holders around it take vertical and horizontal drags, so while its
 * content is taller than itself it keeps a drag from them, and hands the drag back once the content
 * reaches its top or bottom in the drag direction, or on a mostly horizontal move.
 */
public class PageScrollView extends ScrollView
{
	// position of the last event, so deltas are per event
	private float lastX;
	private float lastY;
	// whether this view took the drag from the holders on DOWN; only then does it hand it back
	private boolean dragKept;

	public PageScrollView( Context context )
	{
		super( context );
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent ev )
	{
		switch( ev.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				// Checked once per gesture. Content that cannot scroll leaves the whole drag to
				// the holders.
				dragKept = canScrollVertically( 1 ) || canScrollVertically( -1 );
				if( dragKept )
				{
					getParent().requestDisallowInterceptTouchEvent( true );
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Positive deltas mean the finger moved up or left, which scrolls the content
				// down. For example, deltaX 10 against deltaY 4 is horizontal, since 10 > 8.
				float deltaX = lastX - ev.getX();
				float deltaY = lastY - ev.getY();
				// A move counts as horizontal when it is more than twice the vertical distance.
				if( dragKept && ( Math.abs( deltaX ) > 2 * Math.abs( deltaY )
						|| ( deltaY > 0 && !canScrollVertically( 1 ) )
						|| ( deltaY < 0 && !canScrollVertically( -1 ) ) ) )
				{
					// Once handed back, the drag stays with the holders until the next DOWN.
					getParent().requestDisallowInterceptTouchEvent( false );
				}
				break;
		}
		// This runs on DOWN too, so the first MOVE delta is measured from the touch point.
		lastX = ev.getX();
		lastY = ev.getY();
		return super.dispatchTouchEvent( ev );
	}
}
