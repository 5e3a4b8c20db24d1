/*
 * Answers the page's subscription issues request. On success it sends only the issues of type 2 as
 * JSON and enables the account in the main frame. On failure it sends the error JSON, first
 * clearing the stored account when the code is 4011. The loading dialog is dismissed in either
 * case, and unlike IssuesListCallback the result is sent whatever the callback id holds.
 */
package com.telsator.digimagkiosk;

import com.telsator.digimagkiosk.communication.rpc.GetSubscriptionIssuesResponse;
import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.IssuesCallback;
import com.telsator.digimagkiosk.kioskfacade.LoadingDialog;
import com.telsator.mainframe.MainFrame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class SubscriptionIssuesCallback implements IssuesCallback {

    private DMHTMLStore store;
    private String callbackId;

    SubscriptionIssuesCallback(DMHTMLStore store, String callbackId) {
        this.store = store;
        this.callbackId = callbackId;
    }

    @Override
    public final void onIssuesLoaded(Collection issues, RPCException e) {
        if (e == null) {
            // keep only issues of type 2
            final List subscriptionIssues = new ArrayList();
            for (Object o : issues) {
                final Issue issue = (Issue) o;
                // Type 2 is the only type kept, so an empty list is still sent when no issue
                // matches.
                if (issue.getType() == 2) {
                    subscriptionIssues.add(issue);
                }
            }

            store.sendResult(callbackId, GetSubscriptionIssuesResponse.toJson(subscriptionIssues));

            // Enabling happens only on a successful load. The error path leaves the account state
            // alone.
            MainFrame.getInstance().setAccountEnabled(true);
        } else {
            if (e.getCode() == 4011) {
                // error 4011: clear the stored account
                store.accountStore.forgetAccount(store.mainFrame);
                store.accountStore.setUsername("");
                store.accountStore.setPassword("");
            }

            store.sendResult(callbackId, GetSubscriptionIssuesResponse.toErrorJson(e));
        }
        // Runs after the result or the error has been sent, on both paths.
        LoadingDialog.getInstance().dismissDialog();
    }

}
