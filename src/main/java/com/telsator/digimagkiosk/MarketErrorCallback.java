/*
 * Shows a purchase problem once issues have been reloaded. It finds the issue by its market
 * product id rather than its numeric id, then shows the given message resource with that issue's
 * name through the listener. A product id matching no issue shows nothing.
 */
package com.telsator.digimagkiosk;

import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.IssuesCallback;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;

import java.util.Collection;

final class MarketErrorCallback implements IssuesCallback {

    private MarketPurchaseListener handler;
    private String issueId;
    private int messageResId;

    MarketErrorCallback(final MarketPurchaseListener handler, final String issueId, final int messageResId) {
        super();
        this.handler = handler;
        this.issueId = issueId;
        this.messageResId = messageResId;
    }

    @Override
    public final void onIssuesLoaded(Collection issues, RPCException e) {
        final Issue issue = KioskFacade.findIssueByProductId(issueId, issues);
        if (issue != null) {
            handler.showIssueMessage(messageResId, issue);
        }
    }

}
