/*
 * Runnable posted to the UI thread by DownloadManager.download; it builds an IssueDownloader for
 * the manager's current issue, database and client, stores it on the manager and starts it.
 */
package com.telsator.digimagkiosk.kioskfacade;

import com.telsator.digimagkiosk.content.download.IssueDownloader;
import com.telsator.mainframe.MainFrame;

final class DownloadStarter
    implements Runnable
{

    private DownloadManager manager;

    DownloadStarter(DownloadManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void run()
    {
        manager.downloader = new IssueDownloader(MainFrame.getInstance(), manager.currentIssue, manager.issueStore, manager.client);
        manager.downloader.start();
    }
}
