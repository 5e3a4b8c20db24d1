/*
 * Drives issue downloads for one current issue at a time and reports its state to Observers.
 * download pauses any running download, records the issue's prior state, marks and saves it as
 * downloading, then posts a DownloadStarter to the UI thread, which creates and starts the
 * IssueDownloader. Until that runs, downloader stays null and isDownloading reports false.
 * updateState notifies observers with the current issue when its state or progress changes, and
 * releases the downloader once the issue is installed.
 */
package com.telsator.digimagkiosk.kioskfacade;

import com.telsator.digimagkiosk.communication.CdsConnector;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.content.download.IssueDownloader;
import com.telsator.digimagkiosk.sharedlibrary.IssueDatabase;
import com.telsator.mainframe.MainFrame;
import com.telsator.sharedlibrary.Log;

import java.util.Observable;

public final class DownloadManager extends Observable
{

    Issue currentIssue;
    IssueDownloader downloader;
    /** The current issue's state when its download began; a failed download returns it there. */
    public String stateBeforeDownload;
    CdsConnector client;
    final IssueDatabase issueStore;
    private String lastState;
    private float lastProgress;

    protected DownloadManager(IssueDatabase issueStore, CdsConnector client)
    {
        currentIssue = null;
        downloader = null;
        lastState = "";
        lastProgress = -1F;
        this.client = client;
        this.issueStore = issueStore;
    }

    public final void pauseDownload()
    {
        Log.debug("DownloadManager", "DownloadManager.pauseDownload");
        // Only a running downloader is stopped; the current issue is saved, and observers are
        // notified even if its state and progress did not change.
        if(downloader != null && downloader.isRunning())
        {
            downloader.stop();
            issueStore.saveIssue(currentIssue);
            downloader = null;
            updateState(true);
        }
    }

    public final synchronized void download(Issue issue)
    {
        Log.debug("DownloadManager", (new StringBuilder("DownloadManager.download issue ")).append(issue.getId()).toString());
        // Any running download is paused first, so its issue is saved before currentIssue is
        // replaced.
        pauseDownload();
        stateBeforeDownload = issue.getIssueState();
        issue.setIssueState("downloading");
        issueStore.saveIssue(issue);
        issue.setInDb(true);
        currentIssue = issue;
        // The downloader is created later on the UI thread by DownloadStarter, so it is still null
        // when this method returns.
        MainFrame.getInstance().runOnUiThread(new DownloadStarter(this));
    }

    /**
     * Must only be called after download has set currentIssue, since it reads that issue without a
     * null check.
     */
    public final void updateState(boolean force)
    {
        // Only notify observers when state or progress changed, unless forced
        if(!lastState.equals(currentIssue.getIssueState()) || lastProgress != currentIssue.getProgress() || force)
        {
            lastState = currentIssue.getIssueState();
            lastProgress = currentIssue.getProgress();
            // Once installed, the issue is saved and the downloader stopped and dropped, so
            // isDownloading turns false for it.
            if(currentIssue.getIssueState().equals("installed") && downloader != null)
            {
                issueStore.saveIssue(currentIssue);
                downloader.stop();
                downloader = null;
            }
            setChanged();
            notifyObservers(currentIssue);
        }
    }

    public final boolean isDownloading(Issue issue)
    {
        // Matches by id rather than by object identity, and also needs a created downloader.
        return currentIssue != null && issue != null && currentIssue.getId() == issue.getId() && downloader != null;
    }
}
