package com.telsator.reader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.telsator.sharedlibrary.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Implementation of {@link WebView} class with extensions used to improve
 * touch/gesture handling between the view and its parent (ReaderView).
 */
public class DMWebView extends WebView
{

	/**
	 * Maximum duration of a tap, from {@link ViewConfiguration#getJumpTapTimeout()}.
	 */
	static final int jumpTapTimeout = ViewConfiguration.getJumpTapTimeout();

	/**
	 * A reflected method used to retreive web view contents width, in pixels,
	 * as the SDK offers no public method for it.
	 */
	private Method contentWidthMethod;

	/**
	 * Specifies if the current touch sequence is handled already.
	 */
	boolean touchHandled = false;

	/**
	 * Specifies the coordinates of the last action down.
	 */
	float downX = -1, downY = -1;

	/**
	 * Used for last down event moving check.
	 * 
	 * @see DMWebView#downX
	 * @see DMWebView#downY
	 */
	float lastX = -1, lastY = -1;

	/**
	 * Creates a web view for the specified attributes.
	 * 
	 * @param context
	 *            application execution context.
	 * @param attributes
	 *            view initial attributes.
	 * @see WebView#WebView(Context, AttributeSet)
	 */
	public DMWebView( Context context, AttributeSet attributes )
	{
		super( context, attributes );

		initialize();
	}

	/**
	 * Creates a web view for the specified attributes and default style.
	 * 
	 * @param context
	 *            application execution context.
	 * @param attributes
	 *            view initial attributes.
	 * @param defStyle
	 *            default style.
	 * @see WebView#WebView(Context, AttributeSet, int)
	 */
	public DMWebView( Context context, AttributeSet attributes, int defStyle )
	{
		super( context, attributes, defStyle );

		initialize();
	}

	/**
	 * Initializes the view.
	 */
	private void initialize()
	{
		try
		{
			// getContentWidth has no public equivalent, so it is looked up by reflection. If the
			// lookup fails, the field stays null and getWebContentWidth returns -1.
			contentWidthMethod = WebView.class
					.getDeclaredMethod( "getContentWidth" );
			contentWidthMethod.setAccessible( true );
		}
		catch( SecurityException e )
		{
			e.printStackTrace();
		}
		catch( NoSuchMethodException e )
		{
			e.printStackTrace();
		}

		// Set own touch listener
		setOnTouchListener( new DMWebViewTouchListener( this ) );
	}

	/**
	 * Retreives the web view content width.
	 * 
	 * @return web view content width, in pixels, or -1 if unavailable.
	 */
	final int getWebContentWidth()
	{
		int width = -1;

		if( null != contentWidthMethod )
		{
			try
			{
				// The reflected method returns a boxed Integer. If the call fails, -1 is kept.
				width = ( (Integer) contentWidthMethod
						.invoke( this ) ).intValue();
			}
			catch( IllegalArgumentException e )
			{
				e.printStackTrace();
			}
			catch( IllegalAccessException e )
			{
				e.printStackTrace();
			}
			catch( InvocationTargetException e )
			{
				e.printStackTrace();
			}
		}
		else
		{
			Log.debug( "DMWebView", "Can't retreive content width method." );
		}

		return width;
	}

	/**
	 * Called on a tap on the web view, after its click listener ran. The reader has seen the tap
	 * already: ReaderView ignores requests to disallow interception and checks its hotzones on every
	 * tap before the web view gets it, so nothing is left to hand on.
	 */
	final void handleTap()
	{
	}

	/**
	 * Marks the current touch sequence as "handled" so next ACTION_UP should
	 * not be treated as a tap action.
	 * 
	 * @param handled
	 *            <code>true</code> if touch sequence should be treated as
	 *            handled; <code>false</code> otherwise.
	 */
	public final void setTouchHandled( boolean handled )
	{
		// The touch listener reads this flag to decide whether the next ACTION_UP counts as a tap.
		touchHandled = handled;
	}
}
