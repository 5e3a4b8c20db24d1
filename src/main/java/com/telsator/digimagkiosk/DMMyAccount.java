/*
 * Shows a web page from the configuration. onCreate sets up the WebView, shows a loading dialog
 * and starts a ConfigFetchThread with this activity. onConfigFetched later loads the URL that
 * config.getMyAccount() returns.
 */
package com.telsator.digimagkiosk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telsator.digimagkiosk.communication.rpc.GetConfigurationResponse;
import com.telsator.digimagsolution.R;

/**
 * The my-account tab: the account page that the server's configuration names.
 */
public final class DMMyAccount extends Activity {

    ProgressDialog dialog;
    GetConfigurationResponse config;
    Handler handler;
    private WebView webView;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myaccount);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links the page opens inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        handler = new AccountHandler(this);
        dialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.loading));
        new ConfigFetchThread(this).start();
    }

    /**
     * config must be set before this runs; while it is null, this call throws a
     * NullPointerException.
     */
    void onConfigFetched() {
        webView.loadUrl(config.getMyAccount());
    }
}
