/*
 * Receives billing events for the HTML store and turns them into user feedback or store actions.
 * Service problems become long toasts or log lines. Purchase errors, server cancellations,
 * purchases and refunds first reload the issues, then a callback finds the issue by product id so
 * the toast can name it. For purchases and refunds that callback also completes the bundle or
 * removes the issue. Market availability changes update the store's connection flag, its dialog
 * and possibly the page.
 */
package com.telsator.digimagkiosk;

import android.widget.Toast;

import com.telsator.billing.BillingListener;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagsolution.R;
import com.telsator.sharedlibrary.Log;

final class MarketPurchaseListener implements BillingListener {

    /** The HTML Store that uses this class. */
    final DMHTMLStore store;

    MarketPurchaseListener(DMHTMLStore htmlStore) {
        this.store = htmlStore;
    }

    private void showToast(int resourceId) {
        Toast.makeText(store, resourceId, Toast.LENGTH_LONG).show();
    }

    /**
     * It does not buy anything itself. It reloads issues and lets MarketErrorCallback show msg
     * with the matching issue's name.
     */
    private void queueIssuePurchase(int msg, String itemId) {
        store.kioskFacade.loadIssues(false, true, new MarketErrorCallback(this, itemId, msg));
    }

    // #### Android Market Billing Service Checks #####################################################################

    @Override
    public final void onVerificationFailed() {
        showToast(R.string.store_androidmarket_verification_failed);
    }

    @Override
    public final void onMarketUnavailable() {
        showToast(R.string.store_androidmarket_market_unavailable);
    }

    @Override
    public final void onRestoreError() {
        Log.log("DMHTMLStore", "An error occurred while restoring transactions.");
    }

    @Override
    public final void onItemUnavailable(String issueId) {
        Log.log("DMHTMLStore", "Item '" + issueId + "' unavailable in the android market: ");
    }

    @Override
    public final void onPurchaseSubmitted(String itemId) {
        Log.log("DMHTMLStore", "Purchase of item '" + itemId + "' submitted to the android market server.");
    }

    @Override
    public final void onRestoringTransactions() {
        showToast(R.string.store_androidmarket_restoring_transactions);
    }

    @Override
    public final void onStoreUnavailable() {
        showToast(R.string.store_androidmarket_unavailable);
    }

    @Override
    public final void onUserCanceled(String itemId) {
        Log.log("DMHTMLStore", "User canceled the purchase of item '" + itemId + "'.");
    }

    final void showIssueMessage(int msg, Issue issue) {
        // msg must be a format string taking the issue name as its single argument, because
        // getString formats it with that one value.
        Toast.makeText(store, store.getString(msg, issue.getName()), Toast.LENGTH_LONG).show();
    }

    // #### Android Market Purchase Verification Checks ##########################################################

    @Override
    public final void onPurchaseError(String itemId) {
        queueIssuePurchase(R.string.store_androidmarket_purchase_error, itemId);
    }

    @Override
    public final void onPurchaseCanceledByServer(String itemId) {
        queueIssuePurchase(R.string.store_androidmarket_purchase_canceled_by_server, itemId);
    }

    @Override
    public final void onMarketStatusChanged(boolean usable) {
        // The flag is stored first. The dialog is dismissed only when the market is usable and a
        // user is logged in. Independently, whenever checkConnection reports false, the web view
        // reloads the home URL.
        store.marketConnected = usable;
        if (usable && store.kioskFacade.isLoggedIn()) {
            store.dialog.dismiss();
        }
        if (!store.checkConnection()) {
            store.webView.loadUrl(store.homeUrl);
        }
    }

    @Override
    public final void onPurchased(String itemId) {
        // Completion happens in MarketPurchasedCallback once the reloaded issues contain the
        // product.
        store.kioskFacade.loadIssues(false, true, new MarketPurchasedCallback(this, itemId));
    }

    @Override
    public final void onRefunded(String issueId) {
        // Removal happens in MarketRefundCallback, after the reload, and only if the product id is
        // found.
        store.kioskFacade.loadIssues(false, true, new MarketRefundCallback(this, issueId));
    }
}
