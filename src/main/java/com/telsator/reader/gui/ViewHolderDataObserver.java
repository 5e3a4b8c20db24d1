/*
 * Connects a PageAdapter's data-set notifications to its ViewHolder: a change rebuilds the
 * holder's page state, and an invalidation unloads every page.
 */
package com.telsator.reader.gui;

import android.database.DataSetObserver;

import com.telsator.sharedlibrary.Log;

final class ViewHolderDataObserver extends DataSetObserver
{
	private ViewHolder viewHolder;
	
	ViewHolderDataObserver(ViewHolder viewHolder) {
		this.viewHolder = viewHolder;
	}
	
    @Override
    public final void onChanged ()
    {
		Log.debug("ViewHolder", "ViewHolderDataSetObserver#onChanged()");
		viewHolder.resetForDataChange();

    }

    @Override
    public final void onInvalidated ()
    {
		// Acts once per invalid period, since resetForDataChange is what clears the flag.
		if (!viewHolder.dataInvalid)
		{
			viewHolder.dataInvalid = true;
			synchronized (viewHolder.viewLock)
			{
				// An empty queue gets a placeholder item, so a thread blocked taking from it can
				// return before the queue is cleared below.
				if (viewHolder.loadQueue.size() == 0)
				{
					viewHolder.loadQueue.add(0);
				}
			}
			synchronized (viewHolder.dataSetLock)
			{
				// Locks are taken in the order dataSetLock, then viewLock, as in the nested blocks
				// here.
				viewHolder.scroller.forceFinished(true);
				Log.debug("ViewHolder", "-zaz- unloadAllViews()");
				viewHolder.loadQueue.clear();
				synchronized (viewHolder.viewLock)
				{
					for (int i = 0; i < viewHolder.itemCount; i++)
					{
						int state = viewHolder.viewStates.get(i);
						if (state == ViewHolder._STATE_RECYCLED)
						{
							continue;
						}

						// Each position is unloaded much as in forceRecycleUnneededViews, but
						// built views are returned to the adapter. Positions held in ATTACHING or
						// CONSTRAINED are waited on and retried through i--.
						if (viewHolder.viewStates.compareAndSet(i, ViewHolder._STATE_LOADED,
								ViewHolder._STATE_CONSTRAINED))
						{
							viewHolder.recycleView(i);
							viewHolder.removeView(viewHolder.views[i]);
							viewHolder.viewStates.set(i, ViewHolder._STATE_RECYCLED);
						}
						else if (viewHolder.viewStates.compareAndSet(i, ViewHolder._STATE_PRELOADED,
								ViewHolder._STATE_CONSTRAINED)
								|| viewHolder.viewStates.compareAndSet(i, ViewHolder._STATE_NONVISIBLE,
										ViewHolder._STATE_CONSTRAINED))
						{
							viewHolder.recycleView(i);
							viewHolder.viewStates.set(i, ViewHolder._STATE_RECYCLED);
						}
						else if (viewHolder.viewStates.compareAndSet(i, ViewHolder._STATE_LOADING, ViewHolder._STATE_RECYCLED))
						{
							continue;
						}
						else
						{
							// wait for ensureViewIsLoaded to finish, then retry this position
							try
							{
								viewHolder.viewLock.wait();
							}
							catch (InterruptedException e)
							{
								// do nothing
							}
							i--;
						}
					}
				}

				// Finally every child is removed without requesting a layout.
				viewHolder.removeAllViewsInLayout();
			}
		}
    }
}
