package com.telsator.digimagkiosk.content.download;

import com.telsator.digimagkiosk.kioskfacade.KioskFacade;

/**
 * Runs on the UI thread and hands a running download's state and progress to the DownloadManager.
 */
final class DownloadStateUpdater implements Runnable {

	private IssueDownloader downloader;

	DownloadStateUpdater(IssueDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void run() {
		// Updates posted before stop() but run after it are dropped.
		if (downloader.isRunning()) {
			KioskFacade.getInstance().getDownloadManager().updateState(false);
		}
	}
}
