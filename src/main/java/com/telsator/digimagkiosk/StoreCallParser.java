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

    StoreCallParser(String q) {
        super();

        call = "";
        parameters = new ArrayList();

        if (q.startsWith("ww://")) {
            try {
                Log.log("StoreCallParser", "url=[" + q + "]");
                final URL url = new URL(q.replaceFirst("ww://", "http://"));
                call = url.getHost();
                final String path = url.getPath().substring(1);
                callback = StoreWebViewClient.extractQueryParam("callb", q);
                final String[] items = path.split("/");
                if (items.length > 0) {
                    action = items[0];
                    Log.log("StoreCallParser", "call=[" + call + "], action=[" + action + "], callback=[" + callback + "]");
                    for (int i = 1; i < items.length; i++) {
                        parameters.add(Uri.decode(items[i]));
                        Log.log("StoreCallParser", "parameter #" + i + ": " + (String)parameters.get(i-1));
                    }
                }
            } catch (MalformedURLException e) {
                Log.log("StoreCallParser", "Unable to parse url " + e);
            }
        }
    }
}
