/*
 * Answers the store page's GetIssues call. On success it filters the loaded issues, reports
 * installing ones as downloading, sorts the rest and sends them as JSON to the page callback. On
 * failure it logs and sends the error JSON. On both paths it then dismisses the loading dialog
 * that StoreWebViewClient shows before the load.
 */
package com.telsator.digimagkiosk;

import com.telsator.billing.MarketType;
import com.telsator.digimagkiosk.communication.rpc.GetIssuesResponse;
import com.telsator.digimagkiosk.communication.rpc.GetSubscriptionIssuesResponse;
import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.IssuesCallback;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagkiosk.kioskfacade.LoadingDialog;
import com.telsator.sharedlibrary.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class IssuesListCallback implements IssuesCallback {

    private DMHTMLStore store;
    private String callbackId;

    IssuesListCallback(DMHTMLStore store, String callbackId) {
        this.store = store;
        this.callbackId = callbackId;
    }


    @Override
    public final void onIssuesLoaded(Collection issues, RPCException e) {
        if (e == null) {
            final List itemsForResult = new ArrayList();

            // skip child issues and issues of type 3
            for (Object o : issues) {
                final Issue issue = (Issue) o;
                // Child issues and issues of type 3 are dropped outright, and every other issue
                // moves on to the checks below.
                if (!issue.isChild() && issue.getType() != 3) {
                    // Only unpurchased issues of type 0 must be sellable here. They are kept if at
                    // least one of their markets is supported by the store, so a null or empty
                    // market list filters them out.
                    if (issue.getIssueState().equals("notPurchased") && issue.getType() == 0) {
                        // check whether the issue is supported by one of the store's markets, if not filter it!
                        boolean supportedByStore = false;
                        final List markets = issue.getMarkets();
                        if (markets != null) {
                            for (final Object m : markets) {
                                if (DMHTMLStore.isMarketSupported(store, (MarketType) m)) {
                                    supportedByStore = true;
                                    break;
                                }
                            }
                        }

                        if (!supportedByStore) {
                            // continue skips the add below, so a filtered issue never reaches the
                            // result.
                            continue;
                        }
                    }
                    if (issue.getIssueState().equals("installing")) {
                        // report installing issues as downloading
                        Issue clonedIssue = issue.clone();
                        clonedIssue.setIssueState("downloading");
                        itemsForResult.add(clonedIssue);
                    } else {
                        itemsForResult.add(issue);
                    }
                }
            }
            // Sorting runs on the filtered result list only, after all additions.
            KioskFacade.sortIssues(itemsForResult);
            final String result = GetIssuesResponse.toJson(itemsForResult);
            // An empty callback id means no answer is sent. The list is still built, and the
            // dialog is still dismissed.
            if (!"".equals(callbackId)) {
                store.sendResult(callbackId, result);
            }
        } else {
            Log.log("DMHTMLStore", "Error occurred while retreiving issues list from server: " + e.toString());
            if (!"".equals(callbackId)) {
                store.sendResult(callbackId, GetSubscriptionIssuesResponse.toErrorJson(e));
            }
        }
        // Dismissal runs after any result has been sent, on both the success and the error path.
        LoadingDialog.getInstance().dismissDialog();
    }
}
