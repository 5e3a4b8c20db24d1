/*
 * Runnable that fetches the kiosk configuration through the facade's RPC client off the UI thread.
 * It posts the JSON answer, or an error JSON, back to the UI thread as a
 * ConfigurationResultRunnable. Its store and callbackId fields are package-visible so that result
 * runnable can address the page callback.
 */
package com.telsator.digimagkiosk;

import com.telsator.digimagkiosk.communication.rpc.GetConfigurationResponse;
import com.telsator.digimagkiosk.communication.rpc.GetSubscriptionIssuesResponse;
import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.sharedlibrary.Log;

final class ConfigurationFetcher implements Runnable {

    final DMHTMLStore store;
    final String callbackId;

    ConfigurationFetcher(DMHTMLStore store, String callbackId) {
        super();
        this.store = store;
        this.callbackId = callbackId;
    }

    @Override
    public final void run() {
        try {
            final String result = GetConfigurationResponse.toJson(store.kioskFacade.getClient().getConfiguration());
            // The result is posted before it is logged. The send itself runs later on the UI
            // thread, so a logging problem cannot hold it back.
            store.runOnUiThread(new ConfigurationResultRunnable(this, result));
            Log.log("DMHTMLStore", "JSON String: " + result);
        } catch (RPCException e) {
            Log.log("DMHTMLStore", "Error getting configuration[1]: " + e);
            e.printStackTrace();
            // RPC failures are answered in the same error JSON format as subscription issue
            // failures, and they keep the code that came with the exception.
            store.runOnUiThread(new ConfigurationResultRunnable(this, GetSubscriptionIssuesResponse.toErrorJson(e)));
        } catch (Exception e) {
            Log.log("DMHTMLStore", "Error getting configuration[2]: " + e);
            e.printStackTrace();
            // As a failed issue load, a failure of the call itself is answered with code 1007.
            store.runOnUiThread(new ConfigurationResultRunnable(this, GetSubscriptionIssuesResponse.toErrorJson(new RPCException(1007, e.getMessage()))));
        }
    }

}
