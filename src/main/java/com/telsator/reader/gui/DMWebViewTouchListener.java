package com.telsator.reader.gui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telsator.sharedlibrary.Log;

/**
 * Keeps a drag inside the web view until its content reaches an edge in the drag direction, then
 * lets the parent take over.
 */
final class DMWebViewTouchListener implements View.OnTouchListener
{
	// viewer reference
	private DMWebView webView;

	/**
	 * Web touch listener constructor.
	 * 
	 * @param webView
	 *            webview reference.
	 */
	DMWebViewTouchListener(final DMWebView webView)
	{
		this.webView = webView;
	}

	/**
	 * Track touch gestures.
	 * 
	 * @param v
	 *            views view
	 * @param event
	 *            touch event object
	 * 
	 * @return true if event could be handled.
	 */
	@Override
	public final boolean onTouch(final View v, final MotionEvent event)
	{
		// make sure the touched view has focus
		if (!v.hasFocus())
		{
			v.requestFocusFromTouch();
		}
		int action = event.getAction();
		float y = event.getY();
		float x = event.getX();

		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
			{
				// stop the parent from intercepting the touch sequence
				// during ACTION_DOWN
				webView.getParent().requestDisallowInterceptTouchEvent(true);

				// downX and downY are moved on every move event, so deltas are per event; lastX
				// and lastY keep the original press point for tap detection.
				webView.downY = y;
				webView.downX = x;
				webView.lastX = event.getX();
				webView.lastY = event.getY();
				Log.debug("DMWebView",
						"ContentHeight = " + webView.getContentHeight()
								+ "; ContentWidth = "
								+ webView.getWebContentWidth());
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				// Detecting the direction of the drag
				// If swiping horizontally let the main scroll view handling.
				// If swiping vertically let the webview handling.
				int deltaX = (int) (webView.downX - x);
				int deltaY = (int) (webView.downY - y);
				int visibleWidth = webView.getWidth()
						- webView.getPaddingRight();
				// Pixels of content still right of the visible area, e.g. content 2000, scrollX
				// 600, visible 1000 gives 400.
				int currentRight = webView.getWebContentWidth()
						- webView.getScrollX() - visibleWidth;

				int visibleHeight = webView.getHeight()
						- webView.getPaddingBottom();
				int currentBottom = webView.getContentHeight()
						- webView.getScrollY() - visibleHeight;

				int remainRight = Math.max(currentRight, 0);
				int remainBottom = Math.max(currentBottom, 0);

				webView.downX = x;
				webView.downY = y;
				int absDeltaX = Math.abs(deltaX);
				int absDeltaY = Math.abs(deltaY);
				// A move counts as horizontal only when it is more than twice the vertical
				// distance, and vice versa; diagonal moves change nothing.
				if (absDeltaX > (absDeltaY << 1))
				{
					// Once touchHandled is set, horizontal drags always go to the parent, whatever
					// the scroll position.
					if (webView.touchHandled)
					{
						// let main scrollview handle the event
						webView.getParent().requestDisallowInterceptTouchEvent(
								false);
						break;
					}

					if (deltaX > 0)
					{
						if (remainRight == 0)
						{
							// reach the end of right side of the page, let main
							// scrollview to handle the event
							webView.getParent()
									.requestDisallowInterceptTouchEvent(false);
						}
					}
					else
					{
						if (webView.getScrollX() == 0)
						{
							// reach the end of left side of the page, let main
							// scrollview to handle the event
							webView.getParent()
									.requestDisallowInterceptTouchEvent(false);
						}
					}
				}
				else if (absDeltaY > (absDeltaX << 1))
				{
					if (deltaY > 0)
					{
						if (remainBottom == 0)
						{
							// reach the end of the page, also allow main
							// scrollview to handle the event
							webView.getParent()
									.requestDisallowInterceptTouchEvent(false);
						}
					}
					else if (webView.getScrollY() == 0)
					{
						// reach the top of the page, let main scrollview
						// handle the event
						webView.getParent()
								.requestDisallowInterceptTouchEvent(false);
					}
				}

				break;
			}
			case MotionEvent.ACTION_UP:
			{
				// A tap is detected when the finger is lifted before the
				// timeout and at the same position as on ACTION_DOWN
				if (SystemClock.uptimeMillis()
						- event.getDownTime() < DMWebView.jumpTapTimeout
						&& webView.lastX == event.getX()
						&& webView.lastY == event.getY())
				{
					v.performClick();
					webView.lastX = -1;
					webView.lastY = -1;
					webView.handleTap();
				}
				break;
			}
		}

		// let the web view handling any other event
		return v.onTouchEvent(event);
	}
}
