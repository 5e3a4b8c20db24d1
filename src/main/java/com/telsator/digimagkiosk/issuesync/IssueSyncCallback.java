/*
 * When the server reports registered issues, lowers their download counts in the store, then
 * clears IssueSync's flag in every case so the next sync can start.
 */
package com.telsator.digimagkiosk.issuesync;

import com.telsator.digimagkiosk.communication.IssueRegistrationCallback;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;

import java.util.List;

final class IssueSyncCallback implements IssueRegistrationCallback
{
	@Override
	public final void onIssuesRegistered(List issues)
	{
		if(issues != null && issues.size() > 0)
		{
			KioskFacade.getInstance().getIssueStore().decrementDownloads(issues);
		}
		IssueSync.syncing = false;
	}
}
