package com.telsator.mainframe;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 
 * We create our own master layout in which we override the method onMeasure.
 * This way, we can notify the Mainframe class if the orientation of the layout
 * changes.
 * 
 */
public class MainFrameLayout extends RelativeLayout {

	int orientation = Configuration.ORIENTATION_LANDSCAPE;
	boolean orientationLocked;
	int lockedOrientation;

	public MainFrameLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public MainFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

		// Determine orientation.
		final int oldOrientation = orientation;
		// A locked orientation always wins over the measured size. Otherwise width >= height
		// counts as landscape, so a square 800x800 spec reports landscape.
		orientation = orientationLocked ? lockedOrientation : (MeasureSpec.getSize(widthMeasureSpec) >= MeasureSpec.getSize(heightMeasureSpec)) ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT;

		// Send this information to the Mainframe.
		if (orientation != oldOrientation) {
			// The frame is notified only on a change. The field starts as landscape, so a first
			// portrait measure notifies but a first landscape one does not.
			MainFrame.getInstance().onRotationChanged(orientation);
		}

		// The parent measure runs after the notification, whether or not the orientation changed.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
