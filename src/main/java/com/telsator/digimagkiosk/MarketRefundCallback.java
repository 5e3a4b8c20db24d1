/*
 * Handles a market refund after issues are reloaded. It finds the refunded issue by product id,
 * shows a refund toast naming it and asks the facade to remove the issue. If no loaded issue
 * matches, nothing is removed and no message appears.
 */
package com.telsator.digimagkiosk;

import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.IssuesCallback;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagsolution.R;

import java.util.Collection;

final class MarketRefundCallback implements IssuesCallback {
    private MarketPurchaseListener handler;
    private String issueId;

    MarketRefundCallback(MarketPurchaseListener handler, String issueId) {
        this.handler = handler;
        this.issueId = issueId;
    }

    @Override
    public final void onIssuesLoaded(Collection issues, RPCException e) {
        Issue issue = KioskFacade.findIssueByProductId(issueId, issues);
        if (issue != null) {
            handler.showIssueMessage(R.string.store_androidmarket_item_refunded, issue);
            handler.store.kioskFacade.removeIssue(issue);
        }
    }
}
