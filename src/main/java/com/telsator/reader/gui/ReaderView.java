package com.telsator.reader.gui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Extension of {@link FrameLayout} to be used by our reader eco-system. 
 * 
 * <p/>This class adds hooks for intercepting/handling taps that should be
 * used by the reader and not by underlying views.
 */
public class ReaderView extends FrameLayout
{

	/**
	 * Maximum duration of a tap, from {@link ViewConfiguration#getJumpTapTimeout()}.
	 */
	private static final int jumpTapTimeout = ViewConfiguration.getJumpTapTimeout();

	/**
	 * Specifies the x coordinate of the last action down.
	 */
	private float downX;
	/**
	 * Specifies the y coordinate of the last action down.
	 */
	private float downY;

	/**
	 * Gesture callback to be invoked when a particular gesture is to be
	 * handled.
	 * 
	 * <p/>
	 * Differs from {@link #touchListener} in a way that this is invoked during
	 * interception of the event (and gets chance to intercept it), whereas the
	 * later is invoked from {@link #onTouchEvent(MotionEvent)}.
	 */
	private ViewGestureCallback interceptListener;
	/**
	 * Gesture callback to be invoked when a particular gesture is to be
	 * handled.
	 */
	private ViewGestureCallback touchListener;

	/**
	 * Creates a reader view for the specified attributes.
	 * 
	 * @param context
	 *            application execution context.
	 * @param attrs
	 *            view initial attributes.
	 * @see FrameLayout#FrameLayout(Context, AttributeSet)
	 */
	public ReaderView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	/**
	 * Creates a reader view for the specified attributes and default style.
	 * 
	 * @param context
	 *            application execution context.
	 * @param attrs
	 *            view initial attributes.
	 * @param defStyle
	 *            default style.
	 * @see FrameLayout#FrameLayout(Context, AttributeSet, int)
	 */
	public ReaderView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	/**
	 * Sets gesture touch listener callback.
	 * 
	 * @param listener
	 *            gesture listener callback.
	 * @see #touchListener
	 */
	public final void setTouchListener( ViewGestureCallback listener )
	{
		touchListener = listener;
	}

	/**
	 * Sets gesture intercept listener callback.
	 * 
	 * @param listener
	 *            gesture listener callback.
	 * @see #interceptListener
	 */
	public final void setInterceptListener( ViewGestureCallback listener )
	{
		interceptListener = listener;
	}

	/**
	 * Stores the ACTION_DOWN position and, on a quick ACTION_UP at the same
	 * position, lets the intercept listener intercept the tap.
	 * 
	 * @param ev
	 *            gesture event to process.
	 */
	@Override
	public boolean onInterceptTouchEvent( MotionEvent ev )
	{
		boolean result = false;

		switch( ev.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				// store DOWN position so UP can be used as trigger for link
				// actions
				downX = ev.getX();
				downY = ev.getY();
				break;

			case MotionEvent.ACTION_UP:
				// A tap needs an intercept listener, a gesture shorter than the jump-tap timeout,
				// and an up at exactly the down coordinates; any movement at all cancels it.
				if( null != interceptListener
						&& ( SystemClock.uptimeMillis() - ev.getDownTime() < jumpTapTimeout )
						&& downX == ev.getX() && downY == ev.getY() )
				{
					result = interceptListener.onTap( this, downX, downY );
				}
				break;
		}

		// merge results
		result = super.onInterceptTouchEvent( ev ) || result;

		return result;
	}

	/**
	 * Ignores requests to disallow interception, so this view keeps
	 * intercepting touch events of its children.
	 * 
	 * @param disallowIntercept
	 *            ignored.
	 * 
	 * @see android.view.View#requestDisallowInterceptTouchEvent(boolean)
	 */
	@Override
	public void requestDisallowInterceptTouchEvent( boolean disallowIntercept )
	{
		// Empty
	}

	/**
	 * Lets the touch listener handle a quick tap before the default handling.
	 * 
	 * @param event
	 *            gesture event to be handled.
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		switch( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;

			case MotionEvent.ACTION_UP:
				if( null != touchListener
						&& ( SystemClock.uptimeMillis() - event.getDownTime() < jumpTapTimeout )
						&& downX == event.getX() && downY == event.getY()
						&& touchListener.onTap( this, downX, downY ) )
				{
					return true;
				}
				break;
		}
		return super.onTouchEvent( event );
	}
}
