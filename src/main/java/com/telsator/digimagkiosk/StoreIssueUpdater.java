/*
 * Wraps store.updateIssue(issue) in a Runnable, so that update can be passed wherever a Runnable
 * is expected.
 */
package com.telsator.digimagkiosk;

import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;

final class StoreIssueUpdater implements Runnable {

    private DMHTMLStore store;
    private Issue issue;

    StoreIssueUpdater(DMHTMLStore store, Issue issue) {
        this.store = store;
        this.issue = issue;
    }

    @Override
    public final void run() {
        store.updateIssue(issue);
    }
}
