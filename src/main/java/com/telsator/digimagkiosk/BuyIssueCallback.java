/*
 * Finishes a purchase started from the store page. After issues are reloaded, it finds the issue
 * by its numeric id, checks that this app version supports it, and completes it through
 * DMHTMLStore.
 */
package com.telsator.digimagkiosk;

import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.IssuesCallback;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagkiosk.util.IssueVersionChecker;

import java.util.Collection;

final class BuyIssueCallback implements IssuesCallback {

    private DMHTMLStore store;
    private int issueId;

    BuyIssueCallback(DMHTMLStore store, int issueId) {
        this.store = store;
        this.issueId = issueId;
    }

    @Override
    public final void onIssuesLoaded(Collection issues, RPCException e) {
        final Issue issue = KioskFacade.findIssueById(issueId, issues);
        if (issue != null) {
            if (IssueVersionChecker.isAppVersionSupported(store, issue)) {
                // Type 0 is completed as a single issue. Any other type goes through the bundle
                // path, which also gets the whole loaded collection.
                if (issue.getType() == 0) {
                    DMHTMLStore.completeIssuePurchase(store, issue);
                } else {
                    DMHTMLStore.completeBundlePurchase(store, issue, issues);
                }
            }
        }
    }

}
