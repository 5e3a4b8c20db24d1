/*
 * Dialog button handler that removes a stored issue from the facade, records its id as the
 * library's selected issue and reloads the issue list into the library's issuesCallback, with a
 * loading message on screen.
 */
package com.telsator.digimagkiosk;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagkiosk.kioskfacade.LoadingDialog;
import com.telsator.digimagsolution.R;
import com.telsator.reader.ReaderUtils;

final class IssueOpenClickListener implements OnClickListener
{
	private Issue	issue;
	private DMLibrary library;
	
	IssueOpenClickListener(DMLibrary library, Issue issue)
	{
		this.library = library;
		this.issue = issue;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The loading dialog is shown before the issue is removed so the user sees progress at
		// once.
		LoadingDialog.getInstance().showDialog(R.string.loading_issues);
		KioskFacade.getInstance().removeIssue(issue);
		library.setSelectedIssueId(issue.getId());
		// Unlike LibraryRefreshListener, which always passes true, the second argument here
		// follows the live network check, so the reload gets false while offline.
		KioskFacade.getInstance().loadIssues(false, ReaderUtils.isNetworkAvailable(), library.issuesCallback);
	}
}
