/*
 * Attaches each page whose state this run can move from NONVISIBLE to LOADED into the holder's
 * layout, clearing the loader's posted flag first; compareAndSet lets only one thread claim each
 * page.
 */
package com.telsator.reader.gui;

import com.telsator.sharedlibrary.Log;

public final class UIThreadViewAdder implements Runnable
{
	private ViewLoaderTask loader;
	
	public UIThreadViewAdder(ViewLoaderTask loader) {
		this.loader = loader;
	}
	
	@Override
	public final void run() {
		Log.debug ("UIThreadViewAdder", "-zaz- run()");
		int size = loader.viewHolder.itemCount;
		loader.adderPosted = false;
		for (int i = 0; i < size; i++) {
			if (loader.viewHolder.viewStates.compareAndSet(i, ViewHolder._STATE_NONVISIBLE, ViewHolder._STATE_LOADED)) {
				loader.viewHolder.addViewToLayout(i);
			}
		}
	}
}
