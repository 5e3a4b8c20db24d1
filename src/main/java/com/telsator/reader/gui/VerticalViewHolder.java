/*
 * Arranges a ViewHolder's pages in a single vertical column, page i starting at y = i *
 * viewHeight, so the scroll offset selects the page. Gesture callbacks from the base class's
 * GestureDetector either drag the column or start Scroller animations through snapToView. Each
 * scroll step reaches updateViewsOnScroll, which loads pages entering the viewport and fires the
 * adapter's onShow and onUpdate. getRequiredViews tells the base class which pages to keep when it
 * recycles.
 */
package com.telsator.reader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.telsator.sharedlibrary.Log;

public class VerticalViewHolder extends ViewHolder {
//==================================================================================================================
//                                            Constructor
//==================================================================================================================

    public VerticalViewHolder (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

//==================================================================================================================
//                                            override methods
//==================================================================================================================

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    	// Re-applies the scroll for currentPosition after every layout; going through scrollTo
    	// also runs updateViewsOnScroll, so pages brought into view get shown.
    	scrollTo(0 , currentPosition * viewHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// viewHeight was just set by the base onMeasure, so this re-aligns to the current page;
    	// passing false skips updateViewsOnScroll and leaves the adapter callbacks to the base
    	// class's first-measure setup.
    	scrollToAndNotify(0 , currentPosition * viewHeight, false);
    }

    @Override
    final void snapToView (int position) {
    	Log.debug("VerticalViewHolder", "-zaz- snapToView(" + position + ")");
    	int currentScrollY = getScrollY();
    	// Distance from the current offset to the target page's top: viewHeight 1000, scrollY 1200
    	// and position 2 give 800.
    	int deltaY = position * viewHeight - currentScrollY;
    	
    	int direction = 0;
    	if (position > currentPosition) {
    		direction = 1;
    	} else if (position < currentPosition) {
    		direction = -1;
    	}
    	
    	// The animation takes one millisecond per pixel, 800 ms in that example; computeScroll
    	// steps it on each frame drawn after the invalidate below.
    	scroller.startScroll(0, getScrollY(), 0, deltaY, Math.abs(deltaY));
    	
    	int oldPosition = currentPosition;
        Log.debug("Reader", "RO_ snapToView: " + position);
        // currentPosition moves to the target at once, so getCurrentPosition reports the
        // destination during the animation.
        currentPosition = position;
    	
    	// Only the first move off a page fires onLeave and records leavingPosition; snapping back
    	// to the page being left fires onReset instead and clears it. While a leave is pending,
    	// snapping to a third page fires neither, and computeScroll later activates the new page
    	// against the recorded one.
    	if (leavingPosition == -1 && oldPosition != position) {
    		adapter.onLeave(oldPosition, views[oldPosition]);
    		leavingPosition = oldPosition;
    	} else if (leavingPosition == position) {
    		adapter.onReset(position, views[position]);
    		leavingPosition = -1;
    	}
    	
    	// Moving one way queues the page preloadRange steps further that way, if it exists: going
    	// from 4 to 5 with range 2 queues 7.
    	if (direction != 0) {
    		int preloadPosition = position + direction * preloadRange;
    		if (preloadPosition >= 0 && preloadPosition < adapter.getCount()) {
    			queueViewLoad(preloadPosition);
    		}
    	}
    	
    	invalidate();
    }

    @Override
    final void snapToNearestView () {
    	// dy is the current page's top minus the offset, and more than half a page past it in
    	// either direction picks the neighbour. With viewHeight 1000, page 2 and scrollY 2600, dy
    	// is -600, so page 3 is chosen. The neighbour is not clamped to the item range here.
    	int dy = currentPosition * viewHeight - getScrollY();
    	int position = 0;
    	if (dy < -viewHeight/2) {
    		position = currentPosition + 1;
    	} else if (dy > viewHeight/2) {
    		position = currentPosition - 1;
    	} else {
    		position = currentPosition;
    	}
    	snapToView(position);
    }

    @Override
    final int getViewTop(int position) {
    	return position * viewHeight;
    }

    @Override
    final int getViewLeft(int position) {
    	return 0;
    }

    @Override
    final void scrollToPosition (int position) {
    	scrollTo(0, position * viewHeight);
    }

    @Override
    final boolean[] getRequiredViews() {
    	int itemCount = adapter.getCount();
    	int viewHeight = this.viewHeight;
    	int scrollY = getScrollY();
    	
    	// Pages flagged true are kept; the base class recycles the rest.
    	boolean[] required = new boolean[itemCount];
    	int notRecycledBegin = 0;
        int notRecycledEnd = 0;
    	
    	// During an animation, the span from the current offset to the scroller's final offset is
    	// kept, rounded outwards to whole pages. It is extended by preloadRange only towards
    	// higher positions, capped at the last item.
    	if(!scroller.isFinished()) {
        	if (scroller.getFinalY() > scrollY) {
        		notRecycledBegin = scrollY / viewHeight;
        		notRecycledEnd = scroller.getFinalY() / viewHeight;
        		if (scroller.getFinalY() % viewHeight != 0) {
        			notRecycledEnd++;
        		}
        	} else {
        		notRecycledBegin = scroller.getFinalY() / viewHeight;
        		notRecycledEnd = scrollY / viewHeight;
        		if (scrollY % viewHeight != 0) {
        			notRecycledEnd++;
        		}
        	}
        	
        	notRecycledEnd = Math.min(notRecycledEnd + preloadRange, adapter.getCount() - 1);
        } else {
            // At rest, start and end are the same page, widened by preloadRange both ways and
            // clamped: scrollY 1500, viewHeight 1000 and range 1 keep pages 0 to 2.
            int currentStart = scrollY / viewHeight;
            int currentEnd = scrollY / viewHeight;
            notRecycledBegin = Math.max(currentStart - preloadRange, 0);
            notRecycledEnd = Math.min(currentEnd + preloadRange, adapter.getCount() - 1);
        }
    	
    	for(int i = notRecycledBegin; i <= notRecycledEnd; i++) {
    		required[i] = true;
    	}
    	// Pages currently shown to the adapter, and the page being left, are kept regardless of
    	// distance.
    	for (int i = 0; i < itemCount; i++) {
            if (viewLoaded[i] == true) {
                required[i] = true;
            }
        }
    	
    	if (leavingPosition != -1) {
    		required[leavingPosition] = true;
    	}
    	return required;
    }

    @Override
    final void updateViewsOnScroll(int l, int t, int oldl, int oldt) {
    	// A zero height would divide by zero below, and an unchanged vertical offset changes
    	// nothing in a column.
    	if(viewHeight == 0 || t == oldt) {
    		return;
    	}
    	
    	// Page indexes under the old and new top edge; viewLoaded marks pages that have had onShow
    	// without a later onUpdate.
    	int oldView = oldt / viewHeight;
    	int newView = t / viewHeight;

    	// Still on the same page: make sure it is shown, then decide whether the page below it is
    	// visible.
    	if (oldView == newView) {
    		if (!viewLoaded[oldView]) {
                if (viewStates.get(oldView) != ViewHolder._STATE_LOADED) {
                    ensureViewIsLoaded(oldView);
                }
                viewLoaded[oldView] = true;
                adapter.onShow(oldView, views[oldView]);
            }
    		if (oldView + 1 < adapter.getCount()) {
	    		if (viewLoaded[oldView + 1]) {
	    			// A top edge lying exactly on the page's top means the page below is out of
	    			// view, so it gets onUpdate. Any offset past that top brings the next page in
	    			// and shows it: 1300 on page 1 with height 1000 shows page 2.
	    			if (t == views[oldView].getTop()) {
	    				viewLoaded[oldView + 1] = false;
	    	            adapter.onUpdate(oldView + 1, views[oldView + 1]);
	    			}
	    		} else {
	    			if (t > views[oldView].getTop()) {
	    				if (viewStates.get(oldView + 1) != ViewHolder._STATE_LOADED) {
	    	                ensureViewIsLoaded(oldView + 1);
	    	            }
	    				viewLoaded[oldView + 1] = true;
	    				adapter.onShow(oldView + 1, views[oldView + 1]);
	    			}
	    		}
    		}
    	} else {
    		// Crossed into another page: show it, loading it synchronously if its state isn't
    		// LOADED.
    		if (!viewLoaded[newView]) {
                if (viewStates.get(newView) != ViewHolder._STATE_LOADED) {
                    ensureViewIsLoaded(newView);
                }
                viewLoaded[newView] = true;
                adapter.onShow(newView, views[newView]);
            }
    		if (viewLoaded[oldView]) {
    			// The old page is hidden unless it is the page just below the new one and still
    			// partly visible. Scrolling up from 1000 to 900 keeps page 1 shown, while
    			// scrolling down from 900 to 1000 hides page 0.
    			if (oldView != newView + 1 || t == views[newView].getTop()) {
    				viewLoaded[oldView] = false;
    				adapter.onUpdate(oldView, views[oldView]);
    			}
    			if (oldView + 1 < adapter.getCount()) {
	                // A page below the old one that is not the new page is hidden too, which
	                // covers jumps of more than one page.
	                if (viewLoaded[oldView + 1] && newView != oldView + 1) {
	                    viewLoaded[oldView + 1] = false;
	                    adapter.onUpdate(oldView + 1, views[oldView + 1]);
	                }
    			}
            }
    		
            // An offset past the new page's top reveals the page beneath it.
            if (t > views[newView].getTop() && newView + 1 < adapter.getCount() && !viewLoaded[newView + 1]) {
                if (viewStates.get(newView + 1) != ViewHolder._STATE_LOADED) {
                    ensureViewIsLoaded(newView + 1);
                }
                viewLoaded[newView + 1] = true;
                adapter.onShow(newView + 1, views[newView + 1]);
            }
    	}
    }

    @Override
    public boolean onDown(MotionEvent e) {
    	Log.debug("VerticalViewHolder", "onDown()");
        // A touch that lands mid-animation: in move mode the animation stops where it is,
        // otherwise move mode is entered, which asks the parent not to intercept. At rest the
        // holder stays idle until onScroll sees a vertical drag.
        if (scroller.isFinished() == false) { 
        	if (touchMode == TOUCH_MOVE_MODE) {
        		scroller.abortAnimation();
        	} else {
        		setTouchMode(TOUCH_MOVE_MODE);
        	}
        } else {
        	setTouchMode(TOUCH_IDLE_MODE);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    	Log.debug("VerticalViewHolder", "onShowPress()");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
    	Log.debug("VerticalViewHolder", "onSingleTapUp()");
        // A tap settles on whichever page is nearest the current offset and leaves drag mode.
        snapToNearestView();
        setTouchMode(TOUCH_IDLE_MODE);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    	Log.debug("VerticalViewHolder", "onScroll()");
    	// In move mode the column follows the finger. distanceY is the previous minus the current
    	// position, so negative values scroll up, clamped at offset 0: scrollY 30 with distanceY
    	// -50 scrolls by -30.
    	if (touchMode == TOUCH_MOVE_MODE) {
	    	int currentScrollY = getScrollY();
	        if (distanceY < 0) {
	            if (currentScrollY > 0) {
	                scrollBy(0, Math.max(-currentScrollY, (int) distanceY));
	            }
	        } else if (distanceY > 0) {
	             // Room left before the last page's top: height 1000, five pages and scrollY 3900
	             // leave 100.
	             int max = viewHeight * adapter.getCount() - currentScrollY - viewHeight; 
	             if (max > 0) {
	                 scrollBy(0, Math.min(max, (int) distanceY));
	             }
	        }
    	} else {
    		// When idle, drag mode starts only once the displacement from the down point is mostly
    		// vertical and beyond the touch slop, so horizontal drags are left to others.
    		int deltaX = (int)Math.abs(e2.getX() - e1.getX());
    		int deltaY = (int)Math.abs(e2.getY() - e1.getY());
    		if (deltaY  > deltaX && deltaY > touchSlop) {
    			setTouchMode(TOUCH_MOVE_MODE);
    		}
    	}
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    	Log.debug("VerticalViewHolder", "onLongPress()");
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	Log.debug("VerticalViewHolder", "onFling()");
    	// A mainly vertical fling faster than the minimum moves one page, within bounds: positive
    	// velocityY (finger moving down) goes to the previous page, negative to the next. Anything
    	// else settles on the nearest page.
    	if (Math.abs(velocityY) > Math.abs(velocityX)) {
	        if (velocityY > minFlingVelocity && currentPosition > 0) {
	            snapToView(currentPosition - 1);
	        } else if (velocityY < -minFlingVelocity && currentPosition < adapter.getCount() - 1) {
	            snapToView(currentPosition + 1);
	        } else {
	        	snapToNearestView();
	        }
    	} else {
    		snapToNearestView();
    	}
        setTouchMode(TOUCH_IDLE_MODE);
        return true;
    }
}
