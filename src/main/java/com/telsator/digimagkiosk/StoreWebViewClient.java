package com.telsator.digimagkiosk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telsator.digimagkiosk.kioskfacade.LoadingDialog;
import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;
import com.telsator.sharedlibrary.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

final class StoreWebViewClient extends WebViewClient {

    private DMHTMLStore store;

    StoreWebViewClient(DMHTMLStore store) {
        super();
        this.store = store;
    }

    /**
     * Returns true for every URL the parser recognised as a call, including unsupported calls and
     * unmatched actions, so the web view does not navigate to it. false lets normal loading
     * continue.
     */
    private boolean handleStoreCall(String url) {
        final StoreCallParser parser = new StoreCallParser(url);

        if (parser.call.length() > 0) {
            // process store calls

            if (parser.call.equals("configuration")) {
                if (parser.action.equals("get")) {
                    Log.log("DMHTMLStore", "store call = GetConfiguration");
                    DMHTMLStore.fetchConfiguration(store, parser.callback);
                }
            } else if (parser.call.equals("issues")) {
                if (parser.action.equals("get")) {
                    // With no parameters, the call lists all issues behind a loading dialog that
                    // IssuesListCallback later dismisses. With exactly one parameter, it buys that
                    // numeric issue id. Any other count is ignored, and the page gets no answer.
                    if (parser.parameters.size() == 0) {
                        Log.log("DMHTMLStore", "store call = GetIssues");
                        LoadingDialog.getInstance().showDialog(R.string.loading_issues);
                        store.kioskFacade.loadIssues(true, true, new IssuesListCallback(store, parser.callback));
                    } else if (parser.parameters.size() == 1) {
                        Log.log("DMHTMLStore", "store call = BuyIssue");
                        // The single parameter must be a decimal int for parseInt.
                        final int id = Integer.parseInt((String) parser.parameters.get(0));
                        // The page gets an empty answer immediately. The purchase itself continues
                        // after the issue reload, in BuyIssueCallback.
                        store.sendResult(parser.callback, "");
                        store.kioskFacade.loadIssues(false, true, new BuyIssueCallback(store, id));
                    }
                }
            } else if (parser.call.equals("settings")) {
                if (parser.action.equals("get")) {
                    Log.log("DMHTMLStore", "store call = GetStoreSettings");
                    store.sendSettings(parser.callback);
                }
            } else if (parser.call.equals("subscriptions")) {
                if (parser.action.equals("get")) {
                    Log.log("DMHTMLStore", "store call = GetSubscriptionIssues");
                    // With exactly three parameters (user name, password, remember flag), the
                    // credentials are stored before the fetch. With any other count, the fetch
                    // runs without touching the stored credentials.
                    if (parser.parameters.size() == 3) {
                        // write back to properties
                        final String username = (String) parser.parameters.get(0);
                        final String password = (String) parser.parameters.get(1);
                        // Only the exact string true remembers the account. Anything else,
                        // including True, makes the store forget it.
                        final boolean remember = ((String)parser.parameters.get(2)).equals("true");
                        Log.log("DMHTMLStore", "User: " + username + "; Password = ***");
                        store.accountStore.setUsername(username);
                        store.accountStore.setPassword(password);
                        if (remember) {
                            store.accountStore.rememberAccount(store);
                        } else {
                            store.accountStore.forgetAccount(store);
                        }
                    }
                    DMHTMLStore.fetchSubscriptionIssues(store, parser.callback);
                }
            } else if (parser.call.equals("store")) {
                if (parser.action.equals("logoff")) {
                    Log.log("DMHTMLStore", "store call = LogOff");
                    store.kioskFacade.logout();
                    store.sendResult(parser.callback, "");
                } else if (parser.action.equals("isloggedon")) {
                    Log.log("DMHTMLStore", "store call = IsLoggedOn");
                    DMHTMLStore.sendLoggedOnState(store, parser.callback);
                } else if (parser.action.equals("hasconnection")) {
                    Log.log("DMHTMLStore", "store call = HasConnection");
                    final ConnectivityManager cm = (ConnectivityManager) MainFrame.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                    final NetworkInfo ni = cm.getActiveNetworkInfo();
                    // With no active network the type is null, and that null is passed on to
                    // sendConnectionType.
                    final String type = (ni != null) ? ni.getTypeName() : null;
                    DMHTMLStore.sendConnectionType(store, type, parser.callback);
                } else if (parser.action.equals("back")) {
                    Log.log("DMHTMLStore", "store call = BackToIssue");
                    // This action sends no answer to the page, unlike logoff.
                    store.mainFrame.selectTab(MainFrame.READER);
                }
            } else if (parser.call.equals("library")) {
                if (parser.action.equals("goto")) {
                    Log.log("DMHTMLStore", "store call = GotoLibrary");
                    final MainFrame mf = store.mainFrame;
                    mf.selectTab(MainFrame.TAB_LIBRARY);
                    ((DMLibrary) mf.getActivityManager().getActivity(Integer.toString(MainFrame.TAB_LIBRARY))).refresh();
                    store.sendResult(parser.callback, "");
                }
            } else {
                // Unknown calls are only logged. They still count as handled, so the web view does
                // not try to load them.
                Log.log("DMHTMLStore", "Unsupported call: " + parser.call);
            }
            return true;
        }

        return false;
    }

    /**
     * Utility method to extract query parameters from a URL.
     */
    static String extractQueryParam(final String name, final String url) {
        try {
            final URI uri = new URI(url);
            final List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
            for (NameValuePair param: params) {
                if (param.getName().equals(name)) {
                    return param.getValue();
                }
            }
        } catch (URISyntaxException e) {
        }

        return null;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webview, final String url) {
        Log.log("DMHTMLStore", "shouldOverrideUrlLoading url=[" + StoreCallParser.withoutParameters(url) + "]");
        // Store calls are consumed here. Any other URL gets false and loads normally.
        return handleStoreCall(url);
    }

    @Override
    public final void onLoadResource(final WebView webview, final String url) {
        // Resource loads are checked too. The boolean result is dropped because this callback
        // cannot cancel a load.
        handleStoreCall(url);
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        // Moves focus into the page once it has loaded, so key input goes to the web view.
        view.requestFocus(View.FOCUS_DOWN);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // unsupported scheme errors for ww:// store calls are ignored
        if (errorCode == ERROR_UNSUPPORTED_SCHEME && failingUrl.startsWith("ww://")) {
            return;
        }
        Log.log("DMHTMLStore", "onReceivedError()#" + description);
        // Any other error triggers a connection check. Its boolean result is not used here.
        store.checkConnection();
    }

}
