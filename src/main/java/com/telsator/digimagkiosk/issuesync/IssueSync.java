/*
 * Sends the issue store's download queue to the server, using a static flag so that only one
 * registration runs at a time; IssueSyncCallback clears the flag when the server answers.
 */
package com.telsator.digimagkiosk.issuesync;

import com.telsator.digimagkiosk.kioskfacade.KioskFacade;

import java.util.List;

public final class IssueSync
{
	static boolean syncing = false;
	
	public static void syncIssues()
	{
		if(!syncing)
		{
			syncing = true;
			List issuesToSync = KioskFacade.getInstance().getIssueStore().getDownloadQueue();
			if(issuesToSync != null && issuesToSync.size() > 0)
			{
				KioskFacade.getInstance().getClient().registerIssueDownloads(issuesToSync, new IssueSyncCallback());
			}
			else
			{
				// nothing to send, so no callback will reset the flag
				syncing = false;
			}
		}
	}
	
	/**
	 * If a sync is already running, the new count waits for a later syncIssues call.
	 */
	public static void selectIssue(int id)
	{
		KioskFacade.getInstance().getIssueStore().incrementDownload(id);
		syncIssues();
	}
}
