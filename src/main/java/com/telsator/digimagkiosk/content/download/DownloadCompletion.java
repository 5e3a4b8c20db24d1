package com.telsator.digimagkiosk.content.download;

import com.telsator.digimagkiosk.issuesync.IssueSync;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.mainframe.MainFrame;

/**
 * Runs on the UI thread when an issue is unpacked: marks it installed (the DownloadManager saves it
 * and releases the downloader), registers the download with CDS and opens the issue if it is to be
 * read after the download.
 */
final class DownloadCompletion implements Runnable {

	private IssueDownloader downloader;

	DownloadCompletion(IssueDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void run() {
		// stop() may have run after this was posted; a stopped downloader then leaves the issue as
		// it is.
		if (downloader.isRunning()) {
			downloader.issue.setIssueState("installed");
			KioskFacade.getInstance().getDownloadManager().updateState(false);
			IssueSync.selectIssue(downloader.issue.getId());
			// The issue is opened only after its state is "installed".
			if (downloader.issue.isReadAfterDownload()) {
				MainFrame.getInstance().openIssueById(downloader.issue.getId());
			}
		}
	}
}
