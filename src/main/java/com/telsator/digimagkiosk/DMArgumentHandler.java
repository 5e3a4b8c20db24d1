package com.telsator.digimagkiosk;

import android.content.Intent;

import com.telsator.digimagkiosk.kioskfacade.IssuesCallback;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagkiosk.kioskfacade.UpdateListener;
import com.telsator.mainframe.IntentHandler;
import com.telsator.mainframe.MainFrame;

/**
 * Handles the "download and/or open issue by id" intent: once the issue list is loaded, the issue
 * is downloaded and opened (ArgumentHandlerIssueCallback). When the intent names a subscription
 * account the list has to load without error first; until then every change of the list retries
 * (ArgumentHandlerRetryCallback).
 */
public class DMArgumentHandler implements IntentHandler {

    boolean requireSuccess;
    UpdateListener updateListener;
    int issueId;
    IssuesCallback issuesCallback;

    public DMArgumentHandler() {
    }

    @Override
    public void handleIntent(Intent intent) {
        // -1 when the intent names no issue.
        issueId = intent.getIntExtra(MainFrame.INTENT_EXTRA_ISSUEID, -1);
        // Any email extra, even an empty one, makes the handler require a load without error.
        requireSuccess = intent.hasExtra(MainFrame.INTENT_EXTRA_EMAIL);
        issuesCallback = new ArgumentHandlerIssueCallback(this);
        updateListener = new ArgumentHandlerRetryCallback(this);
        // The retry listener is added before the load starts, so a change of the list during that
        // load is not missed.
        KioskFacade.getInstance().addListener(updateListener);
        KioskFacade.getInstance().loadIssues(false, true, issuesCallback);
    }
}
