package com.telsator.reader.gui;

import android.view.View;

import com.telsator.sharedlibrary.Log;

import java.util.concurrent.TimeUnit;

/**
 * Loader loop of a {@link ViewHolder}: builds the queued pages off screen, recycles queued pages
 * that stayed detached, and has {@link UIThreadViewAdder} attach the built pages. It runs until its
 * thread is interrupted.
 */
final class ViewLoaderTask implements Runnable
{
	final ViewHolder viewHolder;
	/** Set while a UIThreadViewAdder is posted and has not run yet. */
	volatile boolean adderPosted;

	ViewLoaderTask(ViewHolder viewHolder) {
		this.viewHolder = viewHolder;
	}

	@Override
	public final void run() {
		try {
			for (;;) {
				// resetForDataChange notifies the lock once the data is valid
				synchronized (viewHolder.dataSetLock) {
					while (viewHolder.dataInvalid) {
						viewHolder.dataSetLock.wait();
					}
				}
				// The queue is replaced on every reset, so it is read again each time; the timeout
				// lets the loop notice a replaced queue.
				Integer queued = (Integer) viewHolder.loadQueue.poll(1, TimeUnit.SECONDS);
				// The data can become invalid between the wait and the poll, so it is checked
				// again here and under the lock.
				if (queued == null || viewHolder.dataInvalid) {
					continue;
				}
				int position = queued.intValue();
				boolean built = false;
				synchronized (viewHolder.dataSetLock) {
					if (viewHolder.dataInvalid) {
						continue;
					}
					// Claimed (CONSTRAINED) while it is built, so ensureViewIsLoaded waits for it instead
					// of building it too: a page's items hold the state of one view, and recycling a
					// second view of the page would tear down the shown one.
					if (viewHolder.viewStates.compareAndSet(position, ViewHolder._STATE_LOADING, ViewHolder._STATE_CONSTRAINED)) {
						View view;
						try {
							view = viewHolder.loadView(position);
						} catch (OutOfMemoryError e) {
							// One retry after a collection. A second OutOfMemoryError ends the
							// loop.
							System.gc();
							view = viewHolder.loadView(position);
						}
						// Under viewLock, so ensureViewIsLoaded never sees NONVISIBLE before the view is stored.
						synchronized (viewHolder.viewLock) {
							viewHolder.views[position] = view;
							viewHolder.viewStates.set(position, ViewHolder._STATE_NONVISIBLE);
							built = true;
						}
					} else if (viewHolder.viewStates.compareAndSet(position, ViewHolder._STATE_PRELOADED, ViewHolder._STATE_CONSTRAINED)) {
						// queued by recycleStaleViews and not attached again since
						viewHolder.recycleView(position);
						// Marked RECYCLED so the page is built again when it is queued next.
						viewHolder.viewStates.set(position, ViewHolder._STATE_RECYCLED);
					}
				}
				// At most one adder is pending at a time, however many pages were built before it
				// runs.
				if (built && !adderPosted) {
					adderPosted = true;
					viewHolder.post(new UIThreadViewAdder(this));
				}
				synchronized (viewHolder.viewLock) {
					// Waiters on viewLock are woken after every queued item, whether or not it
					// built a view.
					viewHolder.viewLock.notifyAll();
				}
			}
		} catch (InterruptedException e) {
			// An interrupt is the only way out of the loop.
			Log.debug("ViewHolder", "loader stopped");
		}
	}
}
