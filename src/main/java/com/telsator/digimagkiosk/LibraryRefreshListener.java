/*
 * On every update notice, reloads issues into the library's issuesCallback, passing false and then
 * a fixed true as the two flags.
 */
package com.telsator.digimagkiosk;

import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagkiosk.kioskfacade.UpdateListener;

final class LibraryRefreshListener implements UpdateListener
{
	private DMLibrary library;
	
	LibraryRefreshListener(DMLibrary library)
	{
		this.library = library;
	}

	@Override
	public final void onUpdate()
	{
		KioskFacade.getInstance().loadIssues(false, true, library.issuesCallback);
	}
}
