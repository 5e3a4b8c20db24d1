package com.telsator.digimagkiosk.content.download;

import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.sharedlibrary.ErrorDialog;

/**
 * Runs on the UI thread when a download failed: the issue goes back to purchased, so that it can be
 * downloaded again, and the error is shown.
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
		if (downloader.isRunning()) {
			downloader.issue.setIssueState("purchased");
			// Stops this downloader, saves the issue and notifies the observers.
			KioskFacade.getInstance().getDownloadManager().pauseDownload();
			new ErrorDialog(downloader.activity).showMessage(downloader.activity.getString(messageId));
		}
	}
}
