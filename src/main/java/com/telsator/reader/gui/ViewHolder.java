/*
 * Base for a paged container that fills itself from a PageAdapter and keeps only a window of pages
 * built. Each position's life is a state in viewStates, moved by compareAndSet so that this view
 * and the ViewLoaderTask thread started in the constructor can share it; positions wait in
 * loadQueue to be built in the background. setAdapter, or an adapter change, resets everything and
 * requests layout, and the first measure then loads the current page and queues its neighbours.
 * Subclasses give page geometry and gestures, and computeScroll finishes each page change by
 * activating the new page and recycling pages outside the window.
 */
package com.telsator.reader.gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.telsator.sharedlibrary.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicIntegerArray;

public abstract class ViewHolder extends ViewGroup implements GestureDetector.OnGestureListener {	
 	static final int TOUCH_IDLE_MODE = 0;
 	static final int TOUCH_MOVE_MODE = 1;
	
	/**
	 * Per-position states: RECYCLED has no view, and LOADING is queued for loading. ATTACHING and
	 * CONSTRAINED are brief claims while one thread builds, attaches or recycles the view, and
	 * other threads wait on them. NONVISIBLE is built and waiting to be attached, LOADED is
	 * attached, and PRELOADED is built but detached.
	 */
	static final int _STATE_RECYCLED = 0;
	static final int _STATE_LOADING = 1;
	static final int _STATE_ATTACHING = 2;
	static final int _STATE_NONVISIBLE = 3;
	static final int _STATE_LOADED = 4;
	static final int _STATE_PRELOADED = 5;
	static final int _STATE_CONSTRAINED = 6;
	
	// view loader task
	private ViewLoaderTask loaderTask;
	private Thread loaderThread;
	
	// state information
	private DataSetObserver dataSetObserver = new ViewHolderDataObserver(this);
    // adapters
	PageAdapter adapter;
    // data and views
    AtomicIntegerArray viewStates;
    /**
     * views holds each position's built view or null; viewLoaded marks pages that have had onShow
     * and not yet onUpdate.
     */
    View[] views;
    boolean[] viewLoaded;
    int itemCount;
    /**
     * False until the first measure after a data reset has loaded the current page.
     */
    private volatile boolean layoutReady = false;
    /**
     * Positions queued for the loader thread; the queue is replaced on each data reset.
     */
    BlockingQueue loadQueue;
    /**
     * True until an adapter with items has been reset in, and again after invalidation. While it
     * is set, layout, scroll notifications, computeScroll and setPreloadRange leave pages alone.
     */
    volatile boolean dataInvalid = true;
    
    // touch handling
    private GestureDetector gestureDetector;
    Scroller scroller;
    private boolean disallowIntercept = false;
    /**
     * IDLE until a drag or an interrupted animation; MOVE makes onInterceptTouchEvent claim moves.
     */
    int touchMode = TOUCH_IDLE_MODE;
    /** While set, the holder and its pages take no touches. */
    private boolean paused = false;

    // data source view layout
    int currentPosition = 0;
    /**
     * Page left by the last page change, kept until computeScroll activates the new page or
     * onReset clears it; -1 when none.
     */
    int leavingPosition = -1;
    /**
     * Page size in pixels, set by onMeasure.
     */
    int viewWidth = Integer.MAX_VALUE;
    int viewHeight = 0;
    int preloadRange = 0;
    
	// cached touch internal info
    static int touchSlop;
    /**
     * Static, so each new holder overwrites these values for all holders.
     */
    static int minFlingVelocity;
	
	// lock instances;
	Object dataSetLock;
	/**
	 * dataSetLock is notified when data becomes valid. viewLock guards ensureViewIsLoaded and the
	 * observer's unloading, and threads wait on it while another thread holds a position in a
	 * transient state.
	 */
	Object viewLock;
	
	public ViewHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dataSetLock = new Object();
		viewLock = new Object();
		
		// The loader thread is started here, before any adapter is set; stopLoading interrupts it.
		loaderTask = new ViewLoaderTask(this);
        loaderThread = new Thread(loaderTask);
        loaderThread.start();
	}
	
	final void resetForDataChange() {
		// With no items nothing else changes: the old arrays and dataInvalid stay as they were,
		// and loops bounded by itemCount skip them.
		itemCount = adapter.getCount(); 
		
		// An animation in flight would otherwise keep scrolling over the new pages.
		scroller.forceFinished(true);
		if (itemCount != 0) {
			viewStates = new AtomicIntegerArray(itemCount);
			
			for(int i = 0; i < itemCount; i++) {
				viewStates.set(i, _STATE_RECYCLED);
			}
			
			views = new View[itemCount];
			viewLoaded = new boolean[itemCount];
			Log.debug("Reader", "RO_ datachanged set currentPosition to 0 = " + currentPosition);
			currentPosition = 0;
			// Back to the first page; whether updateViewsOnScroll runs depends on dataInvalid,
			// which is only cleared below.
			scrollTo(0,0);
		
			leavingPosition = -1;
			// layoutReady false makes the next onMeasure load the current page and queue its
			// neighbours, once requestLayout below triggers it.
			layoutReady = false;
			
			// Capacity equals itemCount, and add throws once it is full, so each position is
			// queued only once at a time. A loader still polling the old queue is woken through it.
			BlockingQueue oldQueue = loadQueue;
			loadQueue = new ArrayBlockingQueue(itemCount);
			if (oldQueue != null) oldQueue.offer(0);
	        dataInvalid = false;
	        synchronized (dataSetLock) {
	        	// Wakes one thread waiting on dataSetLock now that data is valid.
	        	dataSetLock.notify();
	        }
			requestLayout();
		}
	}

    final void addViewToLayout(int position) {
    	Log.debug("ViewHolder", "-zaz- addViewToLayout(" + position + ")");
    	// add and measure the view
        View view = views[position];
        // Adds the view at child index 0 without requesting another layout pass, then measures it
        // to exactly one page and places it at the subclass's slot for the position.
        addViewInLayout(view, 0, view.getLayoutParams(), true);
        view.measure(viewWidth | MeasureSpec.EXACTLY, viewHeight | MeasureSpec.EXACTLY);
        int left = getViewLeft(position);
        int top = getViewTop(position);
        view.layout(left, top, left + viewWidth, top + viewHeight);
    }

    final void recycleView(int position) {
    	Log.debug("ViewHolder", "-zaz- recycleView(" + position + ")");
        // The adapter gets the view back and the reference is dropped; detaching it from the
        // layout is left to callers.
        adapter.onRecycle(position, views[position]);
        views[position] = null;
    }
    
    final View loadView(int position) {
    	Log.debug("ViewHolder", "-zaz- loadView(" + position + ")");
    	View view = adapter.getView(position, this);
    	LayoutParams params = view.getLayoutParams(); 
    	if (params == null) {
    		Log.debug("ViewHolder", "loadView()#params == null");
    		// A view without layout params gets wrap-content ones, so addViewInLayout has params
    		// to use.
    		view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	}
    	return view;
    }

    /**
     * Hard recycling for jumps and low memory: views outside getRequiredViews are returned to the
     * adapter rather than kept detached. LOADED and PRELOADED pass through CONSTRAINED so other
     * threads wait while the view is removed and recycled. A LOADING position is only marked
     * RECYCLED, and ATTACHING positions are left alone.
     */
    private void forceRecycleUnneededViews () {
    	Log.debug("ViewHolder", "forceRecycleUnneededViews()");
        boolean[] required = getRequiredViews();
        for(int i = 0; i < itemCount; i++) {
        	if (required[i] == false) {
        		int state = viewStates.get(i);
        		if(state == _STATE_RECYCLED || state == _STATE_CONSTRAINED) {
        			continue;
        		}
        		if (viewStates.compareAndSet(i, _STATE_LOADED, _STATE_CONSTRAINED)) {
        			removeView(views[i]);
        			recycleView(i);
    				viewStates.set(i, _STATE_RECYCLED);
        		} else if (viewStates.compareAndSet(i, _STATE_PRELOADED, _STATE_CONSTRAINED)) {
        			recycleView(i);
    				viewStates.set(i, _STATE_RECYCLED);
        		} else if (viewStates.compareAndSet(i, _STATE_LOADING, _STATE_RECYCLED)) {
        			continue;
        		} else if (viewStates.compareAndSet(i, _STATE_NONVISIBLE, _STATE_RECYCLED)){
        			removeView(views[i]);
        		}
        	}
        }
    }

    /**
     * Soft recycling after a page change: attached pages that are no longer required are detached
     * but kept built as PRELOADED and queued, so queueViewLoad can reattach them without
     * rebuilding. LOADING and NONVISIBLE positions are handled as in forceRecycleUnneededViews.
     */
    private void recycleStaleViews() {
        boolean[] required = getRequiredViews();
        for (int i = 0; i < itemCount; i++) {
            if (required[i] == false) {
            	int state = viewStates.get(i);
            	if (state == _STATE_RECYCLED || state == _STATE_PRELOADED) {
            		continue;
            	}

                if (viewStates.compareAndSet(i, _STATE_LOADED, _STATE_PRELOADED)) {
                    removeView(views[i]);
                    // The contains check keeps each position in the queue at most once.
                    if (!loadQueue.contains(i)) loadQueue.add(i);
                } else if (viewStates.compareAndSet(i, _STATE_LOADING, _STATE_RECYCLED)) {
                	continue;
                } else if (viewStates.compareAndSet(i, _STATE_NONVISIBLE, _STATE_RECYCLED)){
                	removeView(views[i]);
                }
            }
        }
    }
    
    private void queueNeededViews() {
        // Window around the current page, with an exclusive end: current 3, range 2 and 4 items
        // give positions 1 to 3.
        int begin = Math.max(currentPosition - preloadRange, 0);
        int end = Math.min(currentPosition + preloadRange + 1, itemCount);
        for (int i = begin; i < end; i++) {
            queueViewLoad(i);
        }
    }
    
    final void queueViewLoad(int position) {
    	 int state = viewStates.get(position);
         // Positions already built, queued or being attached are left alone; a CONSTRAINED
         // position also falls through both branches below.
         if (state == _STATE_LOADED || state == _STATE_LOADING || state == _STATE_ATTACHING || state == _STATE_NONVISIBLE) {
             return;
         }

         // Queue a recycled view for loading; reattach a preloaded one directly.
         if (viewStates.compareAndSet(position, _STATE_RECYCLED, _STATE_LOADING) && !loadQueue.contains(position)) {
             loadQueue.add(position);
         } else if (viewStates.compareAndSet(position, _STATE_PRELOADED, _STATE_LOADED)) {
        	 addViewToLayout(position);
         }
    }
    
    /**
     * Every scroll goes through here. fromXY false moves the content without the adapter callbacks
     * of updateViewsOnScroll, and those callbacks never run while data is invalid.
     */
    final void scrollToAndNotify(int l, int t, boolean fromXY) {
    	int oldl = getScrollX();
        int oldt = getScrollY();
        super.scrollTo(l, t);
        if (!dataInvalid && fromXY) {
        	updateViewsOnScroll(l, t, oldl, oldt);
        }
    }

    abstract void updateViewsOnScroll(int l, int t, int oldl, int oldt);

    /**
     * Overridden so that scrollBy, the Scroller and subclass calls all notify.
     */
    @Override
    public void scrollTo(int l, int t) {
    	scrollToAndNotify(l, t, true);
    }
    
    abstract void snapToNearestView();
    
    abstract void snapToView(int position);
    abstract void scrollToPosition(int position);

    abstract boolean[] getRequiredViews();
    
    abstract int getViewLeft(int position);

    abstract int getViewTop(int position); 
//==================================================================================================================
//                                            Public Methods
//==================================================================================================================
    /**
     * Get the adapter being used.
     */
    public final PageAdapter getAdapter() {
        return adapter;
    }
    
    /**
     * Get the current view.
     */
    public final View getCurrentView(){
    	
    	// Null unless the current page is attached.
    	return (viewStates.get(currentPosition) == _STATE_LOADED) ? views[currentPosition] : null;
    }

    /**
     * Set the PageAdapter to use for this ViewHolder.
     *
     * @param adapter an instance of the PageAdapter to use for filling this ViewHolder
     * with views
     */
    public final void setAdapter(PageAdapter adapter) {
        // The old adapter's pages are unloaded through the observer's invalidation before it is
        // unregistered; the new adapter is reset in first, then observed.
        if (this.adapter != null) {
            dataSetObserver.onInvalidated();
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;

        resetForDataChange();
        adapter.registerDataSetObserver(dataSetObserver);
    }

    /**
     * Get the base index of the currently centered page. When the
     * ViewHolder is animating between views, the position of the
     * destination view is reported.
     */
    public final int getCurrentPosition() {
        return currentPosition;
    }
    
    /**
     * Set the base index of the currently centered page, either scrolling
     * smoothly to it or jumping to it directly.
     */
    public final void setSelectedPosition(int position, boolean smoothScroll) {
    	Log.debug("ViewHolder", "setSelectedPosition(" + position + ")");
        // Before the first measure, or while data is invalid, only the position is stored, and the
        // first measure after a reset loads it.
        if (!layoutReady || dataInvalid) {
            currentPosition = position;
        } else if (position != currentPosition) {
	        if (smoothScroll) {
	            snapToView(position);
	        } else {
		        // A jump is ignored while a previous page change is still pending. Otherwise the
		        // old page gets onLeave only when the holder is enabled, and views outside the set
		        // required at the old scroll offset are released. The scroll then moves straight
		        // to the page, with updateViewsOnScroll loading it, and computeScroll activates it
		        // if leavingPosition was recorded.
		        if (leavingPosition == -1) {
		            int oldPosition = currentPosition;
		            currentPosition = position;
		        	if (isEnabled()) {
		        		adapter.onLeave(oldPosition, views[oldPosition]);
		                leavingPosition = oldPosition;
		        	}
		            forceRecycleUnneededViews();
		            scrollToPosition(position);
		        }	
	        }
        }
        Log.debug("ViewHolder", "end of setSelectedPosition");
    }

    /**
     * Set the preloadRange, which controls how many views before and
     * after the centered view are maintained.
     *
     * @param range The number of views to maintain in each direction from the
     * center.
     */
    public final void setPreloadRange(int range) {
        // A changed range applies at once: pages outside the new window are detached, and the
        // window's pages are queued.
        if (preloadRange != range) {
	        preloadRange = range;
	        if (!dataInvalid) {
		        recycleStaleViews();
		        queueNeededViews();
	        }
        }
    }
    
    /**
     * call onLeave() callback method of the currentView so that views can take some action
     */
    public final void notifyCurrentViewLeave() {
    	adapter.onLeave(currentPosition, views[currentPosition]);
    }
    
    /**
     * call onReset() callback method of the currentView so that views can take some action
     */
    public final void notifyCurrentViewReset() {
    	adapter.onReset(currentPosition, views[currentPosition]);
    	// Clearing leavingPosition stops computeScroll from activating the page.
    	leavingPosition = -1;
    }
    
    /**
     * call onUpdate() callback method of the currentView so that views can take some action
     */
    public final void notifyCurrentViewUpdated() {
    	adapter.onUpdate(currentPosition, views[currentPosition]);
    }
    
    /**
     * forces an onActivate call on the current view, irrespective of it's current state, enabled or disabled.
     */
    public final void refreshCurrentView() {
        // -1 and null mean that no page was left.
        adapter.onActivate(currentPosition, views[currentPosition], -1, null);
    }

    public final void activateCurrentView() {
    	// Loads and shows the page synchronously but does not set its viewLoaded flag.
    	ensureViewIsLoaded(currentPosition);
        adapter.onShow(currentPosition, views[currentPosition]);
    }
    
    /**
     * Pauses the holder, e.g. behind a web popup: while paused neither it nor its pages take
     * touches or swipes.
     */
    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Ends the loader thread of a holder that is dropped.
     */
    public final void stopLoading() {
        loaderThread.interrupt();
    }

    final void ensureViewIsLoaded(int position) {
    	Log.debug("ViewHolder", "-zaz- ensureViewIsLoaded(" + position + ")");
    	// Runs under viewLock and loops until the position is LOADED, claiming it with ATTACHING
    	// so that only this thread touches its view.
    	synchronized (viewLock) {
	    	for(;;) {
		        if (viewStates.get(position) == _STATE_LOADED) {
		        	return;
		        }
		        
		    	// No built view, so one is built here. On OutOfMemoryError, unneeded views are
		    	// released, garbage collection is requested and the build is tried once more.
		    	if (viewStates.compareAndSet(position, _STATE_LOADING, _STATE_ATTACHING) || viewStates.compareAndSet(position, _STATE_RECYCLED, _STATE_ATTACHING)) {
		    		Log.debug("ViewHolder", "ensureViewIsLoaded(" + position + ")" + "first");
		    		try {
		    			views[position] = loadView(position);
		    		} catch (OutOfMemoryError e) {
		    			forceRecycleUnneededViews();
		    			System.gc();
		    			views[position] = loadView(position);
		    		}
		    		addViewToLayout(position);
		    		viewStates.set(position, _STATE_LOADED);
		    		return;
		    	} else if(viewStates.compareAndSet(position, _STATE_PRELOADED, _STATE_ATTACHING) || viewStates.compareAndSet(position, _STATE_NONVISIBLE, _STATE_ATTACHING)) {
		    		Log.debug("ViewHolder", "ensureViewIsLoaded(" + position + ")" + "#second");
		    		loadQueue.remove(position);
		    		addViewToLayout(position);
		    		viewStates.set(position, _STATE_LOADED);
		    		return;
		    	} else {
		    		try {
		    			Log.debug("ViewHolder", "ensureViewIsLoaded(" + position + ")" + "#wait");
		    			// Another thread holds the position in ATTACHING or CONSTRAINED. Waiting
		    			// releases viewLock, and an interruption just retries.
		    			viewLock.wait();
		    		} catch (InterruptedException e) {
		    			continue;
		    		}
		    	}
	    	}
    	}
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	Log.debug("ViewHolder", "onLayout()#getHeight=" + getHeight() + "; left=" + l + "; top=" + t + "; right=" + r
    			+ "; bottom=" + b);
    	// Nothing is placed until data is valid. The gesture detector used by onTouchEvent and
    	// onInterceptTouchEvent is created on the first such layout.
    	if (!dataInvalid) {
    		if (gestureDetector == null) {
    			gestureDetector = new GestureDetector(getContext(), this);
    			gestureDetector.setIsLongpressEnabled(false);
    		}
    		for (int i = 0; i < itemCount; i++) {
    			// Only attached, non-GONE pages are placed, each exactly one page in size at its
    			// slot.
    			if (viewStates.get(i) == _STATE_LOADED && views[i].getVisibility() != GONE) {
    				int childLeft = getViewLeft(i);
    				int childTop = getViewTop(i);
    				views[i].layout(childLeft, childTop, viewWidth + childLeft, viewHeight + childTop);
    			}
    		}
    		invalidate();
    	}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	Log.debug("ViewHolder", "onMeasure()");
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    	viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    	int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    	int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    	// The page size is taken from the specs, so both must be EXACTLY.
    	if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
    		throw new IllegalStateException("ViewHolder requires a specified size.");
    	}
    	// First measure after a reset: detach unneeded pages, and when enabled load and show the
    	// current page synchronously and activate it with no previous page. Then queue the window.
    	if (!dataInvalid && !layoutReady) {
    		recycleStaleViews();
    		if (isEnabled()) {
    			ensureViewIsLoaded(currentPosition);
    			viewLoaded[currentPosition] = true;
    			adapter.onShow(currentPosition, views[currentPosition]);
    			adapter.onActivate(currentPosition, views[currentPosition], -1, null);
    		}
    		queueNeededViews();
    		layoutReady = true;
    	}
    	int childCount = getChildCount();
    	for (int i = 0; i < childCount; i++) {
    		// Children are measured with the holder's own specs, so each fills one page.
    		getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
    	}
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While paused, touches are reported unhandled and never reach children.
        return !paused && super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector did not handle still end the gesture: lifting settles on the nearest
        // page, and a cancel returns to the current page.
        if (!gestureDetector.onTouchEvent(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                snapToNearestView();
                setTouchMode(TOUCH_IDLE_MODE);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            	snapToView(currentPosition);
            	setTouchMode(TOUCH_IDLE_MODE);
            }
        }

        return true;
    }
   
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // always report intercepted during scrolls
    	int action = ev.getAction();
        // Once dragging, every move is taken from the children.
        if (action == MotionEvent.ACTION_MOVE && (touchMode != TOUCH_IDLE_MODE)) {
            return true;
        }
        // With at most one page there is nothing to page through, so children get all touches.
        if (itemCount <= 1) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Down is always fed to the detector so that onDown can set the touch mode. Moves
                // are fed only while no child has asked to keep them, and when onScroll switches
                // to move mode the return below starts intercepting.
                gestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!disallowIntercept) {
                    gestureDetector.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The gesture has ended, so a child's disallow request ends with it.
                disallowIntercept = false;
                setTouchMode(TOUCH_IDLE_MODE);
                break;
        }
        return (touchMode != TOUCH_IDLE_MODE) ? true : false;
    }
    
    
    final void setTouchMode(int mode) {
    	if (getParent() != null) {
	        if (mode == TOUCH_MOVE_MODE) {
	        	// Dragging asks ancestors not to take the gesture; going idle releases them.
	        	getParent().requestDisallowInterceptTouchEvent(true);
	        } else {
	        	getParent().requestDisallowInterceptTouchEvent(false);
	        }
    	}
        touchMode = mode;
    }
    
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Passes the request upward and records it without calling the superclass, so
        // onInterceptTouchEvent keeps being called and checks disallowIntercept itself.
        getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        this.disallowIntercept = disallowIntercept;
    }
    
    @Override
    public void computeScroll() {
    	if (dataInvalid) {
            return;
        }	

        // While an animation runs, each frame moves the offset, with page notifications, and
        // schedules another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (leavingPosition != -1 && touchMode == TOUCH_IDLE_MODE) {
        	if (isEnabled()) {
        		adapter.onActivate(currentPosition, views[currentPosition], leavingPosition, views[leavingPosition]);
        	}
            recycleStaleViews();
            queueNeededViews();
            leavingPosition = -1;
        }
    }
}
