package com.telsator.mainframe;

import android.view.View;

/**
 * An OnClickListener that is called when the user clicks on a menu item in the
 * MainFrame of the application. A click selects the tab of that item.
 * 
 */
final class ItemClickListener implements View.OnClickListener {

	private MainFrame frame;
	/**
	 * Fixed at construction; each menu item gets its own listener.
	 */
	private int itemIndex;

	/**
	 * Construct an OnClickListener for the menu item specified by itemIndex.
	 * 
	 * @param frame
	 *            A reference to the MainFrame instance.
	 * @param itemIndex
	 *            The index of the referenced menu item.
	 */
	ItemClickListener(final MainFrame frame, final int itemIndex) {
		this.frame = frame;
		this.itemIndex = itemIndex;
	}

	@Override
	public final void onClick(final View view) {
		// The index is passed to selectTab unchanged, with no range check here.
		frame.selectTab(itemIndex);
	}
}
