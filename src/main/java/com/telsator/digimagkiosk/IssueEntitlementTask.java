package com.telsator.digimagkiosk;

import android.os.AsyncTask;

import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.sharedlibrary.ErrorDialog;
import com.telsator.sharedlibrary.Log;

import java.util.Collections;

/**
 * Asks the content server whether the user may already have an issue (free, bought before or in
 * the subscription): only then does it give the issue's download information. Such an issue is
 * completed; one that is not the user's (error 4013) is bought in the Android Market.
 */
final class IssueEntitlementTask extends AsyncTask<Void, Void, Integer> {

    /**
     * The CDS error code for an issue that is not the user's; it leads to a Market purchase
     * instead of an error dialog.
     */
    private static final int PERMISSION_DENIED = 4013;

    private DMHTMLStore store;
    private Issue issue;

    IssueEntitlementTask(DMHTMLStore store, Issue issue) {
        this.store = store;
        this.issue = issue;
    }

    @Override
    protected final Integer doInBackground(Void... none) {
        try {
            // Only success matters; the response itself is dropped. This runs off the UI thread.
            store.kioskFacade.getClient().getDownloadInfo(issue.getId());
            return 0;
        } catch (Exception e) {
            // failures other than the server's answer count as 1007, as in IssueCollector
            Log.log("DMHTMLStore", "No download information for issue " + issue.getId() + ": " + e);
            // Any failure that is not an RPCException counts as 1007.
            return e instanceof RPCException ? ((RPCException) e).getCode() : 1007;
        }
    }

    @Override
    protected final void onPostExecute(Integer code) {
        if (code == 0) {
            // The single issue is completed as a bundle holding only itself.
            DMHTMLStore.completeBundlePurchase(store, issue, Collections.singletonList(issue));
        } else if (code == PERMISSION_DENIED) {
            store.billing.requestPurchase(issue.getProductId());
        } else {
            // Every other code, 1007 included, is shown as an error.
            new ErrorDialog(store.mainFrame).showError(code);
        }
    }
}
