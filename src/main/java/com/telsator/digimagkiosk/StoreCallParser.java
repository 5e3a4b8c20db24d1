package com.telsator.digimagkiosk;

import android.net.Uri;

import com.telsator.sharedlibrary.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

final class StoreCallParser {

    public String call;
    public String action;
    public String callback;
    public ArrayList parameters;

    StoreCallParser(String callUrl) {
        super();

        call = "";
        parameters = new ArrayList();

        if (callUrl.startsWith("ww://")) {
            try {
                Log.log("StoreCallParser", "url=[" + withoutParameters(callUrl) + "]");
                // The custom scheme is swapped for http because java.net.URL rejects protocols it
                // has no handler for.
                final URL url = new URL(callUrl.replaceFirst("ww://", "http://"));
                call = url.getHost();
                final String path = url.getPath().substring(1);
                callback = StoreWebViewClient.extractQueryParam("callb", callUrl);
                final String[] items = path.split("/");
                if (items.length > 0) {
                    action = items[0];
                    Log.log("StoreCallParser", "call=[" + call + "], action=[" + action + "], callback=[" + callback + "]");
                    for (int i = 1; i < items.length; i++) {
                        parameters.add(Uri.decode(items[i]));
                        // A subscription call carries the user's name and password: its values stay out of the log.
                        Log.log("StoreCallParser", "parameter #" + i + ": " + (call.equals("subscriptions") ? "***" : (String)parameters.get(i-1)));
                    }
                }
            } catch (MalformedURLException e) {
                Log.log("StoreCallParser", "Unable to parse url " + e);
            }
        }
    }

    /**
     * The call's URL without the parameters in its path, e.g. ww://subscriptions/get?callb=3; other
     * URLs are returned unchanged.
     */
    static String withoutParameters(String url) {
        return url.replaceFirst("^(ww://[^/?]*/[^/?]*)[^?]*", "$1");
    }
}
