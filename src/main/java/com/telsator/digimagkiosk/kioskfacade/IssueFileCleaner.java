/*
 * Runnable that IssueCollector.removeIssue starts on its own thread to delete an issue's content
 * directory and its cover file, logging when the directory delete reports failure.
 */
package com.telsator.digimagkiosk.kioskfacade;

import com.telsator.digimagkiosk.communication.CdsConnector;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.sharedlibrary.Log;

import java.io.File;

final class IssueFileCleaner implements Runnable {

    private Issue issue;
    private String directory;

    IssueFileCleaner(String directory, Issue issue) {
        this.directory = directory;
        this.issue = issue;
    }

    @Override
    public final void run() {
        if (!CdsConnector.deleteRecursive(directory))
            Log.debug("IssueCollector", (new StringBuilder("Error deleting directory for issue: ")).append(issue.getId()).toString());
        // The cover file is deleted only if it exists, and the result of that delete is not
        // checked.
        File file = CdsConnector.getCoverFile(issue.getId(), "cover_");
        if (file != null && file.exists())
            file.delete();
    }
}
