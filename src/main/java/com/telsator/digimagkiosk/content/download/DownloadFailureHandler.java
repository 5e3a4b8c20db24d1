package com.telsator.digimagkiosk.content.download;

import com.telsator.digimagkiosk.kioskfacade.DownloadManager;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.sharedlibrary.ErrorDialog;

/**
 * Runs on the UI thread when a download failed: the issue goes back to the state it had when the
 * download began (a purchased one can be downloaded again), and the error is shown.
 */
final class DownloadFailureHandler implements Runnable {

	private IssueDownloader downloader;
	private int messageId;

	DownloadFailureHandler(IssueDownloader downloader, int messageId) {
		this.downloader = downloader;
		this.messageId = messageId;
	}

	@Override
	public final void run() {
		// A download stopped after this was posted is left as it is.
		if (downloader.isRunning()) {
			DownloadManager downloadManager = KioskFacade.getInstance().getDownloadManager();
			// Restored before pauseDownload(), which saves the issue, so the earlier state is what
			// gets saved.
			downloader.issue.setIssueState(downloadManager.stateBeforeDownload);
			// Stops this downloader, saves the issue and notifies the observers.
			downloadManager.pauseDownload();
			new ErrorDialog(downloader.activity).showMessage(downloader.activity.getString(messageId));
		}
	}
}
