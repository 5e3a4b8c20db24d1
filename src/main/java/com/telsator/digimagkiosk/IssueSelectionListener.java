/*
 * Selection listener whose only effect is forcing the library's adapter to redraw when an item is
 * chosen; losing the selection does nothing.
 */
package com.telsator.digimagkiosk;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

final class IssueSelectionListener implements OnItemSelectedListener
{
	private DMLibrary library;

	IssueSelectionListener(DMLibrary library)
	{
		this.library = library;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		library.adapter.notifyDataSetChanged();
	}
	

	@Override
	public final void onNothingSelected(AdapterView parent)
	{
	}
	
}
