package com.telsator.reader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.telsator.sharedlibrary.Log;

/**
 * Extension of {@link ViewHolder} which implements its horizontal scrolling.
 * 
 */
public class HorizontalViewHolder extends ViewHolder
{

	/**
	 * Creates a holder for the specified context and attributes.
	 * 
	 * @param context
	 *            application execution context.
	 * @param attrs
	 *            view attributes.
	 * @see ViewHolder#ViewHolder(Context, AttributeSet)
	 */
	public HorizontalViewHolder( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	/**
	 * @see com.telsator.reader.gui.ViewHolder#snapToNearestView()
	 */
	@Override
	final void snapToNearestView()
	{
		// dx is how far the scroll is from the current page's left edge. Negative means scrolled
		// forward. Example: viewWidth 800, position 2, scrollX 2500 gives dx -900, which is past
		// -400, so the view snaps to page 3.
		int dx = currentPosition * viewWidth - getScrollX();

		int newCurrentIndex = currentPosition;

		if( dx < -( viewWidth / 2 ) )
		{
			newCurrentIndex = currentPosition + 1;
		}
		else if( dx > viewWidth / 2 )
		{
			newCurrentIndex = currentPosition - 1;
		}

		// The view moves at most one page per snap, even when the drag went further. There is no
		// bounds check here, so snapToView may receive -1 or count.
		snapToView( newCurrentIndex );
	}

	/**
	 * @see com.telsator.reader.gui.ViewHolder#scrollToPosition(int)
	 */
	@Override
	final void scrollToPosition( int position )
	{
		// Pages sit side by side at multiples of viewWidth, with vertical scroll always 0.
		scrollTo( viewWidth * position, 0 );
	}

	/**
	 * @see com.telsator.reader.gui.ViewHolder#updateViewsOnScroll(int, int, int, int)
	 */
	@Override
	final void updateViewsOnScroll( int l, int t, int oldl, int oldt )
	{
		// l : left of holder requested by this onScroll
		// oldl : previous left of holder

		if( viewWidth == 0 || l == oldl )
		{
			return;
		}

		// Integer division gives the page whose left edge is at or before the scroll offset.
		// Example: width 800 with l 1700 gives page 2.
		int oldViewIndex = oldl / viewWidth;
		int newViewIndex = l / viewWidth;

		if( oldViewIndex == newViewIndex ) // panning inside one of the views
		{
			if( !viewLoaded[oldViewIndex] )
			{
				// _STATE_LOADED marks a view that must not be reloaded. It is still marked visible.
				if( viewStates.get( oldViewIndex ) != _STATE_LOADED )
				{
					ensureViewIsLoaded( oldViewIndex );
				}
				viewLoaded[oldViewIndex] = true;
				adapter.onShow( oldViewIndex, views[oldViewIndex] );
			}

			if( ( oldViewIndex + 1 ) < adapter.getCount() ) // make sure next
															// view exists
			{
				// this is to handle the following "revert" scroll
				if( viewLoaded[oldViewIndex + 1] )
				{
					// Scrolling back to exactly this page's left edge means the next page is no
					// longer on screen at all.
					if( l == views[oldViewIndex].getLeft() )
					{
						viewLoaded[oldViewIndex + 1] = false;
						adapter.onUpdate( oldViewIndex + 1,
								views[oldViewIndex + 1] );
					}
				}
				else if( l > views[oldViewIndex].getLeft() )
				{
					if( viewStates.get( oldViewIndex + 1 ) != _STATE_LOADED )
					{
						ensureViewIsLoaded( oldViewIndex + 1 );
					}
					viewLoaded[oldViewIndex + 1] = true;
					adapter.onShow( oldViewIndex + 1,
							views[oldViewIndex + 1] );
				}
			}
		}
		else
		{
			if( !viewLoaded[newViewIndex] )
			{
				if( viewStates.get( newViewIndex ) != _STATE_LOADED )
				{
					ensureViewIsLoaded( newViewIndex );
				}
				viewLoaded[newViewIndex] = true;
				adapter.onShow( newViewIndex, views[newViewIndex] );
			}

			if( viewLoaded[oldViewIndex] )
			{
				// this is to handle the following "revert" scroll
				if( ( oldViewIndex != ( newViewIndex + 1 ) )
						|| ( l == views[newViewIndex].getLeft() ) )
				{
					viewLoaded[oldViewIndex] = false;
					adapter.onUpdate( oldViewIndex, views[oldViewIndex] );
				}

				if( ( ( oldViewIndex + 1 ) < adapter.getCount() )
						&& viewLoaded[oldViewIndex + 1] )
				{
					// Crossing forward by more than one page leaves the old page's right neighbour
					// off screen.
					if( newViewIndex != ( oldViewIndex + 1 ) ) // [2nd half of]
																// previous next
																// scroll
					{
						viewLoaded[oldViewIndex + 1] = false;
						adapter.onUpdate( oldViewIndex + 1,
								views[oldViewIndex + 1] );
					}
				}
			}

			if( l > views[newViewIndex].getLeft() )
			{
				if( ( newViewIndex + 1 ) < adapter.getCount() && // make
																	// sure
																	// next
																	// view
																	// exists
						!viewLoaded[newViewIndex + 1] )
				{
					if( viewStates.get( newViewIndex + 1 ) != _STATE_LOADED )
					{
						ensureViewIsLoaded( newViewIndex + 1 );
					}
					viewLoaded[newViewIndex + 1] = true;
					adapter.onShow( newViewIndex + 1,
							views[newViewIndex + 1] );
				}
			}
		}
	}

	/**
	 * Scrolls to the specified view and updates the current position.
	 * 
	 * @see com.telsator.reader.gui.ViewHolder#snapToView(int)
	 */
	@Override
	final void snapToView( int newCurrentIndex )
	{
		Log.debug( "HorizontalViewHolder", "-zaz- snapToView(" + newCurrentIndex + ")" );
		int offsetOld = getScrollX();
		int offset = viewWidth * newCurrentIndex;
		int dx = offset - offsetOld;
		int direction = 0;
		// The direction is taken against the position before the update and drives which side is
		// preloaded.
		if( newCurrentIndex > currentPosition )
		{
			direction = 1;
		}
		else if( newCurrentIndex < currentPosition )
		{
			direction = -1;
		}
		// The scroll lasts Math.abs(dx) milliseconds, one millisecond per pixel.
		scroller.startScroll( offsetOld, 0, dx, 0, Math.abs( dx ) );

		int oldCurrentIndex = currentPosition;
		Log.debug( "Reader", "RO_ snapToView: " + newCurrentIndex);
		currentPosition = newCurrentIndex;

		// The first page left is remembered and deselected once. Snapping back to it reselects it
		// instead of deselecting again, so those callbacks stay paired.
		if( ( leavingPosition == -1 ) && ( oldCurrentIndex != newCurrentIndex ) )
		{
			adapter.onLeave( oldCurrentIndex, views[oldCurrentIndex] );
			leavingPosition = oldCurrentIndex;
		}
		else if( leavingPosition == newCurrentIndex )
		{
			adapter.onReset( newCurrentIndex, views[newCurrentIndex] );
			leavingPosition = -1;
		}

		if( direction != 0 )
		{
			// Preloads one page preloadRange away in the travel direction. Example: at new index
			// 5, moving forward with range 2, page 7 is queued if it exists.
			int preLoadIndex = ( direction * preloadRange ) + newCurrentIndex;
			if( ( preLoadIndex >= 0 ) && ( preLoadIndex < adapter.getCount() ) )
			{
				queueViewLoad( preLoadIndex );
			}
		}

		invalidate();
	}

	/**
	 * @see com.telsator.reader.gui.ViewHolder#getRequiredViews()
	 */
	@Override
	final boolean[] getRequiredViews()
	{
		int count = adapter.getCount();
		int width = viewWidth;
		int scrollX = getScrollX();

		boolean[] required = new boolean[count];

		int min, max;
		// While animating, every page between the current and final scroll positions is kept,
		// rounding up when the final edge falls mid-page. The range is then extended by
		// preloadRange beyond the final position, and above.
		if( !scroller.isFinished() )
		{
			if( scroller.getFinalX() > scrollX )
			{
				// load forwards
				min = scrollX / width;
				max = scroller.getFinalX() / width;
				if( scroller.getFinalX() % width != 0 )
				{
					max += 1;
				}
			}
			else
			{
				// load backwards
				min = Math.max( scroller.getFinalX() / width - preloadRange, 0 );
				max = scrollX / width;
				if( scrollX % width != 0 )
				{
					max += 1;
				}
			}
			// The upper bound is clamped to count-1, the lower one to 0.
			max = Math.min( max + preloadRange, adapter.getCount() - 1 );
		}
		else
		{
			// in general, load preload amount for both directions
			min = Math.max( ( scrollX / width ) - preloadRange, 0 );
			max = Math.min( ( scrollX / width ) + preloadRange,
					adapter.getCount() - 1 );
		}

		for( int i = min; i <= max; i++ )
		{
			required[i] = true;
		}
		for( int i = 0; i < count; i++ )
		{
			// Pages currently reported visible are always kept loaded.
			if( viewLoaded[i] == true )
			{
				required[i] = true;
			}
		}

		if( leavingPosition != -1 )
		{
			// The page being left stays loaded until it is reselected or the snap completes.
			required[leavingPosition] = true;
		}

		return required;
	}

	/**
	 * @see com.telsator.reader.gui.ViewHolder#getViewLeft(int)
	 */
	@Override
	final int getViewLeft( int index )
	{
		return viewWidth * index;
	}

	/**
	 * @see com.telsator.reader.gui.ViewHolder#getViewTop(int)
	 */
	@Override
	final int getViewTop( int index )
	{
		return 0;
	}

	/**
	 * @see com.telsator.reader.gui.ViewHolder#onDown(android.view.MotionEvent)
	 */
	@Override
	public boolean onDown( MotionEvent e )
	{
		Log.debug( "HorizontalViewHolder" , "onDown()" );

		// touch mode 1: scrolling, 0: rest
		if( !scroller.isFinished() )
		{
			if( touchMode == TOUCH_MOVE_MODE )
			{
				scroller.abortAnimation();
			}
			else
			{
				setTouchMode( TOUCH_MOVE_MODE );
			}
		}
		else
		{
			setTouchMode( TOUCH_IDLE_MODE );
		}

		return true;
	}

	/**
	 * @see com.telsator.reader.gui.ViewHolder#onFling(android.view.MotionEvent,
	 *      android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY )
	{
		Log.debug( "HorizontalViewHolder" , "onFling()" );

		if( Math.abs( velocityX ) > Math.abs( velocityY ) )
		{
			// A positive velocity is a swipe toward the previous page, and the position bounds
			// keep the snap inside the adapter range.
			if( velocityX > minFlingVelocity && currentPosition > 0 )
			{
				snapToView( currentPosition - 1 );
			}
			else if( ( velocityX < -minFlingVelocity )
					&& currentPosition < ( adapter.getCount() - 1 ) )
			{
				snapToView( currentPosition + 1 );
			}
			else
			{
				snapToNearestView();
			}
		}
		else
		{
			snapToNearestView();
		}

		setTouchMode( TOUCH_IDLE_MODE );

		return true;
	}

	/**
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout( boolean changed, int left, int top, int right,
			int bottom )
	{
		super.onLayout( changed, left, top, right, bottom );

		// Layout and measure both re-pin the scroll to the current page so a size change keeps the
		// same page in view.
		int offset = currentPosition * viewWidth;
		scrollTo( offset, 0 );
	}

	/**
	 * @see com.telsator.reader.gui.ViewHolder#onLongPress(android.view.MotionEvent)
	 */
	@Override
	public void onLongPress( MotionEvent e )
	{
		Log.debug( "HorizontalViewHolder" , "onLongPress()" );
	}

	/**
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );

		int offset = currentPosition * viewWidth;
		scrollToAndNotify( offset, 0, false );
	}

	/**
	 * @see com.telsator.reader.gui.ViewHolder#onScroll(android.view.MotionEvent,
	 *      android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY )
	{
		Log.debug( "HorizontalViewHolder" , "onScroll()" );

		if( touchMode == TOUCH_MOVE_MODE )
		{
			int offset = getScrollX();

			if( distanceX < 0 )
			{
				if( offset > 0 )
				{
					// The scroll is clamped so it never goes left of 0.
					scrollBy( Math.max( -offset, (int) distanceX ), 0 );
				}
			}
			else if( distanceX > 0 )
			{
				// remaining is the room left before the last page's left edge. Example: 5 pages of 800
				// at offset 2400 give 4000-2400-800 = 800.
				int remaining = adapter.getCount() * viewWidth - offset
						- viewWidth;
				if( remaining > 0 )
				{
					scrollBy( Math.min( remaining, (int) distanceX ), 0 );
				}
			}
		}
		else
		{
			int deltaY = (int) Math.abs( e2.getY() - e1.getY() );
			int deltaX = (int) Math.abs( e2.getX() - e1.getX() );

			// Dragging starts only for mostly horizontal moves longer than the touch slop, which
			// leaves vertical gestures to children.
			if( ( deltaX > deltaY ) && ( deltaX > touchSlop ) )
			{
				setTouchMode( TOUCH_MOVE_MODE );
			}
		}

		return true;
	}

	/**
	 * @see com.telsator.reader.gui.ViewHolder#onShowPress(android.view.MotionEvent)
	 */
	@Override
	public void onShowPress( MotionEvent e )
	{
		Log.debug( "HorizontalViewHolder" , "onShowPress()" );
	}

	/**
	 * @see com.telsator.reader.gui.ViewHolder#onSingleTapUp(android.view.MotionEvent)
	 */
	@Override
	public boolean onSingleTapUp( MotionEvent e )
	{
		Log.debug( "HorizontalViewHolder" , "onSingleTapUp()" );
		snapToNearestView();
		setTouchMode( TOUCH_IDLE_MODE );
		// Returns false after snapping so the tap is not consumed here.
		return false;
	}
}
