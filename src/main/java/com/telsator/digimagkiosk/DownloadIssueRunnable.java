/*
 * Runs on the UI thread to start an issue download. It marks the issue to be read once downloaded,
 * hands it to the facade's download manager and switches the main frame to the library tab.
 */
package com.telsator.digimagkiosk;

import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.mainframe.MainFrame;
import com.telsator.sharedlibrary.Log;

final class DownloadIssueRunnable implements Runnable {

    private Issue issue;

    DownloadIssueRunnable(Issue issue) {
        this.issue = issue;
    }

    @Override
    public final void run() {
        issue.setReadAfterDownload(true);
        Log.log("TMP", "argumentHandler doing downloadIssue");
        KioskFacade.getInstance().getDownloadManager().download(issue);
        MainFrame.getInstance().selectTab(MainFrame.TAB_LIBRARY);
    }

}
